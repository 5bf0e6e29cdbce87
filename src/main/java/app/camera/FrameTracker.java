/*
 * Tracks encoder frame timestamps and posts CallbackDispatcher branch 0, which signals end of
 * codec input, on the host's handler at most once, guarded by scheduled. update records each frame
 * and any end timestamp it accepts, then calls maybeSchedule. maybeSchedule compares the start,
 * last, pending, end and limit timestamps to decide whether the end can be signalled; -1 means
 * unset for each of them.
 */
package app.camera;

public final class FrameTracker {

    public final void maybeSchedule() {
        if (!this.scheduled) {
            // Once frames reach the start timestamp, it signals at once when no end is known;
            // otherwise it keeps end as pending and waits until that is within limitTimestamp.
            if (this.pendingTimestamp < 0) {
                long start = this.startTimestamp;
                if (start >= 0 && this.lastTimestamp >= start) {
                    long end = this.endTimestamp;
                    if (end < 0) {
                        this.host.handler.post(new CallbackDispatcher(this, 0));
                        this.scheduled = true;
                        return;
                    }
                    this.pendingTimestamp = end;
                }
            }
            long timestamp = this.pendingTimestamp;
            if (timestamp >= 0 && timestamp <= this.limitTimestamp) {
                this.host.handler.post(new CallbackDispatcher(this, 0));
                this.scheduled = true;
            }
        }
    }

    public final synchronized boolean update(long timestamp, long endTimestamp) {
        boolean accepted;
        long start = this.startTimestamp;
        // Accepted while no start is set or the frame is at or before start. Example: with start
        // 100, update(90, 120) accepts and stores end 120; update(150, x) is rejected but sets
        // last to 150, so pending becomes 120.
        if (start < 0 || timestamp <= start) {
            accepted = true;
        } else {
            accepted = false;
        }
        if (accepted) {
            this.endTimestamp = endTimestamp;
        }
        this.lastTimestamp = timestamp;
        maybeSchedule();
        return accepted;
    }

    public FrameTracker(SurfaceEncoder host, boolean enabled) {
        this.host = host;
        this.startTimestamp = -1;
        this.lastTimestamp = -1;
        this.pendingTimestamp = -1;
        this.endTimestamp = -1;
        this.limitTimestamp = -1;
        this.enabled = enabled;
    }

    public boolean scheduled;
    public final SurfaceEncoder host;
    public long startTimestamp;
    public long pendingTimestamp;
    public long lastTimestamp;
    public long limitTimestamp;
    public final boolean enabled;
    public long endTimestamp;
}

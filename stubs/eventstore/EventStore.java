// Stand-in for Firebase datatransport: the SQLite event store.
package eventstore;

import android.database.sqlite.SQLiteDatabase;

import reasons.RetryReason;

public class EventStore {
    public static String toIdList(Iterable events) {
        return null;
    }

    /**
     * Null here; the real store opens its database.
     */
    public SQLiteDatabase getDatabase() {
        return null;
    }

    public void recordDropped(int count, RetryReason reason, String transportName) {
    }

    public void runInTransaction(ScheduledEvent event) {
    }
}

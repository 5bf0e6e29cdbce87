// Stand-in for Firebase datatransport: the callback of a scheduled call.
package callbacks;

public interface ScheduleCallback {
    /** Told of the outcome: null once the event is scheduled, else the failure. */
    void onSchedule(Exception e);
}

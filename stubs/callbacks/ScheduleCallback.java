// Stand-in for Firebase datatransport: the callback of a scheduled call.
package callbacks;

public interface ScheduleCallback {
}

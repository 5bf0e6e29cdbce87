// Stand-in for a logging library's record of the last device id reported.
package common;

public final class Tracker {
    public static volatile String lastId;

    private Tracker() {}

    public static void record(String id) {
        lastId = id;
    }
}

// Stand-in for media3: analytics event time.
package analytics;

public class EventTime {
}

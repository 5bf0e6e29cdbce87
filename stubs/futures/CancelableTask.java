// Stand-in for Firebase messaging: a request that can be cancelled.
package futures;

public class CancelableTask {
}

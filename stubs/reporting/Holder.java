// Stand-in for a logging library's pending message: its zoom state and message info.
package reporting;

public class Holder {
    public ZoomState zoomState;
    public Object info;
}

// Stand-in for a logging library's request state.
package requeststate;

import app.crash.report.ZoomReason;

public class RequestState {
    public ZoomReason zoomReason;
    public Object profile;
}

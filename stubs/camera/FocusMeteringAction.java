// Stand-in for CameraX (androidx.camera): FocusMeteringAction: its AF, AE and AWB metering points
// and the auto-cancel duration.
package camera;

import java.util.List;

public class FocusMeteringAction {
    public long autoCancelDurationInMillis;
    public List meteringPointsAf;
    public List meteringPointsAe;
    public List meteringPointsAwb;
}

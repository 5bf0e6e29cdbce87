// Stand-in for CameraX (androidx.camera): FocusMeteringControl.
package camera2;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Rational;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public class FocusMeteringController {
    public static final MeteringRectangle[] EMPTY_RECTANGLES = new MeteringRectangle[0];

    public boolean active;
    public CameraControlImpl control;
    public Rational aspectRatio;
    public FocusResultListener resultListener;
    public concurrent.Completer completer;
    public Future autoCancelHandle;
    public Future timeoutHandle;
    public MeteringRectangle[] afRects;
    public MeteringRectangle[] aeRects;
    public MeteringRectangle[] awbRects;
    public executor.SequentialScheduler scheduler;
    public int template;
    public boolean afAutoMode;
    public boolean focusCompleted;
    public int afState;
    public long timeoutCounter;

    /**
     * Always empty in this stub, whereas CameraX turns up to maxRegions metering points into
     * rectangles within the crop region.
     */
    public List meteringRectangles(List points, int maxRegions, Rational ratio, Rect cropRegion, int type) {
        return Collections.emptyList();
    }
}

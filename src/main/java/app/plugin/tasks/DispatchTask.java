/*
 * Runnable that holds a kind code, a delegate, an int id and a target object. On run() it casts
 * delegate and target to the types that kind expects and makes one call or state change with them.
 * The kinds cover answering a liveness MethodChannel result, notifying listener entries,
 * forwarding to a dispatcher, capture callbacks, switching the torch, and camera session and
 * device errors. Delegate and target are untyped, so passing a kind that does not match the
 * objects gives a ClassCastException only when run() executes.
 */
package app.plugin.tasks;

import camera.OperationCanceledException;
import io.flutter.plugin.common.MethodChannel.Result;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public final class DispatchTask implements Runnable {
    // Selects which branch of run() this instance executes
    public final int kind;
    public final Object delegate;
    public final int id;
    public final Object target;

    /**
     * Always kind 0. It delivers a result map on behalf of a LivenessHolder.
     */
    public DispatchTask(int i, LivenessHolder livenessHolder, Map map) {
        this.kind = 0;
        this.id = i;
        this.delegate = livenessHolder;
        this.target = map;
    }

    /**
     * Takes delegate, id, target, kind. The next constructor takes delegate, target, id, kind, so
     * the two int positions differ between them and must be checked at each call site.
     */
    public DispatchTask(Object bridge, int id, Object state, int i) {
        this.kind = i;
        this.delegate = bridge;
        this.id = id;
        this.target = state;
    }

    /**
     * Here the third argument becomes id and the fourth becomes kind.
     */
    public DispatchTask(Object obj, Object obj2, int i, int i2) {
        this.kind = i2;
        this.delegate = obj;
        this.target = obj2;
        this.id = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LivenessHolder livenessHolder = (LivenessHolder) this.delegate;
                Map map = (Map) this.target;
                // Only the request whose id still equals count is answered. LivenessHolder.close()
                // increments count, so results of an interrupted request are dropped.
                if (this.id == livenessHolder.count) {
                    Result methodResult = (Result) livenessHolder.listener;
                    // The listener is cleared before success, so the Result is answered at
                    // most once.
                    livenessHolder.listener = null;
                    if (methodResult != null) {
                        methodResult.success(map);
                    }
                }
                break;
            case 1:
                // Iteration walks a snapshot of the CopyOnWriteArraySet, so entries added or
                // removed while the event runs neither throw nor change this pass.
                CopyOnWriteArraySet set = (CopyOnWriteArraySet) this.delegate;
                listeners.ListenerEvent event = (listeners.ListenerEvent) this.target;
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    listeners.ListenerEntry listener = (listeners.ListenerEntry) it.next();
                    // Released entries are skipped entirely: they get no flag, no pending mark and
                    // no event.
                    if (!listener.released) {
                        int outputSize = this.id;
                        // An id of -1 means no flag. Any other id is added to the entry's flags
                        // before the event is invoked.
                        if (outputSize != -1) {
                            listener.flags.add(outputSize);
                        }
                        // The entry is marked pending before its listener is invoked, so the
                        // listener already sees the mark.
                        listener.pending = true;
                        event.invoke(listener.listener);
                    }
                }
                break;
            case 2:
                events.DispatchHolder dispatchHolder = (events.DispatchHolder) this.delegate;
                ((events.Dispatcher) dispatchHolder.dispatcher).dispatch(this.id, this.target);
                break;
            case 3:
                camera.CaptureCallback captureCallback = (camera.CaptureCallback) this.delegate;
                Object obj = this.target;
                // Id is passed through as the first argument of onFailed. Kind 4 does the same for
                // onCompleted.
                captureCallback.onFailed(this.id, (com.apm.lite.d_2) obj);
                break;
            case 4:
                captureCallback = (camera.CaptureCallback) this.delegate;
                obj = this.target;
                captureCallback.onCompleted(this.id, (camera.CaptureOutcome) obj);
                break;
            case 5:
                concurrent.Completer completer = (concurrent.Completer) this.target;
                torch.TorchControl torchControl = (torch.TorchControl) this.delegate;
                // The flash-unit check comes before the active check, so a device without a flash
                // reports that error even when the camera is inactive.
                if (!torchControl.hasFlashUnit) {
                    if (completer != null) {
                        // With a null completer the failure is not reported anywhere.
                        completer.setException(new IllegalStateException("No flash unit"));
                    }
                } else {
                    if (!torchControl.active) {
                        // When the camera is inactive, torch state is reported as 0 whatever id
                        // was requested.
                        torchControl.setTorchState(0);
                        if (completer != null) {
                            completer.setException(new OperationCanceledException("Camera is not active."));
                        }
                    } else {
                        session.CameraController controller = (session.CameraController) torchControl.cameraControl;
                        // Any nonzero id counts as enabled: id 1 gives true and id 0 gives false.
                        // The raw id is still passed to setTorch and setTorchState.
                        torchControl.torchEnabled = this.id != 0;
                        controller.setTorch(this.id);
                        torchControl.setTorchState(this.id);
                        // A completer left from an earlier request is failed before the new one,
                        // which may be null, takes its place.
                        concurrent.Completer previousCompleter = (concurrent.Completer) torchControl.enableTorchCompleter;
                        if (previousCompleter != null) {
                            previousCompleter.setException(new OperationCanceledException("There is a new enableTorch being set"));
                        }
                        torchControl.enableTorchCompleter = completer;
                    }
                }
                break;
            case 6:
                session.CaptureCallbackHolder callbackHolder = (session.CaptureCallbackHolder) this.delegate;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.target;
                ((CameraCaptureSession.CaptureCallback) callbackHolder.callback).onCaptureSequenceAborted(cameraCaptureSession, this.id);
                break;
            // Any kind not matched above, including negative values, ends here and forwards id as
            // the error code to onError.
            default:
                com.ss.android.ttvecamera.e cameraWrapper = (com.ss.android.ttvecamera.e) this.delegate;
                CameraDevice cameraDevice = (CameraDevice) this.target;
                ((CameraDevice.StateCallback) cameraWrapper.b).onError(cameraDevice, this.id);
                break;
        }
    }
}

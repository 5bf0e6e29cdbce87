/*
 * Builds a regular, non-high-speed camera2 SessionConfiguration from the given outputs, executor
 * and state callback; prepare does nothing.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.ArrayList;
import java.util.concurrent.Executor;

abstract public class SessionConfigFactory {
    public static void prepare(){}
    /**
     * The outputs list is passed straight to the SessionConfiguration constructor, together with
     * the SESSION_REGULAR session type.
     */
    public static SessionConfiguration createSessionConfig(ArrayList outputs, Executor executor, CameraCaptureSession.StateCallback stateCallback) {
        return new SessionConfiguration(
                SessionConfiguration.SESSION_REGULAR, outputs, executor, stateCallback);
    }
}

package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.SessionConfiguration;

import capture.SessionOutputs;

import java.util.ArrayList;

abstract public class SessionConfigFactory {
    public static void prepare(){}
    /**
     * The executor argument is used as the session's Executor, so SessionOutputs must implement
     * Executor.
     */
    public static SessionConfiguration createSessionConfig(ArrayList outputs, SessionOutputs executor, CameraCaptureSession.StateCallback stateCallback) {
        // Always creates a regular, non-high-speed session. SessionConfiguration needs API level
        // 28 or higher.
        return new SessionConfiguration(
                SessionConfiguration.SESSION_REGULAR, outputs, executor, stateCallback);
    }
}

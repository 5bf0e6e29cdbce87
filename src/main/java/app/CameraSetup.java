/*
 * Declares the hook that returns a camera's session settings, and its static block loads the
 * shared defaults once and builds a CameraHost in preview mode.
 */
package app;

import common.CameraHost;
import common.Constants;
import common.PreviewMode;
import common.SessionSettings;

abstract public class CameraSetup {
    public abstract SessionSettings getSessionConfig();

    // 触发共享默认值所在类的初始化
    static {
        Object defaults = Constants.DEFAULT;
        Object host = CameraHost.DEFAULT;
        PreviewMode mode = PreviewMode.PREVIEW;
        new CameraHost(mode);
    }
}

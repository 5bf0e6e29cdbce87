// Stand-in for CameraX (androidx.camera): Config.OptionPriority.
package core;

public enum Priority {
    HIGH_PRIORITY_REQUIRED
}

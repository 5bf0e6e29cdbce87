// Stand-in for CameraX (androidx.camera): CameraInfo, with its id and state.
package core;

public interface CameraEntry {
    String getId();

    androidx.lifecycle.LiveData getStateData();
}

// Stand-in for CameraX (androidx.camera): MutableOptionsBundle.
package core;

public class MutableOptions {
    public static MutableOptions create() {
        return new MutableOptions();
    }

    /**
     * Stores nothing; CameraX's bundle keeps the value.
     */
    public void put(Object option, Object value) {
    }

    public void putWithPriority(Object option, Priority priority, Object value) {
    }
}

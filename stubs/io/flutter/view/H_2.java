// Stand-in for CameraX (androidx.camera): FocusMeteringAction (mis-packaged in the fragment).
package io.flutter.view;

public class H_2 {
    public long a;
    public Object b;
    public Object c;
    public Object d;
}

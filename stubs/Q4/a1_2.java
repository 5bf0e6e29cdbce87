// Stand-in for CameraX (androidx.camera): the image-proxy logging guard (renamed).
package Q4;

public class a1_2 {
    public static void a() {
    }
}

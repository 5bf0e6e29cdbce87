// Stand-in for CameraX (androidx.camera): Logger (renamed).
package R4;

public class w3_2 {
    public static void i(String tag, String message) {
    }
}

// Stand-in for the mobile_scanner plugin: CameraOpenException (the camera did not open).
package scanner;

public class CameraOpenException extends Exception {
}

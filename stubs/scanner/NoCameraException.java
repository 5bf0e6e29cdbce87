// Stand-in for the mobile_scanner plugin: NoCameraException (no camera is available).
package scanner;

public class NoCameraException extends Exception {
}

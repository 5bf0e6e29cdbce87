// Stand-in for CameraX (androidx.camera): CameraCaptureFailure (mis-packaged in the fragment).
package com.apm.lite;

public class d_2 {
}

/*
 * Runs the end of video encoding for FacePage in one of two modes chosen at construction. Mode 0
 * finishes the recording at most once, guarded by the page's encodeHandled flag, and only when
 * faceVerifyStatus.f() returns 6; it then lets the page continue through continueAfterEncode. Any
 * other mode stops the H264 encoder and, when timedOut is false, resets the buffered output and
 * clears the recorded path.
 */
package app.face;

import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class EncodeFinishTask implements java.lang.Runnable
 {
 public final int mode;
 public final FacePage page;
 public final boolean timedOut;

public EncodeFinishTask( FacePage page, boolean timedOut, int mode )
 {
    this.mode = mode;
    this.page = page;
    this.timedOut = timedOut;
 }

@Override
public final void run()
 {
    String message;
    switch( mode )
        {
        case 0:
            // Once a mode-0 run has reached finishEncoding, the flag makes every later mode-0 run
            // return here without doing anything.
            if( this.page.encodeHandled )
                return;
            FaceVerifyStatus status = this.page.faceVerifyStatus;
            // A missing status object or any value other than 6 only logs a warning and leaves
            // encodeHandled false, so a later run can still finish the encoding.
            if( status==null || status.f()!=6 )
                {
                if( this.page.faceVerifyStatus==null )
                    {
                    message = "mFaceVerifyStatus is NULL!";
                    }
                else
                    {
                    message = "mFaceVerifyStatus.getCurStatus()=" + this.page.faceVerifyStatus.f();
                    }
                WLogger.w( "T", message );
                }
            else
                {
                WLogger.d( "T", "mFaceVerifyStatus.getCurStatus()=" + this.page.faceVerifyStatus.f() );
                // On timeout the recording is kept only if isVideoValid accepts recordedVideo; a
                // normal finish always passes true.
                if( this.timedOut )
                    {
                    WLogger.d( "T", "onEncodeFinish timeout!" );
                    if( this.page.isVideoValid( this.page.recordedVideo ) )
                        this.page.finishEncoding( true );
                    else
                        this.page.finishEncoding( false );
                    }
                else
                    {
                    this.page.finishEncoding( true );
                    }
                this.page.encodeHandled = true;
                this.page.continueAfterEncode();
                }
            return;
        default:
            this.page.videoEncoder.stopEncodingH264();
            // In this mode a false timedOut discards the output: the stream is reset and the path
            // emptied, so no path is left pointing at the dropped data.
            if( !this.timedOut )
                {
                WLogger.d( "T", "dont output,delete origin!" );
                this.page.videoOutputStream.reset();
                this.page.recordedVideoPath = "";
                }
            return;
        }
 }
}

/*
 * Receives the media scanner's result for a saved image and posts the outcome to the share
 * helper's handler. A non-null Uri continues through PluginTaskRunner type 2. A null Uri deletes
 * the file and reports SAVE_SCAN_FAILED through CallbackTask type 0.
 */
package app.plugin.tasks;

import io.flutter.plugin.common.MethodChannel.Result;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    public ScanCompletedListener(WeChatShareHelper weChatShareHelper, Result methodResult, File file) {
        this.owner = weChatShareHelper;
        this.callback = methodResult;
        this.file = file;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        WeChatShareHelper weChatShareHelper = this.owner;
        Result methodResult = this.callback;
        if (uri != null) {
            weChatShareHelper.handler.post(new PluginTaskRunner(weChatShareHelper, methodResult, uri, 2));
        } else {
            file.delete();
            weChatShareHelper.handler.post(new CallbackTask(weChatShareHelper, methodResult, "SAVE_SCAN_FAILED", "相册扫描失败，请重试", 0));
        }
    }

    public final File file;
    public final Result callback;

    public final WeChatShareHelper owner;
}

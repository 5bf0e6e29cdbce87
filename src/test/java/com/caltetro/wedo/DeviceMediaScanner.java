package com.caltetro.wedo;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's media scanner for the tests and the host runner (Robolectric's records the paths
 * only): a file that exists is added to MediaStore and answered with its content Uri, any other
 * path with null, on the caller's thread.
 */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            Uri uri = null;
            if (file.isFile()) {
                String mimeType = mimeTypes != null ? mimeTypes[i] : null;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                uri = context.getContentResolver().insert(mimeType != null && mimeType.startsWith("image/")
                        ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external"), values);
            }
            if (callback != null) {
                callback.onScanCompleted(paths[i], uri);
            }
        }
    }
}

package app.support;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import app.plugin.PluginHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what one channel's handler works with, by kind (PluginHandler serves it):
 * 4 update download: store = SharedPreferences (id, name, artifact, release), service = DownloadManager;
 * 5 feedback: service = main Handler, store = the ToneGenerator playing, if any;
 * 9 recruitment: store = the wedo://partner link not yet taken.
 */
public final class ServiceHolder {
    public final Object activity;
    public Object store;
    public final Object service;
    public final Object channel;

    public ServiceHolder(Activity activity, Object store, Object service, MethodChannel channel, int kind) {
        this.activity = activity;
        this.store = store;
        this.service = service;
        this.channel = channel;
        channel.setHandler(new PluginHandler(this, kind));
    }

    private SharedPreferences preferences() {
        return (SharedPreferences) store;
    }

    /**
     * Kind 4: replaces any earlier download with the one at "url", saved as "name" in the app's
     * Download folder, and stores its id with the name, "artifact" and "release".
     */
    public long startDownload(MethodCall call) {
        String url = call.argument("url");
        if (url == null || !(url.startsWith("https://") || url.startsWith("http://"))) {
            throw new IllegalArgumentException("url");
        }
        String name = call.argument("name");
        if (name == null || name.isEmpty() || name.contains("/")) {
            name = "update.apk";
        }
        DownloadManager downloadManager = (DownloadManager) service;
        if (preferences().contains("id")) {
            downloadManager.remove(preferences().getLong("id", 0L));
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(name)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir((Activity) activity, Environment.DIRECTORY_DOWNLOADS, name);
        long id = downloadManager.enqueue(request);
        if (!preferences().edit()
                .putLong("id", id)
                .putString("name", name)
                .putString("artifact", call.<String>argument("artifact"))
                .putString("release", call.<String>argument("release"))
                .commit()) {
            throw new IllegalStateException("Check failed.");
        }
        return id;
    }

    /**
     * Kind 4: the stored download's state, or found = false when there is none or "artifact"
     * names another one (the same match rule as "finish").
     */
    public Map<String, Object> progressMap(MethodCall call) {
        Map<String, Object> map = new HashMap<>();
        long id = preferences().getLong("id", 0L);
        Object artifact = call.argument("artifact");
        map.put("found", false);
        if (!preferences().contains("id") || (artifact != null && !artifact.equals(preferences().getString("artifact", null)))) {
            return map;
        }
        try (Cursor cursor = ((DownloadManager) service).query(new DownloadManager.Query().setFilterById(id))) {
            if (cursor == null || !cursor.moveToFirst()) {
                return map;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            map.put("found", true);
            map.put("id", id);
            map.put("status", status);
            map.put("done", status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED);
            map.put("success", status == DownloadManager.STATUS_SUCCESSFUL);
            map.put("bytesDownloaded", cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            map.put("totalBytes", cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
            String local = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            map.put("filePath", local == null ? null : Uri.parse(local).getPath());
            map.put("artifact", preferences().getString("artifact", null));
            map.put("release", preferences().getString("release", null));
        }
        return map;
    }

    /** Kind 4: forgets the release, with its download and the rest of its bookkeeping. */
    public void clearRelease() {
        if (preferences().contains("id")) {
            ((DownloadManager) service).remove(preferences().getLong("id", 0L));
        }
        if (!preferences().edit().remove("id").remove("name").remove("artifact").remove("release").commit()) {
            throw new IllegalStateException("Check failed.");
        }
    }

    /** Kind 5: stops and frees the tone being played, if any. */
    public void stopTone() {
        Object tone = store;
        if (tone instanceof ToneGenerator) {
            store = null;
            ((ToneGenerator) tone).stopTone();
            ((ToneGenerator) tone).release();
        }
    }

    /** Kind 5, on every pause: drops the pending tone stop and stops the tone now. */
    public void dispose() {
        if (service instanceof Handler) {
            ((Handler) service).removeCallbacksAndMessages(null);
        }
        stopTone();
    }
}

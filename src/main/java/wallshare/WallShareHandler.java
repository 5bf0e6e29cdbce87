package wallshare;

import android.content.Intent;
import android.net.Uri;

import app.plugin.PluginHandler;

import io.flutter.plugin.common.MethodChannel;

/**
 * The wall-share link channel (PluginHandler kind 7). The link the app was opened with waits in
 * pendingLink until Dart takes it once; from then on (ready) MainActivity sends later links to
 * Dart as "wallShareLink".
 */
public final class WallShareHandler {
    public final Object channel;
    public String pendingLink;
    public boolean ready;

    public WallShareHandler(MethodChannel channel, String pendingLink) {
        this.channel = channel;
        this.pendingLink = pendingLink;
        channel.setHandler(new PluginHandler(this, 7));
    }

    /** The wall-share link an intent opens (wedo://wall...), or null. */
    public static String extractLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data != null && "wedo".equals(data.getScheme()) && "wall".equals(data.getHost())) {
            return data.toString();
        }
        return null;
    }
}

package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import app.plugin.PluginHandler;
import app.plugin.tasks.NetworkWatcher;

import io.flutter.plugin.common.MethodChannel;

/**
 * Serves the network channel (PluginHandler kind 2) and watches the default network through
 * NetworkWatcher kind 0, which posts PredictiveBackRunnable kind 2 here on every change; a new
 * type is sent to Dart as "networkChanged". release() stops the watching.
 */
public final class NetworkTypeProvider {
    public final Context context;
    public final MethodChannel channel;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final NetworkWatcher watcher = new NetworkWatcher(this, 0);
    private String lastType;

    public NetworkTypeProvider(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
        channel.setHandler(new PluginHandler(this, 2));
        lastType = networkType();
        connectivity().registerDefaultNetworkCallback(watcher);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** "none", "wifi_unmetered", "wifi", "mobile", "ethernet" or "other". */
    public String networkType() {
        ConnectivityManager manager = connectivity();
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return "none";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ? "wifi_unmetered" : "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }

    /** Sends the network type to Dart when it differs from the last one sent. */
    public void notifyChanged() {
        String type = networkType();
        if (!type.equals(lastType)) {
            lastType = type;
            channel.send("networkChanged", type, null);
        }
    }

    public void release() {
        channel.setHandler(null);
        connectivity().unregisterNetworkCallback(watcher);
    }
}

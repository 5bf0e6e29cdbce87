/*
 * Turns ConnectivityManager network callbacks into work posted to a handler, in one of two modes
 * chosen by kind. Kind 0 ignores the details: available, capability change and loss each post the
 * same PredictiveBackRunnable to the NetworkTypeProvider's handler. Any other kind targets a
 * ConnectivityReceiver. Availability and capability changes map the capabilities to a list and
 * post a RelayTask on its main handler, while loss posts a DelayedTask 500 ms later.
 */
package app.plugin.tasks;

import app.network.NetworkTypeProvider;
import app.ui.PredictiveBackRunnable;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import delay.DelayedTask;
import relay.RelayTask;
import shared.CapabilityMapper;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    // 0: notifies a NetworkTypeProvider, otherwise a ConnectivityReceiver
    public final int kind;
    public final Object target;

    public NetworkWatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onAvailable(Network network) {
        switch (this.kind) {
            case 0:
                // Kotlin's null check throws on a null network before anything is posted.
                Intrinsics.checkNotNullParameter(network, "network");
                ((NetworkTypeProvider) this.target).handler.post(new PredictiveBackRunnable(this.target, 2));
                return;
            default:
                connectivity.ConnectivityReceiver receiver = (connectivity.ConnectivityReceiver) this.target;
                ConnectivityManager connectivityManager = (ConnectivityManager) receiver.connectivity.connectivityManager;
                // onAvailable supplies no capabilities, so they are fetched from the
                // ConnectivityManager for this network.
                ArrayList capabilityList = CapabilityMapper.toList(connectivityManager.getNetworkCapabilities(network));
                receiver.mainHandler.post(new RelayTask(receiver, capabilityList, 27));
                return;
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(network, "network");
                Intrinsics.checkNotNullParameter(capabilities, "capabilities");
                ((NetworkTypeProvider) this.target).handler.post(new PredictiveBackRunnable(this.target, 2));
                return;
            default:
                connectivity.ConnectivityReceiver receiver = (connectivity.ConnectivityReceiver) this.target;
                // getClass() throws NullPointerException when connectivity is null, so that case
                // fails here, as it would in onAvailable.
                receiver.connectivity.getClass();
                ArrayList capabilityList = CapabilityMapper.toList(capabilities);
                receiver.mainHandler.post(new RelayTask(receiver, capabilityList, 27));
                return;
        }
    }

    @Override
    public final void onLost(Network network) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(network, "network");
                ((NetworkTypeProvider) this.target).handler.post(new PredictiveBackRunnable(this.target, 2));
                return;
            default:
                connectivity.ConnectivityReceiver receiver = (connectivity.ConnectivityReceiver) this.target;
                // A lost network is reported after a 500 ms delay rather than at once.
                receiver.mainHandler.postDelayed(new DelayedTask(receiver, 8), 500L);
                return;
        }
    }
}

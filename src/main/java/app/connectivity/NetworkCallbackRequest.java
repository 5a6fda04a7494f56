/*
 * Carries default-network callbacks from the thread the connectivity manager calls on over to the
 * main looper. Each of the three events posts a fresh DispatchRunnable of kind 1 built on this
 * object, which holds connectivity and events for it.
 */
package app.connectivity;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import app.kiosk.callbacks.DispatchRunnable;

import app.messaging.MessageReplyHandler;

/**
 * Posts a connectivity update (DispatchRunnable 1) to the main looper on each network change.
 */
public final class NetworkCallbackRequest extends ConnectivityManager.NetworkCallback {
    public final Connectivity connectivity;
    public final MessageReplyHandler events;
    /**
     * Bound to the main looper, so posted updates run on the main thread whatever thread delivers
     * the callback.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public NetworkCallbackRequest(Connectivity connectivity, MessageReplyHandler events) {
        this.connectivity = connectivity;
        this.events = events;
    }

    @Override
    public void onAvailable(Network network) {
        // The network argument is dropped; all three events post the same kind of update.
        handler.post(new DispatchRunnable(1, this));
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        handler.post(new DispatchRunnable(1, this));
    }

    @Override
    public void onLost(Network network) {
        handler.post(new DispatchRunnable(1, this));
    }
}

package app.connectivity;

import android.net.ConnectivityManager;

import app.messaging.MessageReplyHandler;

/**
 * The connectivity plug-in: while Dart listens, each network change sends the active network's
 * transports to the event sink.
 */
public final class Connectivity {
    public final ConnectivityManager connectivityManager;

    public Connectivity(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    public void onListen(MessageReplyHandler events) {
        connectivityManager.registerDefaultNetworkCallback(new NetworkCallbackRequest(this, events));
    }
}

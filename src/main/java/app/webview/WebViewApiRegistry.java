package app.webview;

import app.instances.InstanceManagerHolder;

import app.messaging.MessageTransport;

/**
 * Creates the instance manager and the web view client's API on one messenger.
 */
public final class WebViewApiRegistry {
    public final WebViewClientApi clientApi;

    public WebViewApiRegistry(MessageTransport messenger) {
        clientApi = new WebViewClientApi(messenger,
                new InstanceWeakRefs(new InstanceManagerHolder(new PigeonHostApi(messenger))));
    }
}

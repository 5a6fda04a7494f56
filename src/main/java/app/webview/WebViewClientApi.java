/*
 * Holds the transport and the weak-reference instance registry for the web view client's calls to
 * Dart. Each getCodec call builds a new InstanceCodec over that registry.
 */
package app.webview;

import app.messaging.MessageCodec;
import app.messaging.MessageTransport;

/**
 * The web view client's calls to Dart.
 */
public final class WebViewClientApi {
    public final MessageTransport messenger;
    public final InstanceWeakRefs instanceManager;

    public WebViewClientApi(MessageTransport messenger, InstanceWeakRefs instanceManager) {
        this.messenger = messenger;
        this.instanceManager = instanceManager;
    }

    public MessageCodec getCodec() {
        return new InstanceCodec(instanceManager);
    }
}

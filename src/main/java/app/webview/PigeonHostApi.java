package app.webview;

import app.messaging.MessageTransport;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The instance manager's channel to Dart; its messages hold identifiers only.
 */
public final class PigeonHostApi {
    public static final Lazy<InstanceCodec> codec = LazyKt.lazy(() -> new InstanceCodec(null));

    public final MessageTransport messenger;

    public PigeonHostApi(MessageTransport messenger) {
        this.messenger = messenger;
    }
}

package app.webview;

/**
 * Names an instance of the instance manager by its identifier.
 */
public final class InstanceIdMessage {
    public final long identifier;

    public InstanceIdMessage(long identifier) {
        this.identifier = identifier;
    }
}

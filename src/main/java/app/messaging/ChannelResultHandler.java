package app.messaging;

/**
 * A channel call's result (handed in by the host).
 */
public interface ChannelResultHandler {
    void notImplemented();
}

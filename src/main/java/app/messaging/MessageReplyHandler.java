package app.messaging;

/**
 * An event channel's sink (handed in by the host).
 */
public interface MessageReplyHandler {
    void success(Object event);
}

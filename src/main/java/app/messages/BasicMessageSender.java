/*
 * Wraps one channel of a message transport. send encodes through the codec, and the raw reply
 * bytes are decoded by that same codec before the callback sees them.
 */
package app.messages;

import app.messaging.MessageCodec;
import app.messaging.MessageTransport;

/**
 * Sends messages to Dart on one channel and hands each decoded reply to the caller's callback.
 */
public final class BasicMessageSender {
    public final MessageTransport messenger;
    public final String channel;
    public final MessageCodec codec;
    public final Object taskQueue;

    public BasicMessageSender(MessageTransport messenger, String channel, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.channel = channel;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    public void send(Object message, Reply callback) {
        // With a null callback no reply handler is passed, so a reply is never decoded.
        messenger.send(channel, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.reply(codec.decodeMessage(reply)));
    }

    public interface Reply {
        void reply(Object reply);
    }
}

package app.messaging;

import java.nio.ByteBuffer;

/**
 * The engine's binary messenger (handed in by the host).
 */
public interface MessageTransport {
    void send(String channel, ByteBuffer message, BinaryReply reply);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}

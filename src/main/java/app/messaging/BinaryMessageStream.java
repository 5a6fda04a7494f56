package app.messaging;

/**
 * An event stream to Dart (handed in by the host).
 */
public interface BinaryMessageStream {
    void endOfStream();
}

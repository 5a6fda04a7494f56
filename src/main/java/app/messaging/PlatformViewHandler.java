package app.messaging;

import app.speech.MethodResultHandler;

/**
 * A method channel to Dart (handed in by the host).
 */
public interface PlatformViewHandler {
    void invokeMethod(String method, Object arguments, MethodResultHandler callback);
}

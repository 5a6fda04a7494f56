package app.streams;

import app.messaging.PlatformViewHandler;

/**
 * A plug-in that talks back to Dart on {@link #channel}, which is null until the engine attaches
 * it.
 */
public class StreamHandlerHolder {
    public PlatformViewHandler channel;
}

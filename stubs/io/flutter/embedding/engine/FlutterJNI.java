// Stand-in for the Flutter engine's native bridge: it records what it was told and runs no engine.
package io.flutter.embedding.engine;

public final class FlutterJNI {
    public int fontManagerPrefetches;

    public void prefetchDefaultFontManager() {
        fontManagerPrefetches++;
    }
}

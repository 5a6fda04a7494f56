// Stand-in for the Flutter engine's loader: it only hands on the engine's native bridge.
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

public final class FlutterLoader {
    public final FlutterJNI flutterJni;

    public FlutterLoader(FlutterJNI flutterJni) {
        this.flutterJni = flutterJni;
    }
}

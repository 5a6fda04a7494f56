package app.fonts;

import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * Holds the engine's loader, whose native side prefetches the default font manager.
 */
public final class FontManagerHolder {
    public final FlutterLoader loader;

    public FontManagerHolder(FlutterLoader loader) {
        this.loader = loader;
    }
}

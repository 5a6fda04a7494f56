package app.plugins;

import android.os.Handler;
import android.os.Looper;

import app.messaging.ContactRequest;

import app.speech.MethodResultHandler;

/**
 * Base of the plug-in objects: each runs one call from Dart in {@link #handle}.
 */
public abstract class PluginContext {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void sendResult(MethodResultHandler result, Object value) {
        result.success(value);
    }

    public abstract void handle(ContactRequest request, MethodResultHandler result);
}

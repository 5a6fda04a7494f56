package app.speech;

import android.os.Handler;
import android.os.Looper;

import app.kiosk.callbacks.DispatchRunnable;

/**
 * The answer to one call from Dart. This class answers {@link #wrapped} on the main looper, so it
 * may be called from any thread; the engine's own result is a subclass that answers directly.
 */
public class MethodResultHandler {
    public final MethodResultHandler wrapped;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public MethodResultHandler(MethodResultHandler wrapped) {
        this.wrapped = wrapped;
    }

    public void success(Object value) {
        handler.post(() -> wrapped.success(value));
    }

    public void error(String code, String message, Object details) {
        handler.post(() -> wrapped.error(code, message, details));
    }

    public void notImplemented() {
        handler.post(new DispatchRunnable(4, this));
    }
}

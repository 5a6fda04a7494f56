package app.webview;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A weak reference to a managed instance, queued on the instance manager's queue once collected.
 */
public final class WeakReferenceKey extends WeakReference<Object> {
    public WeakReferenceKey(Object referent, ReferenceQueue<Object> queue) {
        super(referent, queue);
    }
}

/*
 * Keeps each shared object under a long identifier in three maps. weakInstances and referenceIds
 * map identifier and weak reference both ways, and strongInstances holds the object itself.
 * Host-created objects take identifiers counting up from 65536, while Dart supplies its own. The
 * constructor posts cleanupTask, a DispatchRunnable of kind 8, on the main looper.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

import app.instances.InstanceManagerHolder;

import app.kiosk.callbacks.DispatchRunnable;

/**
 * The instance manager: the objects shared with Dart by identifier. Its cleanup task drops
 * collected references and tells Dart through {@link #listener}.
 */
public final class InstanceWeakRefs {
    public final Map<Long, WeakReferenceKey> weakInstances = new HashMap<>();
    public final Map<Long, Object> strongInstances = new HashMap<>();
    public final Map<WeakReferenceKey, Long> referenceIds = new HashMap<>();
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable cleanupTask = new DispatchRunnable(8, this);
    /**
     * In milliseconds, as postDelayed takes it.
     */
    public final long cleanupDelay = 3000;
    public final InstanceManagerHolder listener;
    public boolean closed;
    // Identifiers of host-created instances start here, apart from the ones Dart hands in.
    private long nextIdentifier = 65536;

    public InstanceWeakRefs(InstanceManagerHolder listener) {
        this.listener = listener;
        // Scheduling starts at construction, so the first cleanup runs 3000 ms after the manager
        // is created.
        handler.postDelayed(cleanupTask, cleanupDelay);
    }

    public boolean containsInstance(Object instance) {
        return getIdentifier(instance) != null;
    }

    /**
     * A linear scan of weakInstances comparing referents by identity, so its cost grows with the
     * number of managed objects.
     */
    public Long getIdentifier(Object instance) {
        for (Map.Entry<Long, WeakReferenceKey> entry : weakInstances.entrySet()) {
            if (entry.getValue().get() == instance) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void addDartCreatedInstance(Object instance, long identifier) {
        WeakReferenceKey reference = new WeakReferenceKey(instance, referenceQueue);
        weakInstances.put(identifier, reference);
        referenceIds.put(reference, identifier);
        // This strong entry keeps the object reachable, so its weak reference is not cleared while
        // the entry stays.
        strongInstances.put(identifier, instance);
    }

    public long addHostCreatedInstance(Object instance) {
        // Post-increment: the first host instance gets 65536 and the next 65537.
        long identifier = nextIdentifier++;
        addDartCreatedInstance(instance, identifier);
        return identifier;
    }
}

// Stand-in for androidx's ProcessLifecycleOwner: only the fields that DispatchRunnable 5 reads,
// around the real LifecycleRegistry.
package androidx.lifecycle;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}

// Stand-in for androidx's ProcessLifecycleOwner as the host build shrank it: only the fields that
// DispatchRunnable 5 reads, around the real LifecycleRegistry.
package androidx.lifecycle;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    // f counts the started activities, g the resumed ones; h and i record that ON_PAUSE and
    // ON_STOP were sent.
    public int f;
    public int g;
    public boolean h;
    public boolean i;
    public final LifecycleRegistry k = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return k;
    }
}

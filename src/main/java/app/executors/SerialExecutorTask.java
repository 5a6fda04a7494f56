package app.executors;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.kiosk.callbacks.DispatchRunnable;

/**
 * Runs the tasks handed to it one at a time, in order, on {@link #executor}.
 */
public final class SerialExecutorTask implements Executor {
    public final Executor executor;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean running = new AtomicBoolean(false);

    public SerialExecutorTask(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(Runnable command) {
        queue.add(command);
        executor.execute(new DispatchRunnable(2, this));
    }
}

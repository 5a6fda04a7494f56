/*
 * Wraps one payload and a kind in a Runnable and, when posted, runs one of several unrelated
 * actions on it. These include releasing a tone generator and pushing current network capabilities
 * to an event sink. Others drain a serial task queue one item per run, dispatch process lifecycle
 * pause and stop events, and purge collected WebView instances before rescheduling that purge. The
 * payload's type must match the cast in the branch for its kind.
 */
package app.kiosk.callbacks;

import app.messages.BasicMessageSender;

import app.messaging.BinaryMessageStream;
import app.messaging.ChannelResultHandler;
import app.messaging.MessageReplyHandler;

import android.media.ToneGenerator;
import android.net.ConnectivityManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.channels.ChannelDispatcher;

import app.compat.NetworkCapabilityMapper;

import app.webview.InstanceIdMessage;
import app.webview.InstanceWeakRefs;
import app.webview.PigeonHostApi;
import app.webview.WeakReferenceKey;

import io.flutter.plugin.platform.r_2;

import app.widgets.FlutterViewHandler;

import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.connectivity.NetworkCallbackRequest;

import app.executors.SerialExecutorTask;

import app.fonts.FontManagerHolder;

import app.speech.MethodResultHandler;

/**
 * Shared task type; {@link #kind} selects which action runs on {@link #payload}.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public DispatchRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> ((ToneGenerator) payload).release();
            case 1 -> {
                NetworkCallbackRequest request = (NetworkCallbackRequest) payload;
                MessageReplyHandler events = request.events;
                ConnectivityManager connectivityManager = request.connectivity.connectivityManager;
                // The capabilities sent are those of whatever network is active when this task
                // runs, mapped by NetworkCapabilityMapper.
                events.success(NetworkCapabilityMapper.mapCapabilities(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
            }
            case 2 -> {
                SerialExecutorTask task = (SerialExecutorTask) payload;
                Executor executor = task.executor;
                ConcurrentLinkedQueue<Runnable> queue = task.queue;
                AtomicBoolean active = task.running;

                // Runs one queued task at a time and reschedules itself while work remains.
                if (active.compareAndSet(false, true)) {
                    try {
                        Runnable runnable = queue.poll();
                        if (runnable != null) {
                            runnable.run();
                        }
                    } finally {
                        // The flag is released before the emptiness check, and both sit in
                        // finally, so tasks queued during a run, or left after a task throws, are
                        // still scheduled. For example, three queued tasks take three runs, each
                        // posting the next.
                        active.set(false);
                        if (!queue.isEmpty()) {
                            executor.execute(new DispatchRunnable(2, task));
                        }
                    }
                }
            }
            case 3 -> ((FontManagerHolder) payload).loader.flutterJni.prefetchDefaultFontManager();
            case 4 -> ((MethodResultHandler) payload).wrapped.notImplemented();
            case 5 -> {
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) payload;
                LifecycleRegistry lifecycle = processLifecycleOwner.registry;
                // ON_PAUSE is sent only while the resume count is zero, and pauseSent records that
                // it went out.
                if (processLifecycleOwner.resumedCounter == 0) {
                    processLifecycleOwner.pauseSent = true;
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP is dispatched only after pauseSent has been set, which happens alongside
                // ON_PAUSE, so stop never comes before pause.
                if (processLifecycleOwner.startedCounter == 0 && processLifecycleOwner.pauseSent) {
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    processLifecycleOwner.stopSent = true;
                }
            }
            case 6 -> ((ChannelResultHandler) payload).notImplemented();
            case 7 -> ((BinaryMessageStream) payload).endOfStream();
            case 8 -> {
                InstanceWeakRefs instanceWeakRefs = (InstanceWeakRefs) payload;

                // Once closed, the purge stops and does not repost itself.
                if (instanceWeakRefs.closed) {
                    return;
                }
                // Clear out all references that were posted to the ReferenceQueue.
                while (true) {
                    WeakReferenceKey weakRef = (WeakReferenceKey) instanceWeakRefs.referenceQueue.poll();
                    if (weakRef == null) {
                        break;
                    }

                    // Only references still mapped to an id are processed; one already removed
                    // gives null and is skipped.
                    Long identifier = instanceWeakRefs.referenceIds.remove(weakRef);
                    if (identifier != null) {
                        instanceWeakRefs.weakInstances.remove(identifier);
                        instanceWeakRefs.strongInstances.remove(identifier);
                        PigeonHostApi pigeonHostApi = instanceWeakRefs.listener.hostApi;
                        InstanceIdMessage instance = new InstanceIdMessage(identifier);
                        // After both maps drop the id, the other end of the message channel is
                        // told to release its strong reference, with the id as the only list
                        // element.
                        new BasicMessageSender(pigeonHostApi.messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", PigeonHostApi.codec.getValue(), null)
                                .send(Collections.singletonList(identifier), new ChannelDispatcher(10, instance));
                    }
                }
                // Reposts the same cleanup task after cleanupDelay, so polling repeats until
                // closed is set.
                instanceWeakRefs.handler.postDelayed(instanceWeakRefs.cleanupTask, instanceWeakRefs.cleanupDelay);
            }
            case 9 -> ((r_2) payload).e(false);
            default -> ((FlutterViewHandler) payload).getClass();
        }
    }
}

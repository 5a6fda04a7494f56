/*
 * Robolectric tests for saved-state parcelables and for runnables that act on a target chosen by a
 * kind number. Parcel tests write a state, rewind the parcel and read it back with the test's
 * class loader. Runnable tests build a target, run a DispatchRunnable or CallbackRunnable with one
 * kind, and check the field or list it changed.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.fonts.FontManagerHolder;

import app.intents.CallbackRunnable;

import app.kiosk.callbacks.DispatchRunnable;

import app.messaging.BinaryMessageStream;
import app.messaging.ChannelResultHandler;

import app.views.SavedStateParcelable;

import app.widgets.FlutterViewHandler;
import app.widgets.ParcelableDefault;
import app.widgets.ParcelableHolder;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.platform.r_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.EglRenderer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
public class StateAndEngineTest {
    /**
     * Writes the state with its class name, rewinds to position 0 so the read starts where the
     * write began, and reads back through the class's CREATOR.
     */
    private static Parcelable roundTrip(Parcelable state) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        parcel.setDataPosition(0);
        return parcel.readParcelable(StateAndEngineTest.class.getClassLoader());
    }

    @Test
    public void savedStatesSurviveAParcelThroughTheirCreators() {
        // EMPTY must come back as the very same object, not an equal copy.
        assertSame(SavedStateDefault.EMPTY, roundTrip(SavedStateDefault.EMPTY));
        Parcelable.Creator[] creators = {SavedStateParcelable.CREATOR, ParcelableHolder.CREATOR, ParcelableDefault.CREATOR};
        Class<?>[] types = {SavedStateParcelable.class, ParcelableHolder.class, ParcelableDefault.class};
        for (int i = 0; i < creators.length; i++) {
            // A parcel holding only a null parcelable gives each creator a null super state to
            // read; both the created and the round-tripped state must keep the exact class.
            Parcel empty = Parcel.obtain();
            empty.writeParcelable(null, 0);
            empty.setDataPosition(0);
            Parcelable state = (Parcelable) creators[i].createFromParcel(empty);
            assertSame(types[i], state.getClass());
            assertSame(types[i], roundTrip(state).getClass());
        }
        // The empty state's parcel must hold no super state.
        assertThrows(IllegalStateException.class, () -> roundTrip(new SavedStateDefault(SavedStateDefault.EMPTY)));
    }

    @Test
    public void processLifecyclePausesAndStopsAsItsCountersSay() {
        ProcessLifecycleOwner owner = new ProcessLifecycleOwner();
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // Kind 5 moves the lifecycle by the owner's counters, which are set by hand. With both
        // counters at 1 it stays RESUMED. With resumed at 0 it drops to STARTED without a stop.
        // With started also at 0 it reaches CREATED, with pause and stop both marked sent.
        DispatchRunnable dispatch = new DispatchRunnable(5, owner);
        owner.startedCounter = 1;
        owner.resumedCounter = 1;
        dispatch.run();
        assertEquals(Lifecycle.State.RESUMED, owner.registry.getCurrentState());
        owner.resumedCounter = 0;
        dispatch.run();
        assertEquals(Lifecycle.State.STARTED, owner.registry.getCurrentState());
        assertFalse(owner.stopSent);
        owner.startedCounter = 0;
        dispatch.run();
        assertEquals(Lifecycle.State.CREATED, owner.registry.getCurrentState());
        assertTrue(owner.pauseSent && owner.stopSent);
    }

    @Test
    public void engineAndRendererHooksReachTheirTargets() throws InterruptedException {
        FlutterJNI jni = new FlutterJNI();
        // Kind 3 reaches the FlutterJNI through the loader and prefetches the font manager exactly
        // once.
        new DispatchRunnable(3, new FontManagerHolder(new FlutterLoader(jni))).run();
        assertEquals(1, jni.fontManagerPrefetches);
        List<String> calls = new ArrayList<>();
        // Kinds 6 and 7 call the single method of the handler and of the stream, recorded in run
        // order.
        new DispatchRunnable(6, (ChannelResultHandler) () -> calls.add("notImplemented")).run();
        new DispatchRunnable(7, (BinaryMessageStream) () -> calls.add("endOfStream")).run();
        assertEquals(List.of("notImplemented", "endOfStream"), calls);
        r_2 platform = new r_2();
        new DispatchRunnable(9, platform).run();
        assertEquals(false, platform.lastFlag);
        // A kind such as 99 must run without throwing; FlutterViewHandler has no state for it to
        // change.
        new DispatchRunnable(99, new FlutterViewHandler()).run();

        EglRenderer renderer = new EglRenderer();
        EglRenderer.FrameListener listener = new EglRenderer.FrameListener() { };
        renderer.frameListeners.add(listener);
        CountDownLatch latch = new CountDownLatch(1);
        // Kind 8 removes the listener from the renderer and counts the latch down from 1 to 0,
        // releasing anything waiting on it.
        new CallbackRunnable(renderer, latch, listener, 8).run();
        assertTrue(renderer.frameListeners.isEmpty());
        assertEquals(0, latch.getCount());
        VideoFileRenderer fileRenderer = new VideoFileRenderer();
        VideoFrame.I420Buffer buffer = new VideoFrame.I420Buffer();
        VideoFrame frame = new VideoFrame();
        // Kind 9 on a file renderer takes one frame and releases both the buffer and the frame.
        new CallbackRunnable(fileRenderer, buffer, frame, 9).run();
        assertEquals(1, fileRenderer.framesTaken);
        assertTrue(buffer.released && frame.released);
    }
}

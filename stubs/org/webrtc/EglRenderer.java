// Stand-in for WebRTC's EGL renderer: it keeps frame listeners and renders nothing.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public final List<FrameListener> frameListeners = new ArrayList<>();

    public interface FrameListener {
    }

    // Drops the listener, then releases the thread that waits on the latch.
    public static void e(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        renderer.frameListeners.remove(listener);
        latch.countDown();
    }
}

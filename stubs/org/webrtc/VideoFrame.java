// Stand-in for WebRTC's video frame and its I420 buffer: they only record their release.
package org.webrtc;

public class VideoFrame {
    public boolean released;

    public void release() {
        released = true;
    }

    public static class I420Buffer {
        public boolean released;

        public void release() {
            released = true;
        }
    }
}

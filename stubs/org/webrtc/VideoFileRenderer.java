// Stand-in for WebRTC's video file renderer: it counts the frames it takes and writes no file.
package org.webrtc;

public class VideoFileRenderer {
    public int framesTaken;

    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
        renderer.framesTaken++;
        buffer.release();
        frame.release();
    }
}

// Stand-in for libVLC's media player, a plain player: it decodes nothing. What the project asks
// (media, play/stop, video view, recording path) is kept for a run to read; the frame a run puts
// in is what a snapshot returns.
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.view.SurfaceView;

public class MediaPlayer {
    private Media media;
    private SurfaceView videoView;
    private volatile Bitmap frame;
    public volatile boolean playing, viewsAttached, released;
    public volatile String recordPath;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void setVideoView(SurfaceView view) {
        videoView = view;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }

    public void attachViews() {
        viewsAttached = videoView != null;
    }

    public void detachViews() {
        viewsAttached = false;
    }

    public void play() {
        playing = media != null;
    }

    public void stop() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Starts recording into path, or stops it when path is null; false when nothing plays. */
    public boolean record(String path) {
        if (path != null && !playing) return false;
        recordPath = path;
        return true;
    }

    /** The frame shown now, or null before any. */
    public Bitmap takeSnapshot() {
        Bitmap f = frame;
        return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void release() {
        playing = false;
        released = true;
    }

    // ---- what a run puts in ----

    public void putFrame(Bitmap frame) {
        this.frame = frame;
    }
}

// Stand-in for libVLC's media player, a plain player: it decodes nothing and shows nothing in its view. It keeps only
// the members the project calls, under libVLC's names and signatures: it plays once it has a media,
// and records only while it plays.
package org.videolan.libvlc;

import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    private IMedia media;
    private volatile boolean playing;
    private final IVLCVout vout = new IVLCVout() {
        public void setVideoView(SurfaceView view) {
        }

        public void attachViews() {
        }

        public void detachViews() {
        }
    };

    public MediaPlayer(ILibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(IMedia media) {
        this.media = media;
    }

    public void play() {
        // Only sets a flag; libVLC opens, decodes and shows the media.
        playing = media != null;
    }

    public void stop() {
        playing = false;
    }

    /** Starts recording into path, or stops it when path is null; false when nothing plays. */
    public boolean record(String path) {
        // Writes no file, unlike libVLC, which records into path.
        return path == null || playing;
    }

    public void release() {
        playing = false;
    }
}

// Stand-in for libVLC's video output, a player's view: only the members the project calls.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

public interface IVLCVout {
    void setVideoView(SurfaceView view);

    void attachViews();

    void detachViews();
}

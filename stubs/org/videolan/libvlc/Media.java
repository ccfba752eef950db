// Stand-in for libVLC's media: the location a player is given.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.ILibVLC;
import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    /**
     * The uri is dropped in this stub; libVLC's Media keeps it as the location to open.
     */
    public Media(ILibVLC libVLC, Uri uri) {
    }

    public void release() {
    }
}

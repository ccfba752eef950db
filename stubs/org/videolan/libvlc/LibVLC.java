// Stand-in for libVLC's library instance (the served AAR's native player can't load here):
// only the members the project calls, under libVLC's names and signatures.
package org.videolan.libvlc;

import android.content.Context;

import org.videolan.libvlc.interfaces.ILibVLC;

import java.util.List;

public class LibVLC implements ILibVLC {
    /**
     * Ignores context and options and creates nothing, unlike libVLC, which starts its native
     * instance with these options.
     */
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}

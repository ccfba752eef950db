/*
 * Only declares the listener interface that is called when a shake is detected.
 */
package com.calroro.camplayer.shake;

public class ShakeDetector {
    // 检测到摇动时回调
    public interface Listener {
        void hearShake();
    }
}

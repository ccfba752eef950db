/*
 * Single callback telling a listener that playback of a recording has ended.
 */
package com.ixrelor.ipcam.lib.intface;

public interface PlayRecodeInterface {
    void onPlayRecodeEnd();
}

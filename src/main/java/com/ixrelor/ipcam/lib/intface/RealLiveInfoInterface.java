/*
 * Live-view callbacks: the MP4 recording start result, and updates of fps, online count and kbs.
 */
package com.ixrelor.ipcam.lib.intface;

public interface RealLiveInfoInterface {
    /** res 1: the MP4 file is open and recording. */
    void onInitMp4Res(int res);

    void onUpdateFpsAndOnlines(int fps, int onlines, int kbs);
}

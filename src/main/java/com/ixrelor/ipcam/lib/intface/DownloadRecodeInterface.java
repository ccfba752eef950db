/*
 * Callbacks for downloading a recording: bytes received, saving started, and the end with its
 * result.
 */
package com.ixrelor.ipcam.lib.intface;

public interface DownloadRecodeInterface {
    void onDownloadSaving();

    /** result 0: mp4Path holds the converted file. */
    void onDownloadEnd(int result, String mp4Path);

    void onDownloading(int bytes);
}

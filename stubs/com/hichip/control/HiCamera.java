// Stand-in for the HiChip SDK's camera: a plain in-memory device. What the project sends (IO
// commands, live show, playback, listen/talk, recording) is kept for a run to read; what a run puts
// in (session state, IO replies, play states, frames, supported commands) reaches the listeners.
package com.hichip.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.callback.ICameraPlayStateCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class HiCamera {
    /** One IO command the project sent. */
    public static class IOCtrl {
        public final int type;
        public final byte[] data;

        IOCtrl(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    public final List<IOCtrl> sentIOCtrl = Collections.synchronizedList(new ArrayList<IOCtrl>());
    public final Set<Integer> commandFunctions = Collections.synchronizedSet(new HashSet<Integer>());
    public volatile boolean connectRequested, listening, talking;
    /** Quality of the running live show, -1 when stopped. */
    public volatile int liveShowQuality = -1;
    public volatile String recordingPath;
    /** Start time of the running playback, null when stopped. */
    public volatile byte[] playbackStart;

    private final String uid;
    private volatile int connectState;
    private volatile View monitor;
    private volatile Bitmap frame;
    private final List<ICameraIOSessionCallback> ioListeners = new CopyOnWriteArrayList<>();
    private final List<ICameraPlayStateCallback> playListeners = new CopyOnWriteArrayList<>();

    public HiCamera(Context context, String uid, String username, String password) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void connect() {
        connectRequested = true;
    }

    public int getConnectState() {
        return connectState;
    }

    public boolean getCommandFunction(int command) {
        return commandFunctions.contains(command);
    }

    public void registerIOSessionListener(ICameraIOSessionCallback listener) {
        if (!ioListeners.contains(listener)) ioListeners.add(listener);
    }

    public void unregisterIOSessionListener(ICameraIOSessionCallback listener) {
        ioListeners.remove(listener);
    }

    public void registerPlayStateListener(ICameraPlayStateCallback listener) {
        if (!playListeners.contains(listener)) playListeners.add(listener);
    }

    public void unregisterPlayStateListener(ICameraPlayStateCallback listener) {
        playListeners.remove(listener);
    }

    public void setLiveShowMonitor(View monitor) {
        this.monitor = monitor;
    }

    public void startLiveShow(int quality, View monitor) {
        this.monitor = monitor;
        liveShowQuality = quality;
    }

    public void stopLiveShow() {
        liveShowQuality = -1;
    }

    public void startPlayback(byte[] startTime, View monitor) {
        this.monitor = monitor;
        playbackStart = startTime;
    }

    public void stopPlayback() {
        playbackStart = null;
    }

    public void startListening() {
        listening = true;
    }

    public void stopListening() {
        listening = false;
    }

    public void startTalk() {
        talking = true;
    }

    public void stopTalk() {
        talking = false;
    }

    public void startRecording(String path) {
        recordingPath = path;
    }

    public void stopRecording() {
        recordingPath = null;
    }

    /** The last frame shown, or null before any. */
    public Bitmap getSnapshot() {
        Bitmap f = frame;
        return f == null ? null : f.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void sendIOCtrl(int type, byte[] data) {
        sentIOCtrl.add(new IOCtrl(type, data));
    }

    // ---- what a run puts in ----

    public void putSessionState(int state) {
        connectState = state;
        for (ICameraIOSessionCallback l : ioListeners) l.receiveSessionState(this, state);
    }

    public void putIOCtrl(int type, byte[] data, int status) {
        for (ICameraIOSessionCallback l : ioListeners) l.receiveIOCtrlData(this, type, data, status);
    }

    public void putPlayState(int state, int width, int height) {
        for (ICameraPlayStateCallback l : playListeners) l.callbackState(this, state, width, height);
    }

    public void putFrame(Bitmap frame) {
        this.frame = frame;
        View m = monitor;
        if (m != null) m.postInvalidate();
    }
}

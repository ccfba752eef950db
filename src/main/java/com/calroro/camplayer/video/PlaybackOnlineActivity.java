/*
 * Plays back one recording from a camera that is already in the shared camera list. onCreate finds
 * the camera by uid, binds it to the monitor view, registers for play state callbacks and starts
 * playback from the st bytes. The SDK callbacks hide the loading spinner and advance a progress
 * bar counted in seconds, and both updates are posted to the main thread. onDestroy stops playback
 * and unregisters.
 */
package com.calroro.camplayer.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.calroro.camplayer.R;
import com.calroro.camplayer.constant.PlayerConstant;
import com.calroro.camplayer.hic.HicCamera;
import com.calroro.camplayer.hic.HicViewGLMonitor;
import com.hichip.callback.ICameraPlayStateCallback;
import com.hichip.control.HiCamera;

/** 回放一段录像：extras uid、st(起始时间)、VIDEO START TIME、VIDEO END TIME */
public class PlaybackOnlineActivity extends Activity implements ICameraPlayStateCallback {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HicCamera mCamera;
    private HicViewGLMonitor mMonitor;
    private ProgressBar loading, playing;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_online_landscape);
        mMonitor = (HicViewGLMonitor) findViewById(R.id.monitor_playback_view);
        loading = (ProgressBar) findViewById(R.id.prs_loading);
        playing = (ProgressBar) findViewById(R.id.prs_playing);

        Bundle extras = getIntent().getExtras();
        String uid = extras.getString("uid");
        startTime = extras.getLong("VIDEO START TIME");
        // Progress runs in whole seconds: a start of 1,000,000 ms and an end of 1,600,000 ms give
        // a maximum of 600.
        playing.setMax((int) ((extras.getLong("VIDEO END TIME") - startTime) / 1000));
        synchronized (PlayerConstant.CameraList) {
            for (HicCamera camera : PlayerConstant.CameraList) {
                if (camera.getUid().equals(uid)) {
                    mCamera = camera;
                    break;
                }
            }
        }
        // Without a matching camera the screen closes at once; onDestroy still runs but skips
        // cleanup because mCamera is null.
        if (mCamera == null) {
            finish();
            return;
        }
        mMonitor.setCamera(mCamera);
        mCamera.registerPlayStateListener(this);
        mCamera.startPlayback(extras.getByteArray("st"), mMonitor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            mCamera.stopPlayback();
            mCamera.unregisterPlayStateListener(this);
        }
    }

    // 状态0：开始播放
    @Override
    public void callbackState(HiCamera camera, final int state, int width, int height) {
        // Callbacks may come from the SDK's threads, so view updates are posted to the main
        // looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    loading.setVisibility(View.GONE);
                }
            }
        });
    }

    // 当前播放到的时间(秒)
    @Override
    public void callbackPlayUTC(HiCamera camera, final int time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // time is in seconds while startTime is in ms: with startTime 1,000,000 and time
                // 1300, the progress is 1300 - 1000 = 300.
                playing.setProgress((int) (time - startTime / 1000));
            }
        });
    }
}

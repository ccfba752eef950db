/*
 * Plays one RTSP address through LibVLC into the given SurfaceView, and adds recording, snapshots
 * and switching to a new address. createPlayer always tears down the previous player first, so
 * calling it again restarts or switches the stream; switchToVlc parses a new address and then
 * calls it. recordPath is the shared state that marks an open recording, and releasePlayer closes
 * that recording before the player goes away. Without a player, videoRecord returns false and
 * snapShot reports failure.
 */
package com.calroro.camplayer.vlc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;

import com.calroro.camplayer.R;
import com.calroro.camplayer.base.DataShow;
import com.calroro.camplayer.base.GalleryScanner;
import com.calroro.camplayer.base.PathSettings;
import com.calroro.camplayer.log.SmartLog;
import com.calroro.camplayer.util.BitmapUtil;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

import java.io.IOException;
import java.util.ArrayList;

// 在SurfaceView上播放RTSP流，可截图、录像、切换流
public class VlcVideoPlayer {
    private static final String TAG = "VlcVideoPlayer";
    private final SurfaceView mSurface;
    private final Activity mActivity;
    /**
     * Current stream address; switchToVlc replaces it before it rebuilds the player.
     */
    private String mUrl;
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    /**
     * Non-null exactly while a recording runs; it holds the path handed to record, which is later
     * added to the gallery.
     */
    private String recordPath;

    public VlcVideoPlayer(SurfaceView surface, String url, Activity activity) {
        mSurface = surface;
        mUrl = url;
        mActivity = activity;
    }

    public void createPlayer() {
        // Stopping any recording and freeing the old player and LibVLC instance first keeps two
        // streams from playing at once.
        releasePlayer();
        ArrayList<String> options = new ArrayList<>();
        // RTSP is carried over TCP, and the network cache is 300 ms.
        options.add("--rtsp-tcp");
        options.add("--network-caching=300");
        mLibVLC = new LibVLC(mActivity, options);
        mMediaPlayer = new MediaPlayer(mLibVLC);
        IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.setVideoView(mSurface);
        vout.attachViews();
        Media media = new Media(mLibVLC, Uri.parse(mUrl));
        mMediaPlayer.setMedia(media);
        // The local Media handle is released once it has been handed to the player.
        media.release();
        mMediaPlayer.play();
    }

    // 可重复调用
    public void releasePlayer() {
        if (mMediaPlayer != null) {
            // A running recording is stopped through videoRecord before the player stops, so its
            // file is added to the gallery and recordPath is cleared.
            if (recordPath != null) {
                videoRecord();
            }
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mLibVLC != null) {
            // LibVLC is released only after the player made from it.
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    // 开始或停止录像，返回是否正在录像
    public boolean videoRecord() {
        if (mMediaPlayer == null) {
            return false;
        }
        if (recordPath == null) {
            String path = PathSettings.saveVideoFt();
            // If record refuses the path, recordPath stays null, no tip appears and false is
            // returned.
            if (mMediaPlayer.record(path)) {
                recordPath = path;
                DataShow.showTip(mActivity, R.string.record_video_start);
            }
        } else {
            // record(null) ends the recording; the saved path is then scanned into the gallery.
            mMediaPlayer.record(null);
            GalleryScanner.galleryAddPic(recordPath, mActivity);
            recordPath = null;
            DataShow.showTip(mActivity, R.string.record_video_stop);
        }
        return recordPath != null;
    }

    // 从SurfaceView取下当前画面再保存
    public void snapShot() {
        // With no player, or a surface not yet laid out, failure is reported at once through
        // saveSnapShot(null).
        if (mMediaPlayer == null || mSurface.getWidth() == 0 || mSurface.getHeight() == 0) {
            saveSnapShot(null);
            return;
        }
        final Bitmap frame = Bitmap.createBitmap(mSurface.getWidth(), mSurface.getHeight(), Bitmap.Config.ARGB_8888);
        // PixelCopy fills frame asynchronously, and the callback runs on the main looper, so
        // saving and the tips happen on the UI thread.
        PixelCopy.request(mSurface, frame, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
                saveSnapShot(result == PixelCopy.SUCCESS ? frame : null);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void saveSnapShot(Bitmap frame) {
        try {
            // A file name is taken even when frame is null. Success needs both a frame and a
            // written file; otherwise the failure tip is shown, also on IOException.
            String name = PathSettings.saveSnapShotFt();
            if (frame != null && BitmapUtil.save(name, frame)) {
                DataShow.showTip(mActivity, R.string.snapshot_success);
                GalleryScanner.galleryAddPic(name, mActivity);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        DataShow.showTip(mActivity, R.string.snapshot_fail);
    }

    /**
     * 切换到主机发来的新流：msg 为 流地址@HicID@CameraID@Domain@Port@Token[@WebUrl]，
     * 流地址可带前导标记字节和 wdn 前缀。返回各字段(去掉首尾空白)。
     */
    public String[] switchToVlc(int count, String msg) {
        // split drops trailing empty fields, so the returned array can be shorter than the full
        // field list.
        String[] fields = msg.split("@");
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        int at = fields[0].indexOf("rtsp://");
        mUrl = at >= 0 ? fields[0].substring(at) : fields[0];
        SmartLog.logi(TAG, "switch " + count + " to " + mUrl);
        createPlayer();
        return fields;
    }
}

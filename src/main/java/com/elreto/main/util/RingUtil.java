/*
 * Holds the ring in one static player shared by all callers. A failed init leaves no player, so
 * playRing and stopRing then do nothing.
 */
package com.elreto.main.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.elreto.main.log.SmartLog;

/**
 * 播放来电铃声：init 准备好铃声，playRing 循环播放，stopRing 停止（可重复调用）
 */
public class RingUtil {

    private static final String LOG_TAG = "RingUtil";
    private static MediaPlayer mMediaPlayer;

    public static void init(Context context, String uri) {
        // The previous player is released, so calling init again switches the ring without leaking
        // it.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(uri));
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            player.prepare();
            // The field is set only after prepare succeeds, so it never holds an unprepared
            // player.
            mMediaPlayer = player;
        } catch (Exception e) {
            SmartLog.loge(LOG_TAG, "ring " + uri + " can't be played: " + e);
            player.release();
        }
    }

    public static void playRing() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public static void stopRing() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            // Rewinding keeps the prepared player, so the next playRing starts from the beginning.
            mMediaPlayer.seekTo(0);
        }
    }
}

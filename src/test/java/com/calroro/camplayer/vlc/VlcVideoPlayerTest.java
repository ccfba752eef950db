package com.calroro.camplayer.vlc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;

import com.elbefen.smarthic.app.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VlcVideoPlayerTest {
    @Test
    public void streamSwitchPlaysTheNewUrlAndRecordingToggles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VlcVideoPlayer player = new VlcVideoPlayer(new SurfaceView(activity), "rtsp://127.0.0.1/a", activity);
        player.createPlayer();
        assertTrue(player.videoRecord());

        String[] f = player.switchToVlc(1, "\u0002wdnrtsp://127.0.0.1/b@H2@C2@127.0.0.1@9@T2\n");
        assertArrayEquals(new String[] { "wdnrtsp://127.0.0.1/b", "H2", "C2", "127.0.0.1", "9", "T2" }, f);
        MediaPlayer mp = AppStartTest.field(player, VlcVideoPlayer.class, "mMediaPlayer");
        assertEquals("rtsp://127.0.0.1/b", mp.getMedia().getUri().toString());
        assertTrue(mp.isPlaying());
        // the switch ended the old recording: this starts a new one
        assertTrue(player.videoRecord());
        assertTrue(mp.recordPath.endsWith(".mp4"));
        player.releasePlayer();
        player.releasePlayer();
        assertFalse(mp.isPlaying());
    }
}

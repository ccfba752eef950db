package com.calroro.camplayer.vlc;

import static com.elbefen.smarthic.app.AppStartTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calroro.camplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AllVlcsPlayerTest {
    @Test
    public void twoPlayersRunWhileResumed() throws Exception {
        ActivityController<AllVlcsPlayer> c = Robolectric.buildActivity(AllVlcsPlayer.class,
                new Intent().putExtra("url", "rtsp://127.0.0.1/live")).setup();
        VlcVideoPlayer[] players = field(c.get(), AllVlcsPlayer.class, "mVideoPlayers");
        int[] surfaces = { R.id.surface, R.id.surface1 };
        MediaPlayer[] mps = new MediaPlayer[2];
        for (int i = 0; i < 2; i++) {
            mps[i] = field(players[i], VlcVideoPlayer.class, "mMediaPlayer");
            assertTrue(mps[i].isPlaying());
            assertEquals("rtsp://127.0.0.1/live", mps[i].getMedia().getUri().toString());
            assertSame(c.get().findViewById(surfaces[i]), mps[i].getVideoView());
        }
        c.pause();
        for (int i = 0; i < 2; i++) {
            assertTrue(mps[i].released);
            assertNull(field(players[i], VlcVideoPlayer.class, "mMediaPlayer"));
        }
        c.resume();
        assertTrue(((MediaPlayer) field(players[1], VlcVideoPlayer.class, "mMediaPlayer")).isPlaying());
        c.pause().stop().destroy();
    }
}

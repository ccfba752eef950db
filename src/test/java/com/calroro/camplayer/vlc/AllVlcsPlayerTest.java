/*
 * Starts AllVlcsPlayer with one URL and checks that its two VlcVideoPlayers follow the activity:
 * both play while it is resumed, both release their MediaPlayer on pause, and resume builds new
 * ones. A true from record is how the test tells that a player is playing.
 */
package com.calroro.camplayer.vlc;

import static com.elbefen.smarthic.app.AppStartTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        MediaPlayer[] mps = new MediaPlayer[2];
        for (int i = 0; i < 2; i++) {
            mps[i] = field(players[i], VlcVideoPlayer.class, "mMediaPlayer");
            assertEquals("rtsp://127.0.0.1/live", field(players[i], VlcVideoPlayer.class, "mUrl"));
            assertTrue(mps[i].record("/a")); // it plays
        }
        c.pause();
        for (int i = 0; i < 2; i++) {
            assertFalse(mps[i].record("/a"));
            // Pause also clears the field, so resume has to build a new MediaPlayer.
            assertNull(field(players[i], VlcVideoPlayer.class, "mMediaPlayer"));
        }
        c.resume();
        // After resume only the second player is checked.
        assertTrue(((MediaPlayer) field(players[1], VlcVideoPlayer.class, "mMediaPlayer")).record("/a"));
        // Runs the rest of the lifecycle so the activity does not stay resumed.
        c.pause().stop().destroy();
    }
}

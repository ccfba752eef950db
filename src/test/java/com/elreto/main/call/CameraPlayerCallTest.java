/*
 * Starts CameraPlayerCall and CameraPlayerEnter with the extras the push receivers pass, and
 * checks what happens next. The call screen vibrates in a 1000/1000 pattern, loops a ring and
 * shows the message in a dialog. A timer stops the ring and the vibration after 30 s, confirm
 * opens CameraPlayer with the page as a non-first launch, and cancel finishes without opening
 * anything. The enter screen opens CameraPlayer at once as a first direct launch and finishes.
 */
package com.elreto.main.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.calroro.camplayer.CameraPlayer;
import com.elbefen.smarthic.app.R;
import com.elbefen.smarthic.app.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** The incoming-call screen and the direct enter, started as the push receivers start them. */
@RunWith(RobolectricTestRunner.class)
public class CameraPlayerCallTest {
    /**
     * The page string is passed on untouched, because the player intent's data must equal it
     * exactly.
     */
    private static final String PAGE = "wdnrtsp://cam@1@2@127.0.0.1@80@t";
    /**
     * The ring's URI in the app's raw resources, which is registered with ShadowMediaPlayer where
     * a test needs it to play.
     */
    private static final String RING = "android.resource://com.elbefen.smarthic.app/" + R.raw.voip_call;

    /**
     * The shadow's create listener adds every MediaPlayer the call creates to players, so a test
     * can reach the ring after setup.
     */
    private Activity call(List<MediaPlayer> players) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent intent = new Intent().putExtra("message", "Door bell").putExtra("page", PAGE);
        Activity activity = Robolectric.buildActivity(CameraPlayerCall.class, intent).setup().get();
        assertTrue(vibrator().isVibrating());
        assertTrue(Arrays.equals(new long[] {1000, 1000}, vibrator().getPattern()));
        assertEquals("Door bell", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        return activity;
    }

    private static ShadowVibrator vibrator() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class));
    }

    @Test
    public void callRingsStopsAfter30sAndConfirmOpensThePlayer() throws Exception {
        // Registering the ring's data source with a 250 ms duration lets ShadowMediaPlayer prepare
        // and play it; the cancel test leaves it out to get the failing load.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(RING)),
                new ShadowMediaPlayer.MediaInfo(250, 0));
        List<MediaPlayer> players = new ArrayList<>();
        long before = System.currentTimeMillis();
        Activity activity = call(players);
        long after = System.currentTimeMillis();
        MediaPlayer ring = players.get(0);
        assertTrue(ring.isPlaying());
        assertTrue(ring.isLooping());

        // The auto-stop runs on the activity's java.util.Timer, which no Robolectric clock drives: check that it is
        // due 30 s on, then run it in place of the Timer thread.
        Timer timer = AppStartTest.field(activity, CameraPlayerCall.class, "mTimer");
        TimerTask stop = AppStartTest.field(activity, CameraPlayerCall.class, "mTimerTask");
        // Cancelling first keeps the real Timer thread from also running the task.
        timer.cancel();
        // Taking 30000 off the due time must land between the clock readings taken around setup;
        // for example, if setup started at 1000 and ended at 1050, the stop must be due between
        // 31000 and 31050.
        long due = stop.scheduledExecutionTime() - 30000;
        assertTrue(before <= due && due <= after);
        // Runs the stop on the test thread in place of the Timer.
        stop.run();
        assertFalse(ring.isPlaying());
        assertFalse(vibrator().isVibrating());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirm starts the player with PAGE as its data and isFirstDirectLaunch set to false;
        // the default of true makes a missing extra fail.
        dialog.findViewById(R.id.confirm).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE, started.getDataString());
        assertFalse(started.getBooleanExtra("isFirstDirectLaunch", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelFinishesAndStopsVibratingEvenWithoutARing() throws Exception {
        // No media for the ring: the player fails to load, the call still vibrates and shows its dialog.
        List<MediaPlayer> players = new ArrayList<>();
        Activity activity = call(players);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(vibrator().isVibrating());
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // No stop runs in this test, so the Timer is cancelled to keep its task from firing after
        // the test ends.
        AppStartTest.<Timer>field(activity, CameraPlayerCall.class, "mTimer").cancel();
    }

    @Test
    public void enterOpensThePlayerAsAFirstDirectLaunch() {
        Activity activity = Robolectric.buildActivity(CameraPlayerEnter.class, new Intent().putExtra("page", PAGE)).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraPlayer.class.getName(), started.getComponent().getClassName());
        assertEquals(PAGE, started.getDataString());
        // The default here is false, so only an explicit true passes.
        assertTrue(started.getBooleanExtra("isFirstDirectLaunch", false));
        assertTrue(activity.isFinishing());
    }
}

/*
 * Puts ICareEchoUtils' static helpers and an echo instance through the same steps: set up a track,
 * start speaking, pass played and recorded audio, and open and stop a recorder. The
 * ShadowAudioTrack listener copies every byte written to any AudioTrack into played. ShadowLog
 * keeps the "echoCancel" messages. Together they show that both starts failed the canceller init,
 * that EchoCancel.farEnd stayed empty while the audio was still written out, and that echo_process
 * copies its input unchanged.
 */
package com.raltazo.echo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;

/** The echo-cancel helpers start, the canceller's licence is refused and the audio goes round it. */
@RunWith(RobolectricTestRunner.class)
public class EchoHelpersTest {
    @Test
    public void helpersStartButTheLicenceIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener l = (t, data, f) -> played.write(data, 0, data.length);
        // The listener is registered on ShadowAudioTrack as a whole, so the finally block must
        // remove it or it keeps collecting writes in later tests.
        ShadowAudioTrack.addAudioDataListener(l);
        byte[] voice = new byte[320];
        // Only the odd bytes are set, so each little-endian 16-bit sample is 0x4000 (16384, half
        // of full scale). The 320 bytes are 160 samples, which is 20 ms at 8000 Hz.
        for (int i = 1; i < voice.length; i += 2) voice[i] = 0x40; // loud enough to count as voiced
        try {
            AudioTrack track = ICareEchoUtils.initAudioTrack(context, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 640);
            ICareEchoUtils.startspeak(context, 8000);
            echo helper = new echo();
            helper.startspeak(context, 8000);
            // One failure line is expected from the static startspeak and one from the instance's,
            // each with init result -1.
            assertEquals(2, ShadowLog.getLogsForTag("echoCancel").stream().filter(e -> e.msg.equals("EchoCancel init fail:-1")).count());
            // refused: played audio is not captured for the canceller, recorded audio is not processed
            ICareEchoUtils.echo_capture(track, voice, voice.length);
            helper.echo_capture(track, voice, voice.length);
            assertEquals(0, EchoCancel.farEnd.size());
            // 640 is the two 320-byte voice buffers, so each echo_capture still wrote its audio to
            // the track.
            assertEquals(640, played.size());
            byte[] out = new byte[320];
            ICareEchoUtils.echo_process(voice, voice.length, out);
            assertArrayEquals(voice, out);
            // the echo helpers start a recorder and stop it
            int source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            AudioRecord r1 = ICareEchoUtils.initRecorder(source, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord r2 = helper.initRecorder(source, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Both recorders must already be recording when initRecorder returns, so the helpers
            // start them as well as build them.
            assertEquals(AudioRecord.RECORDSTATE_RECORDING, r1.getRecordingState());
            assertEquals(AudioRecord.RECORDSTATE_RECORDING, r2.getRecordingState());
            ICareEchoUtils.stopspeak(r1);
            helper.stopspeak(r2);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(l);
        }
    }
}

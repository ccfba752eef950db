/*
 * Starts SpeechControl with a SpeechCallback that wraps a main-looper Handler. It then fires one
 * result and one error through Robolectric's speech recognizer shadow and checks the messages in
 * order of arrival.
 */
package com.calroro.camplayer.iflyspeech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/** What voice control rests on: a recognized sentence reaches the handler as message 1, an error as -1. */
@RunWith(RobolectricTestRunner.class)
public class SpeechControlTest {
    @Test
    public void recognizedTextAndErrorsReachTheHandler() {
        final List<Message> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies msg, because the looper recycles the original once
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        // The recognizer this starts is the latest one the shadow knows, and the test drives it
        // from there.
        new SpeechControl(RuntimeEnvironment.getApplication(), new SpeechCallback(h)).startSpeechControl();
        ShadowSpeechRecognizer sr = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle results = new Bundle();
        ArrayList<String> texts = new ArrayList<>();
        texts.add("打开灯");
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
        sr.triggerOnResults(results);
        sr.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        // The callbacks post to the handler, and idling the main looper delivers both messages
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.get(0).what);
        assertEquals("打开灯", got.get(0).obj);
        assertEquals(-1, got.get(1).what);
    }
}

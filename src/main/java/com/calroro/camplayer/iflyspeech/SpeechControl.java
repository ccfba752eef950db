/*
 * Starts a single-utterance recognition using the platform SpeechRecognizer, with the free-form
 * model and Chinese as the language.
 */
package com.calroro.camplayer.iflyspeech;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

// 语音控制：用系统的语音识别听一句话，结果交给SpeechCallback
public class SpeechControl {
    private final Context mContext;
    private final SpeechCallback mCallback;
    private SpeechRecognizer mRecognizer;

    public SpeechControl(Context context, SpeechCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void startSpeechControl() {
        // The recogniser and its listener are created once on first use and reused by every later
        // call.
        if (mRecognizer == null) {
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
            mRecognizer.setRecognitionListener(mCallback);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        // Each call starts a new listening session; results arrive through SpeechCallback.
        mRecognizer.startListening(intent);
    }
}

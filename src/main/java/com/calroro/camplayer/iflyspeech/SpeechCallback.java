/*
 * Turns Android speech recognition events into Handler messages, which arrive on the handler's own
 * thread. Only readiness, the final result and errors are forwarded; all other events are ignored.
 */
package com.calroro.camplayer.iflyspeech;

import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/** 语音识别回调：what 0 开始聆听，1 识别结果(obj为文字)，-1 错误(obj为说明) */
public class SpeechCallback implements RecognitionListener {
    private final Handler mHandler;

    public SpeechCallback(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        mHandler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts != null && !texts.isEmpty()) {
            // Only the first candidate is sent, and the recogniser lists its candidates best
            // first.
            mHandler.obtainMessage(1, texts.get(0)).sendToTarget();
        } else {
            // An empty result is routed through onError with ERROR_NO_MATCH, so the handler sees
            // it as what -1.
            onError(SpeechRecognizer.ERROR_NO_MATCH);
        }
    }

    @Override
    public void onError(int error) {
        // The message text carries the numeric SpeechRecognizer error code.
        mHandler.obtainMessage(-1, "语音识别错误 " + error).sendToTarget();
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}

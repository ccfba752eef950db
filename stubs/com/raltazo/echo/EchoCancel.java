// Stand-in for the EchoCancel audio SDK (com.raltazo.echo, a licensed native library): plain working equivalents.
// voiceEncode turns text into tones (16 kHz mono PCM16 little-endian): a length byte then each UTF-8 byte of the
// text, each byte as two symbols (high nibble, low nibble) of SYMBOL samples, nibble k at 2000 + 200 * k Hz.
package com.raltazo.echo;

import android.content.Context;
import android.media.AudioManager;

import java.nio.charset.StandardCharsets;

public class EchoCancel {
    private static final int SYMBOL = 800;

    public static void setplayertospeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
    }

    public static byte[] voiceEncode(String text, int len) {
        try {
            byte[] data = text.substring(0, len).getBytes(StandardCharsets.UTF_8);
            if (data.length > 255) {
                return null;
            }
            byte[] pcm = new byte[(data.length + 1) * 2 * SYMBOL * 2];
            int at = tone(pcm, tone(pcm, 0, data.length >> 4), data.length & 15);
            for (byte b : data) {
                at = tone(pcm, tone(pcm, at, (b >> 4) & 15), b & 15);
            }
            return pcm;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int tone(byte[] pcm, int at, int nibble) {
        double step = 2 * Math.PI * (2000 + 200 * nibble) / 16000;
        for (int n = 0; n < SYMBOL; n++, at += 2) {
            short v = (short) (12000 * Math.sin(step * n));
            pcm[at] = (byte) v;
            pcm[at + 1] = (byte) (v >> 8);
        }
        return at;
    }
}

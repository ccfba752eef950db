// Stand-in for the EchoCancel audio SDK (com.raltazo.echo, a licensed native library): plain working equivalents.
// voiceEncode turns text into tones (16 kHz mono PCM16 little-endian): a length byte then each UTF-8 byte of the
// text, each byte as two symbols (high nibble, low nibble) of SYMBOL samples, nibble k at 2000 + 200 * k Hz.
package com.raltazo.echo;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

public class EchoCancel {
    private static final int SYMBOL = 800;
    // The licensed part: init refuses every key (the licence can't be had, so nothing passes it); the other
    // members are plain equivalents: audio track and recorder creation, an energy voice detector, G.711 u-law,
    // and process / ns that hand the near-end audio through unchanged (no echo model runs without the SDK).
    private static final String TAG = "EchoCancel";
    public static final int ERR_LICENCE = -1;
    /** Mean absolute PCM16 level above which a block counts as voiced. */
    static final int VAD_LEVEL = 500;
    static final ArrayDeque<byte[]> farEnd = new ArrayDeque<>();

    public static int init(Context context, String key, String licencePath, int sampleRate) {
        Log.e(TAG, "licence refused for key " + key);
        return ERR_LICENCE;
    }

    public static int setConfig(int mode) {
        return ERR_LICENCE;
    }

    public static int enableAgc(int enable) {
        return ERR_LICENCE;
    }

    public static int destroy() {
        synchronized (farEnd) {
            farEnd.clear();
        }
        return 0;
    }

    /** Keeps a far-end (played) block for the canceller; at most one second of 8 kHz blocks. */
    public static int capture(byte[] data, int len) {
        synchronized (farEnd) {
            if (farEnd.size() >= 50) {
                farEnd.poll();
            }
            farEnd.add(java.util.Arrays.copyOf(data, len));
        }
        return 0;
    }

    public static void clearRecorder() {
        synchronized (farEnd) {
            farEnd.clear();
        }
    }

    public static AudioTrack createAudioTrack(int sampleRate, int channelConfig, int audioFormat, int bufferSize) {
        try {
            int min = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            return new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, channelConfig, audioFormat,
                    Math.max(min, bufferSize), AudioTrack.MODE_STREAM);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Callers pass (sample rate, channel config, audio format, buffer size) or (audio source, sample rate,
     * channel config, audio format); an audio source is below any sample rate, which tells the two apart.
     */
    public static AudioRecord createAudioRecorder(int a, int b, int c, int d) {
        if (a < 4000) {
            return newRecorder(a, b, c, d, AudioRecord.getMinBufferSize(b, c, d));
        }
        return newRecorder(MediaRecorder.AudioSource.VOICE_COMMUNICATION, a, b, c, d);
    }

    private static AudioRecord newRecorder(int source, int sampleRate, int channelConfig, int audioFormat, int bufferSize) {
        try {
            AudioRecord r = new AudioRecord(source, sampleRate, channelConfig, audioFormat, Math.max(bufferSize, 320));
            return r.getState() == AudioRecord.STATE_INITIALIZED ? r : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** 1 when the PCM16 block is voiced, else 0. */
    public static int vad(byte[] pcm, int len) {
        long sum = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8));
        }
        return len >= 2 && sum / (len / 2) > VAD_LEVEL ? 1 : 0;
    }

    /** Hands the near-end block through, taking one far-end block. */
    public static int process(byte[] in, int len, byte[] out) {
        synchronized (farEnd) {
            farEnd.poll();
        }
        System.arraycopy(in, 0, out, 0, len);
        return 0;
    }

    public static int ns(byte[] in, int len, byte[] out, int level) {
        System.arraycopy(in, 0, out, 0, len);
        return 0;
    }

    /** PCM16 (len bytes) to G.711 u-law (len / 2 bytes); returns the encoded length. */
    public static int g711uEnc(byte[] pcm, int len, byte[] out) {
        for (int i = 0; i < len / 2; i++) {
            int s = (short) ((pcm[2 * i] & 0xFF) | pcm[2 * i + 1] << 8);
            int sign = s < 0 ? 0x80 : 0;
            s = Math.min(Math.abs(s), 32635) + 0x84;
            int exp = 7;
            while (exp > 0 && (s & (0x4000 >> (7 - exp))) == 0) {
                exp--;
            }
            out[i] = (byte) ~(sign | exp << 4 | (s >> (exp + 3)) & 0x0F);
        }
        return len / 2;
    }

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

package com.raltazo.echo;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.ArrayDeque;

/**
 * Stand-in for the licensed native echo-cancel SDK. init refuses every key (the licence can't be
 * had, so nothing passes it); the other members are plain working equivalents: audio track and
 * recorder creation, an energy voice detector, G.711 u-law, and process / ns that hand the near-end
 * audio through unchanged (no echo model runs without the licensed SDK).
 */
public class EchoCancel {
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

    public static AudioRecord createAudioRecorder(int sampleRate, int channelConfig, int audioFormat, int bufferSize) {
        try {
            AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig,
                    audioFormat, Math.max(bufferSize, 320));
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

    // setplayertospeaker and voiceEncode: written by the set-up-by-sound issue (see its branch).
    public static void setplayertospeaker(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.setSpeakerphoneOn(true);
    }
}

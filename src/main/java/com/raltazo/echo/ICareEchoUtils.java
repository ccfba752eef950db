/*
 * Routes a call's audio through the EchoCancel layer. echo_capture plays incoming data on an
 * AudioTrack and gives voiced 10 ms frames to EchoCancel.capture, while echo_process turns
 * recorded data into an output buffer through EchoCancel.process or EchoCancel.ns. The two paths
 * share static flags and a frame counter: capture sets islisten and adds one to echoframe per
 * voiced frame, and process spends two per frame it cancels. Capture does no work until startspeak
 * has succeeded and initRecorder has run, and stopspeak ends the session. All state is static, so
 * every caller shares one session.
 */
package com.raltazo.echo;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class ICareEchoUtils {

    private static volatile boolean islisten = false;//是否正在监听
    private static volatile boolean isspeak = false;//是否正在说话
    private static volatile boolean isspeakok = false;//录音是否初始化完成
    /**
     * Only changed inside the class-synchronized echo_capture and echo_process, apart from the
     * reset in startspeak.
     */
    private static volatile int echoframe;//当前已录音的帧数
    /**
     * Frame sizes use cursample / 8000 with integer division, e.g. 16000 gives factor 2: capture
     * frames of 320 bytes and process frames of 640.
     */
    private static volatile int cursample = 8000;//当前采样率
    private final static String apikey = "YOUR_API_KEY";


    /**
     * resetAudioMode undoes this and also turns the speakerphone off.
     */
    public static void setAudioMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public static void resetAudioMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.setSpeakerphoneOn(false);
        manager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * 初始化播放器
     */
    public static AudioTrack initAudioTrack(Context context, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes){
        AudioTrack audioTrack = EchoCancel.createAudioTrack(sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        // A null track from EchoCancel is returned as is, with no play or speaker routing.
        if(audioTrack != null){
            audioTrack.play();
            EchoCancel.setplayertospeaker(context);
        }
        return audioTrack;
    }

    /**
     * 回调处理数据
     */
    public static synchronized void echo_capture(AudioTrack track, byte[] data, int size){
        // isspeak comes from a successful startspeak and isspeakok from initRecorder; without
        // both, the whole buffer is played with no analysis.
        if(isspeak && isspeakok){
            int now = 0;//目前已处理的帧数
            // At 8000 Hz each frame is 160 bytes, so size 400 gives two frames and an 80-byte tail
            // written after the loop.
            while(size >= (cursample / 8000) * 160){//只要回放数据一次超过10ms就进行判断,10ms是传送音频信号的最小单位
                // For rates that are multiples of 8000 the offset equals now times the frame
                // length, e.g. frame 2 at 16000 Hz starts at byte 640.
                int vadflag = EchoCancel.vad(Arrays.copyOfRange(data, (cursample * now / 8000) * 160, (cursample * now / 8000) * 160 + (cursample / 8000 * 160)), cursample / 8000 * 160);
                if(vadflag == 1){//如果有人说话
                    // EchoCancel.capture gets its own copy, and the track still plays from the
                    // original array.
                    byte[] buf = new byte[(cursample / 8000) * 160];
                    System.arraycopy(data, (cursample * now / 8000) * 160, buf, 0, (cursample / 8000) * 160);
                    int ret = EchoCancel.capture(buf, (cursample / 8000) * 160);
                    //回放数据
                    track.write(data, (cursample * now / 8000) * 160, (cursample / 8000) * 160);
                    // Only a voiced frame turns listening on, so echo_process copies recordings
                    // through unchanged until speech has been played.
                    islisten = true;//开启监听
                    echoframe++;
                    Log.i("echoCancel", "capture ret:" + ret + "--echoframe:" + echoframe);
                }else{//无人说话，直接回放
                    track.write(data, (cursample * now / 8000) * 160, (cursample / 8000) * 160);
                }
                now++;
                size -= (cursample / 8000) * 160;
            }
            if(size > 0){//不足一帧的剩余数据直接回放
                track.write(data, (cursample * now / 8000) * 160, size);
            }
        }else{
            //没有在说话直接回放数据
            track.write(data, 0, size);
        }
    }

    /**
     * 停止播放器监听
     */
    public static void stoplisten(AudioTrack track){//监听结束
        // After this, echo_process copies data through, and the released track can't be used
        // again.
        islisten = false;
        if(track != null){
            track.stop();
            track.release();//释放资源
        }
    }

    /**
     * 初始化回声处理器
     */
    public static void startspeak(Context context, int sample){
        int ret = EchoCancel.init(context, apikey, null, sample);//将采样率传入sdk
        // On a non-zero result nothing changes, so isspeak stays false and echo_capture keeps
        // playing data straight through.
        if(ret == 0){
            cursample = sample;
            isspeak = true;//开始说话标志
            echoframe = 0;//初始化已处理帧数
            EchoCancel.setConfig(1);
            EchoCancel.enableAgc(1);//打开agc
        }else{
            Log.e("echoCancel", "EchoCancel init fail:" + ret);
        }
    }
    /**
     * 打开speak的声音回调
     */
    public static AudioRecord initRecorder(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat){
        AudioRecord audioRecord = EchoCancel.createAudioRecorder(audioSource, sampleRateInHz, channelConfig, audioFormat);
        if(audioRecord != null){
            audioRecord.startRecording();
        }
        // Set even when createAudioRecorder returned null.
        isspeakok = true;//speak初始化完成，可以进行数据处理
        return audioRecord;
    }

    /**
     * 回声处理
     */
    public static synchronized void echo_process(byte[] buffer,int bytesReads, byte[] out){//录音获取数据进行处理
        // Each processed frame is twice a capture frame: 320 bytes at 8000 Hz, 640 at 16000.
        int echoNeedRead = (cursample / 8000) * 320;//回声处理需要的传入的每次处理的最大字节数
        byte[] buf = new byte[echoNeedRead];//开辟空间用于传递给回声处理器
        int now = 0;//目前共处理的帧数
        if(islisten){
            Log.d("ICareEchoUtils","进行处理");
            while(bytesReads >= echoNeedRead){//剩余数据不足一帧时不处理
                // Cancellation runs only when at least two captured frames are pending, which
                // together match one process frame, and it uses both up. Otherwise the frame gets
                // only noise suppression through ns.
                if(echoframe > 1){
                    int ret = EchoCancel.process(Arrays.copyOfRange(buffer, now * echoNeedRead, now * echoNeedRead + echoNeedRead), echoNeedRead, buf);
                    echoframe -= 2;
                    Log.i("echoCancel", "process ret:" + ret + "--echoframe:" + echoframe);
                    System.arraycopy(buf, 0, out, now * echoNeedRead, echoNeedRead);
                }else{
                    EchoCancel.ns(Arrays.copyOfRange(buffer, now * echoNeedRead, now * echoNeedRead + echoNeedRead), echoNeedRead, buf, 1);
                    System.arraycopy(buf, 0, out, now * echoNeedRead, echoNeedRead);
                    Log.i("echoCancel", "no process--echoframe:" + echoframe);
                }
                now++;
                bytesReads -= echoNeedRead;
            }
            // With 700 bytes at 8000 Hz, two frames are processed and the last 60 bytes are copied
            // as they are.
            System.arraycopy(buffer, now * echoNeedRead, out, now * echoNeedRead, bytesReads);//不足一帧的剩余数据原样返回
        }else{
            //未监听直接原样返回
            System.arraycopy(buffer, 0, out, 0, out.length);
            Log.d("ICareEchoUtils","原样返回");
        }
    }

    /**
     * 停止说话
     */
    public static synchronized void stopspeak(AudioRecord recorder){
        // Once this returns, capture and process fall back to pass-through. recorder must not be
        // null.
        isspeak = false;//停止说话标志
        islisten = false;//结束监听标志
        recorder.stop();
        recorder.release();
        EchoCancel.clearRecorder();
        EchoCancel.destroy();
    }

}

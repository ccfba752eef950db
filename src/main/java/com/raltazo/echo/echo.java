/*
 * An instance-based version of the same echo pipeline. echo_capture plays incoming audio and gives
 * voiced 10 ms frames to EchoCancel.capture, and echo_process writes recorded frames into out
 * through EchoCancel.process or EchoCancel.ns. Each object keeps its own flags, counter and rate,
 * and its synchronized methods lock on that object. Unlike ICareEchoUtils, startspeak makes no
 * enableAgc call and there is no resetAudioMode.
 */
package com.raltazo.echo;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class echo {

    private volatile boolean islisten = false;//是否正在监听
    private volatile boolean isspeak = false;//是否正在说话
    private volatile boolean isspeakok = false;//录音是否初始化完成
    private String apikey = "YOUR_API_KEY";
    /**
     * Rises by one per voiced capture frame and falls by two per cancelled process frame.
     */
    private int echoframe;//当前已录音的帧数
    /**
     * Starts at 0, so frame lengths are 0 until startspeak succeeds. The isspeak and islisten
     * checks keep both loops from running before then.
     */
    private int cursample = 0;//当前采样率

    public void setAudioMode(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public AudioTrack initAudioTrack(Context context, int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes){
        AudioTrack audioTrack = EchoCancel.createAudioTrack(sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        // A null track is returned unchanged, without play or speaker routing.
        if(audioTrack != null){
            audioTrack.play();
            EchoCancel.setplayertospeaker(context);
        }
        return audioTrack;
    }

    public synchronized void echo_capture(AudioTrack track, byte[] data, int size){
        // Both flags are needed. Otherwise the whole buffer is played with no voice detection.
        if(isspeak && isspeakok){
            int now = 0;//目前已处理的帧数
            // At 16000 Hz frames are 320 bytes, so a 1000-byte buffer yields three analysed frames
            // and a 40-byte tail played after the loop.
            while(size >= (cursample / 8000) * 160){//只要回放数据一次超过10ms就进行判断,10ms是传送音频信号的最小单位
                int vadflag = EchoCancel.vad(Arrays.copyOfRange(data, (cursample * now / 8000) * 160, (cursample * now / 8000) * 160 + (cursample / 8000 * 160)), cursample / 8000 * 160);
                if(vadflag == 1){//如果有人说话
                    // The capture call gets a copy, while the track plays from data itself.
                    byte[] buf = new byte[(cursample / 8000) * 160];
                    System.arraycopy(data, (cursample * now / 8000) * 160, buf, 0, (cursample / 8000) * 160);
                    int ret = EchoCancel.capture(buf, (cursample / 8000) * 160);
                    //回放数据
                    track.write(data, (cursample * now / 8000) * 160, (cursample / 8000) * 160);
                    // The first voiced frame turns on processing in echo_process.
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

    public void stoplisten(AudioTrack track){//监听结束
        // The released track can't be reused, and echo_process stops processing until speech is
        // captured again.
        islisten = false;
        if(track != null){
            track.stop();
            track.release();//释放资源
        }
    }

    public void startspeak(Context context, int sample){
        int ret = EchoCancel.init(context, apikey, null, sample);//将采样率传入sdk
        // On failure cursample stays as it was and isspeak stays false, so capture keeps passing
        // data straight through.
        if(ret == 0){
            cursample = sample;
            isspeak = true;//开始说话标志
            echoframe = 0;//初始化已处理帧数
            EchoCancel.setConfig(1);
        }else{
            Log.e("echoCancel", "EchoCancel init fail:" + ret);
        }
    }

    public AudioRecord initRecorder(int audioSource, int sampleRateInHz, int channelConfig, int audioFormat){
        AudioRecord audioRecord = EchoCancel.createAudioRecorder(audioSource, sampleRateInHz, channelConfig, audioFormat);
        if(audioRecord != null){
            audioRecord.startRecording();
        }
        // Set whether or not the recorder could be created.
        isspeakok = true;//speak初始化完成，可以进行数据处理
        return audioRecord;
    }

    public synchronized void echo_process(byte[] buffer,int bytesReads, byte[] out){//录音获取数据进行处理
        // Twice the capture frame: 320 bytes at 8000 Hz, matching two captured 160-byte frames.
        int echoNeedRead = (cursample / 8000) * 320;//回声处理需要的传入的每次处理的最大字节数
        byte[] buf = new byte[echoNeedRead];//开辟空间用于传递给回声处理器
        int now = 0;//目前共处理的帧数
        if(islisten){
            while(bytesReads >= echoNeedRead){//剩余数据不足一帧时不处理
                // At least two pending captured frames are needed to cancel one recorded frame.
                // Otherwise only noise suppression through ns is applied.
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
        }
    }

    public synchronized void stopspeak(AudioRecord recorder){
        // Both flags drop first, so later capture calls play straight through. recorder must not
        // be null.
        isspeak = false;//停止说话标志
        islisten = false;//结束监听标志
        recorder.stop();
        recorder.release();
        EchoCancel.clearRecorder();
        EchoCancel.destroy();
    }

}

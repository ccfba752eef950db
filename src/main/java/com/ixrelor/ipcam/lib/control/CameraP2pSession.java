/*
 * Drives one peer-to-peer camera session over the IOTC and AV libraries: it connects to a device
 * ID, pulls live or playback video into a shared frame pool, plays and records two-way audio with
 * echo cancellation, and can write the stream to an MP4 file. The constructor starts a
 * command-sender thread and a control-reader thread that keep running from then on, and each
 * streaming feature starts its own worker thread. The workers coordinate only through plain fields
 * such as sessionId, avIndex, the streaming flags and the echo counters, so every loop re-reads
 * those fields on each pass. Results and incoming control messages reach the UI as Message objects
 * posted to the handler.
 */
package com.ixrelor.ipcam.lib.control;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.encoder.util.EncADPCM;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.google.common.primitives.Bytes;
import com.raltazo.echo.EchoCancel;
import com.lib.icare.mp4.Mp4Frame;
import com.lib.icare.mp4.MP4Util;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Keeps two AV client indexes: avIndex for the live channel, used for commands, live video and
 * live audio, and playbackAvIndex for a second channel used by playback video and playback audio.
 */
public class CameraP2pSession extends Base_P2P_Api {

    private final int channelIndex = 0;
    /**
     * Output slot for avClientStart2, which writes the service type here, so it is held in a
     * one-element array.
     */
    private int[] serviceType;
    private Thread mp4Thread;
    private boolean videoStreaming;
    private Thread videoThread;
    private Thread audioThread;
    private boolean audioStreaming;
    private String password = "";
    private int sessionId = -1;
    private int connectSessionId = -1;
    /**
     * Channel passed to avClientStart2 for the live connection; it starts at channelIndex, which
     * is 0.
     */
    public int avChannel = channelIndex;
    /**
     * Negative while no live AV channel is open; the reader thread, sendCommand and the video loop
     * all check it before touching the channel.
     */
    private int avIndex = -1;
    private boolean speaking;
    /**
     * Written by the control-reader thread from message 811 and read by the microphone thread to
     * choose how captured audio is encoded.
     */
    private int audioCodec = 0;
    /**
     * Last codec id seen in received audio frames, updated by both the playback and the live audio
     * loops.
     */
    private int audioCodecId = -1;

    private Thread recordThread;
    /**
     * IOTC channel taken for talk-back in setSpeaking; -1 when talk-back is not set up.
     */
    private int speakChannel = -1;

    /**
     * Shared by every instance, so the libraries are set up at most once until deInitSdk clears
     * the flag.
     */
    private static boolean sdkInitialized = false;
    private RealLiveInfoInterface liveInfoListener;
    /**
     * Frames waiting for the MP4 writer thread; offer drops a frame when all 300 slots are full,
     * so recording loses frames instead of blocking the video or audio loop.
     */
    protected ArrayBlockingQueue<Mp4Frame> mp4Queue = new ArrayBlockingQueue<Mp4Frame>(300);

    /**
     * Connection mode as last reported by IOTC_Session_Check; -1 until sessionCheck has run.
     */
    private int sessionMode = -1;

    /**
     * AV server index used to send microphone audio; it stays negative until the background
     * avServStart call in setSpeaking returns, and the record loop waits on it.
     */
    private int speakAvIndex = -1;

    /**
     * Frames per second from the last StatsThread tick, used as the frame rate for MP4 video
     * encoding.
     */
    private int fps = 10;
    private StatsThread statsThread = null;
    private Thread subVideoThread;
    private boolean videoThreadRunning = false;
    private int playbackAvIndex = -1;
    /**
     * Frame number of the last received live frame, used only to log gaps in numbering.
     */
    private int lastFrameNo = -1;
    private int lostFrameCount = 0;
    private long lastIFrameTime = 0;
    private long lastPFrameTime = 0;

    private boolean subVideoStreaming;
    private boolean subVideoRunning = false;
    private int subVideoIndex = -1;

    /**
     * True while the microphone loop runs; when set, the live audio loop runs voice detection and
     * feeds played audio to the echo canceller.
     */
    private boolean echoActive = false;
    private boolean echoPlaying = false;
    /**
     * Count of voiced 160-byte speaker blocks handed to EchoCancel.capture; the record loop takes
     * two per processed microphone block.
     */
    private int echoFrameCount = 0;

    EchoCancel echoCanceller = null;

    /**
     * mp4ThreadRunning keeps the writer thread alive, mp4Recording is true while the encoder is
     * open and frames are queued, and mp4StartRequested is what the caller asks for.
     */
    private boolean mp4ThreadRunning = false;
    private boolean mp4Recording = false;
    private boolean mp4StartRequested = false;
    private String mp4FilePath = "";

    public void setLiveInfoListener(RealLiveInfoInterface listener) {
        this.liveInfoListener = listener;
    }

    public int getConnectionMode() {
        return this.sessionMode;
    }

    /**
     * Runs the library set-up only on the first call; later calls return 0 without touching the
     * libraries.
     */
    public static int initSdk() {
        int res = 0;
        if (!sdkInitialized) {
            sdkInitialized = true;
            // The seed is reduced to the range 10000–19999: a seed of 123456 gives 123456 % 10000
            // = 3456, plus 10000 is 13456.
            res = IOTCAPIs.IOTC_Initialize2((int) (createSessionSeed() % 10000L + 10000L));
            AVAPIs.avInitialize(32);
        }
        return res;
    }

    /**
     * Clears the flag first so the next initSdk call initializes again, then returns the library's
     * result.
     */
    public static int deInitSdk() {
        sdkInitialized = false;
        return IOTCAPIs.IOTC_DeInitialize();
    }

    /**
     * Adds the current second of the minute times 1000 to the epoch time in whole seconds, so two
     * calls a second apart almost always give different seeds.
     */
    private static long createSessionSeed() {
        Calendar instance = Calendar.getInstance();
        int second = instance.get(Calendar.SECOND);
        return (second * 1000) + (instance.getTimeInMillis() / 1000);
    }

    /**
     * The session starts with no channel and no worker threads; nothing connects until connect is
     * called.
     */
    public CameraP2pSession(String did, Handler handler) {
        super(did, handler);
        this.serviceType = new int[]{-1};
        this.videoStreaming = false;
        this.subVideoStreaming = false;
        this.videoThread = null;
        this.subVideoThread = null;
        this.mp4Thread = null;
        this.audioStreaming = false;
        this.audioThread = null;
        this.speaking = false;
        this.recordThread = null;

        // Makes sure the libraries are ready before the version query below.
        initSdk();
        int[] avVar = new int[]{1};
        IOTCAPIs.IOTC_Get_Version(avVar);
        // Prints the version integer as four dotted bytes using the same formatting as an address.
        Log.i("MMMMB", "avVar - " + avVar[0] + "-------" + formatIpAddress(avVar[0]));

        // Takes queued commands from cmdQueue one at a time, sends each through sendCommand and
        // reports the result to the handler as an Action_CmdOut message. The loop has no exit
        // condition, and any exception only skips that command.
        cmdThread = new Thread() {
            @Override
            public void run() {
                CMD_Head head;
                while (true) {
                    try {
                        // take blocks until a command is queued, so this thread uses no CPU while
                        // idle.
                        head = cmdQueue.take();
                        boolean status = sendCommand(head);

                        if (CameraP2pSession.this.handler != null) {
                            P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(IpCamManager.Action_CmdOut, base_did, 0, head.cmdtype, status, null, null);
                            Message message = new Message();
                            message.what = p2p_Action_Response.action_Type;
                            message.obj = p2p_Action_Response;
                            CameraP2pSession.this.handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        cmdThread.start();

        // Polls the live AV channel for incoming control messages every 150 ms once a session and
        // channel exist, and forwards each one to the handler as an Action_CmdIn message. Before
        // connect succeeds it only sleeps.
        readThread = new Thread() {
            @Override
            public void run()
            {
                int[] iotcmdType = new int[1];
                int receiveLength = 0;
                byte[] mByteBuffer = new byte[1024];
                while (true) {
                    try {
                        if ((sessionId >= 0 && avIndex >= 0))
                        {
                            // Both buffers are cleared before each read so leftovers from a longer
                            // earlier message cannot show up in this one.
                            Arrays.fill(iotcmdType, 0);
                            Arrays.fill(mByteBuffer, (byte) 0);
                            // A timeout of 0 makes the call return at once; a negative length
                            // means nothing was read and the loop just sleeps again.
                            receiveLength = AVAPIs.avRecvIOCtrl(avIndex, iotcmdType, mByteBuffer, mByteBuffer.length, 0);

                            if (receiveLength >= 0)
                            {
                                // Copies only the received bytes so the posted message carries
                                // exactly receiveLength bytes, not the whole 1024-byte buffer.
                                byte[] resvBuf = new byte[receiveLength];
                                System.arraycopy(mByteBuffer, 0, resvBuf, 0, receiveLength);
                                // 811: audio output format response, the codec id sits at offset 4
                                if (iotcmdType[0] == 811)
                                {
                                    Packet.byteArrayToInt_Little(resvBuf, 0);
                                    // Reads a little-endian int at offset 4: bytes 8A 03 00 00
                                    // there give 0x038A, which is 906.
                                    int audioCodec = Packet.byteArrayToInt_Little(resvBuf, 4);
                                    CameraP2pSession.this.audioCodec = audioCodec;
                                }
                                if (CameraP2pSession.this.handler != null)
                                {
                                    Ret_Cmd ret_Cmd = new Ret_Cmd(iotcmdType, resvBuf);
                                    P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(IpCamManager.Action_CmdIn, base_did, 0, 0, false, ret_Cmd, null);
                                    Message message = new Message();
                                    message.what = p2p_Action_Response.action_Type;
                                    message.obj = p2p_Action_Response;
                                    CameraP2pSession.this.handler.sendMessage(message);
                                }
                            }
                        }
                        sleep(150);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        readThread.start();

    }

    private String formatIpAddress(long addr) {
        return String.format("%d.%d.%d.%d", addr >> 24 & 255,
                addr >> 16 & 255, addr >> 8 & 255, addr & 255);
    }

    /**
     * Each call picks up where the last one stopped: it opens an IOTC session if there is none,
     * then an AV channel if there is none, and returns DEV_CONNECTED, DEV_WRONGPWD or
     * DEV_DISCONNECT, storing the same value in connectStatus.
     */
    @Override
    public int connect(String pw, final int channel) {
        this.password = pw;
        if (this.sessionId < 0) {
            initSdk();
            // A fresh session id is needed for the parallel connect call; if none is available,
            // the method reports disconnected without trying to connect.
            this.connectSessionId = IOTCAPIs.IOTC_Get_SessionID();
            if (this.connectSessionId < 0) {
                this.connectStatus = IpCamManager.DEV_DISCONNECT;
                return this.connectStatus;
            }
            this.sessionId = IOTCAPIs.IOTC_Connect_ByUID_Parallel(this.base_did, this.connectSessionId);
            Log.i("MMMMB", "m_sid = " + sessionId);
        }
        // For the result -64 the method also calls IOTC_WakeUp_WakeDevice, and the checks below
        // then see a negative session and report disconnected.
        if (this.sessionId == -64) {
            IOTCAPIs.IOTC_WakeUp_WakeDevice(this.base_did);
        }
        int[] nAvResend;
        if (this.sessionId >= 0 && this.avIndex < 0) {
            nAvResend = new int[1];

            Log.i("MMMMB", "m_service = " + serviceType[0] + "---nAvResend = " + nAvResend + "----m_AVChannel = " + this.avChannel);
            // Logs in as "admin" with the stored password and a timeout argument of 30; the
            // service type is written back into serviceType.
            this.avIndex = AVAPIs.avClientStart2(this.sessionId, "admin", this.password, 30, serviceType, this.avChannel, nAvResend);
            // For these failure codes the whole session is torn down here, so the next connect
            // call starts again from a new session rather than reusing this one.
            if (this.avIndex == -20015 || this.avIndex == -20016 || this.avIndex == -23 || this.avIndex == -22 || this.avIndex == -20011 || this.avIndex == -20002) {
                AVAPIs.avClientExit(this.sessionId, 0);
                IOTCAPIs.IOTC_Session_Close(this.sessionId);
                this.sessionId = -1;
                IOTCAPIs.IOTC_Connect_Stop_BySID(this.connectSessionId);
                this.connectSessionId = -1;
            }
        }

        if (this.sessionId < 0 || this.avIndex < 0) {
            // A wrong password leaves the session as it is and only reports DEV_WRONGPWD; any
            // other failure resets the session id and stops the pending connect.
            if (this.avIndex == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {
                this.connectStatus = IpCamManager.DEV_WRONGPWD;
            } else {
                this.connectStatus = IpCamManager.DEV_DISCONNECT;
                this.sessionId = -1;
                IOTCAPIs.IOTC_Connect_Stop_BySID(this.connectSessionId);
                this.connectSessionId = -1;
            }
        } else {
            // Clears any video left in the library's buffer so the first frames read after
            // connecting are current.
            AVAPIs.avClientCleanVideoBuf(this.avIndex);
            this.connectStatus = IpCamManager.DEV_CONNECTED;
        }
        return this.connectStatus;
    }


    /**
     * Opens a second AV channel on playBackChannel for playback and feeds its frames through the
     * sub-video thread. Passing live false, or calling with no session or a negative channel,
     * stops and exits that channel and resets playbackAvIndex to -1.
     */
    @Override
    public void startReadPlaybackVideo(boolean live,  int playBackChannel) {
        super.startReadPlaybackVideo(live,playBackChannel);
        // Shares videoStreaming with the live path, so stopping either one also ends the playback
        // control reader started below.
        this.videoStreaming = live;
        if (this.videoStreaming) {
            if ((this.sessionId >= 0 && playBackChannel >= 0)) {
                int[] nAvResend = {0};
                this.playbackAvIndex = AVAPIs.avClientStart2(this.sessionId, "admin", this.password, 30, this.serviceType, playBackChannel, nAvResend);

                // Points the sub-video thread at the new channel; the thread is only created if it
                // is not already running.
                startSubVideo(true,this.playbackAvIndex);

                // Polls control messages on the playback channel every 500 ms and posts each to
                // the handler as Action_CmdIn, the same way the live reader does.
                new Thread() {
                    @Override
                    public void run() {
                        int[] myCmdNo = new int[1];
                        int receiveLength = 0;
                        byte[] mByteBuffer = new byte[1024];
                        while (videoStreaming) {
                            try {
                                if ((sessionId >= 0 && playbackAvIndex >= 0)) {
                                    Arrays.fill(myCmdNo, 0);
                                    Arrays.fill(mByteBuffer, (byte) 0);
                                    receiveLength = AVAPIs.avRecvIOCtrl(playbackAvIndex, myCmdNo, mByteBuffer, mByteBuffer.length, 0);
                                    if (receiveLength >= 0) {
                                        byte[] realbuffer = new byte[receiveLength];
                                        System.arraycopy(mByteBuffer, 0, realbuffer, 0, receiveLength);
                                        if (handler != null) {
                                            Ret_Cmd ret_Cmd = new Ret_Cmd(myCmdNo, realbuffer);
                                            P2p_Action_Response p2p_Action_Response = new P2p_Action_Response(IpCamManager.Action_CmdIn, base_did, 0, 0, false, ret_Cmd, null);
                                            Message message = new Message();
                                            message.what = p2p_Action_Response.action_Type;
                                            message.obj = p2p_Action_Response;
                                            handler.sendMessage(message);
                                        }
                                    }
                                }
                                sleep(500);
                                continue;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
            else
            {
                startSubVideo(false,this.playbackAvIndex);
                AVAPIs.avClientStop(this.playbackAvIndex);
                AVAPIs.avClientExit(this.sessionId, this.playbackAvIndex);
                this.playbackAvIndex = -1;
            }
        }
        else
        {
            startSubVideo(false,this.playbackAvIndex);
            AVAPIs.avClientStop(this.playbackAvIndex);
            AVAPIs.avClientExit(this.sessionId, this.playbackAvIndex);
            this.playbackAvIndex = -1;
        }
    }

    /**
     * Queries the session state and records its mode; a negative state closes everything through
     * disConnect, so connectStatus then reads DEV_DISCONNECT.
     */
    @Override
    public int sessionCheck() {
        St_SInfo sInfo = new St_SInfo();
        int sessionstate = IOTCAPIs.IOTC_Session_Check(this.sessionId, sInfo);
        this.sessionMode = sInfo.Mode;

        if (sessionstate >= 0) {
            this.connectStatus = IpCamManager.DEV_CONNECTED;
        } else {
            disConnect();
        }
        return this.connectStatus;
    }

    /**
     * Releases in reverse order of connect: first the AV channel, then the session, or the pending
     * connect if no session was made. connectStatus is always DEV_DISCONNECT afterwards.
     */
    @Override
    public void disConnect() {
        if (this.avIndex >= 0) {
            AVAPIs.avClientStop(this.avIndex);
            this.avIndex = -1;
        }
        else
        {
            AVAPIs.avClientExit(this.sessionId, 0);
        }
        if (this.sessionId >= 0) {
            IOTCAPIs.IOTC_Session_Close(this.sessionId);
            this.sessionId = -1;
        } else {
            IOTCAPIs.IOTC_Connect_Stop_BySID(this.connectSessionId);
            this.connectSessionId = -1;
        }
        this.connectStatus = IpCamManager.DEV_DISCONNECT;
    }



    /**
     * synchronized, so the command thread and direct callers such as startReadVideo and
     * setSpeaking never send on the channel at the same time. Returns true only when a session and
     * channel exist and avSendIOCtrl returned zero or more; without a channel nothing is sent and
     * the result is false.
     */
    private synchronized boolean sendCommand(CMD_Head cmd_Head) {
        int send_length = -1;
        boolean isSessionSuccess = false;
        boolean status = false;
        if (this.sessionId >= 0 && this.avIndex >=0 ) {
            send_length = AVAPIs.avSendIOCtrl(this.avIndex, cmd_Head.cmdparam, cmd_Head.cmdbuf, cmd_Head.cmdbuf.length);
            isSessionSuccess = true;
        }
        if (send_length >= 0) {
            status = isSessionSuccess;
        }
        return status;
    }

    /**
     * Starting sets up 30 frame buffers, sends the stream-start command on the live channel and
     * starts one receive thread; stopping clears videoThreadRunning, so that thread ends on its
     * next pass, and asks StatsThread to stop.
     */
    @Override
    public void startReadVideo(boolean live, Handler handler, byte encodeType, byte resolution) {
        super.startReadVideo(live, handler, encodeType, resolution);
        this.videoStreaming = live;
        if (this.videoStreaming) {
            // The frame pool is shared with startSubVideo, which allocates it the same way.
            frameQueue.allocate(30, this.frameBufferSize);
            CMD_Head cmd_Head = new CMD_Head(this.base_did, 1001, 511, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(0));
            sendCommand(cmd_Head);

            // Each start waits again for an I-frame, so decoding never begins on a P-frame that
            // depends on an earlier frame.
            this.isIFrame_RealLive = false;
            lastFrameNo = -1;
            lostFrameCount = 0;
            lastIFrameTime = -1;
            lastPFrameTime = -1;
        }
        else
        {
            this.videoThreadRunning = false;
            lostFrameCount = 0;
            lastIFrameTime = -1;
            lastPFrameTime = -1;

            if(statsThread!=null){
               try {
                   statsThread.requestStop();
               }
               catch (Exception e){
                e.printStackTrace();
               }
            }
        }
        // A second start while the thread is still running returns here, so one live receive
        // thread at most is started this way.
        if (!this.videoStreaming || this.videoThreadRunning) {
            return;
        }
        this.videoThreadRunning = true;
        this.videoThread = new Thread() {
            @Override
            public void run() {
                int outBufSize[] = new int[1];
                int outFrameSize[] = new int[1];
                byte[] frameInfoCache = new byte[24];
                int outFrameInfoSize[] = new int[1];
                int frmNo[] = new int[1];

                // Comparing with videoThread lets an older thread exit once a newer one has
                // replaced it.
                while (videoThreadRunning && videoThread == this) {
                        // Takes a free buffer from the shared pool; each buffer must then either
                        // go to pendingFrames or go back through unLockFrame.
                        FrameBuffer decodeBuffer = getlockFrame();
                        if (decodeBuffer != null) {
                            // result is the frame size in bytes, or a negative code when no frame
                            // was ready; frmNo receives the device frame number.
                            int result = AVAPIs.avRecvFrameData2(avIndex, decodeBuffer.buffer , decodeBuffer.buffer.length , outBufSize, outFrameSize, frameInfoCache, frameInfoCache.length, outFrameInfoSize, frmNo);
                            if (result >= 0) {
                                lostFrameCount = 0;
                                decodeBuffer.header.parse(frameInfoCache,result);
                                // Frame numbers that do not follow the last one are only logged
                                // and used as the new base, so a gap never drops the frame.
                                if(frmNo[0]!=(lastFrameNo+1)) {
                                    Log.i("test_new_decode2", "lastframeNO = " + lastFrameNo +" pFrmNo:"+ frmNo[0]);
                                    lastFrameNo = frmNo[0];
                                }
                                else
                                    lastFrameNo++;

                                if(!isIFrame_RealLive) {
                                    // Only frameType 1 ends the wait, and its timestamp becomes
                                    // the base for both I- and P-frame times.
                                    if (decodeBuffer.header.frameType == 1){
                                        isIFrame_RealLive = true;
                                        lastIFrameTime = decodeBuffer.header.timestamp;
                                        lastPFrameTime = lastIFrameTime;
                                    }
                                    else
                                    {
                                        unLockFrame(decodeBuffer);
                                        Log.i("test_new_decode", "11111 hhhhhh----22222:"+ decodeBuffer.buffer[4]+(decodeBuffer.header.flags)+" time:"+lastIFrameTime);
                                    }
                                }

                                if(isIFrame_RealLive)
                                {
                                    Log.i("test_new_decode2", "正常网络:last I帧time:"+lastIFrameTime+"last P帧time:"+lastPFrameTime+"当前帧time:"+decodeBuffer.header.timestamp);
                                    // The frame number is reset to 0 and length is set to the
                                    // received size before the buffer is queued for decoding.
                                    decodeBuffer.frameNo = 0;
                                    decodeBuffer.length = result;
                                    pendingFrames.offer(decodeBuffer);

                                    if(mp4Recording){
                                        // The MP4 writer gets its own copy, because the pool
                                        // buffer goes back to the pool once it has been decoded.
                                        Mp4Frame mp4Frame = new Mp4Frame();
                                        byte[] data = new byte[result];
                                        System.arraycopy(decodeBuffer.buffer,0,data,0,result);
                                        mp4Frame.data = data;
                                        // 0 marks a video frame
                                        mp4Frame.type = 0;
                                        mp4Queue.offer(mp4Frame);
                                    }

                                    // The stats thread is started lazily by the first frame after
                                    // a stop, so the frame rate only counts frames that were
                                    // really delivered.
                                    if(statsThread==null||!statsThread.isAlive()) {
                                        statsThread = new StatsThread();
                                        statsThread.start();
                                    }
                                    statsThread.frameCount++;
                                    statsThread.byteCount+=result;
                                    statsThread.onlineCount = decodeBuffer.header.onlineCount;
                                }
                                else
                                {
                                    unLockFrame(decodeBuffer);
                                }
                            }
                            else
                            {
                                // A failed receive returns the buffer and waits 20 ms, so an idle
                                // stream does not keep the CPU busy.
                                unLockFrame(decodeBuffer);
                                lostFrameCount++;
                                {
                                    try {
                                        sleep(20);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        else
                        {
                            // With no free buffer left, the queued frames are dropped so the pool
                            // can be used again.
                            clearFrameQueue();
                        }
                }
            }
        };
        this.videoThread.start();
    }

    /**
     * Points the shared sub-video thread at AV index channelIndex and turns its reading on or off.
     * The thread is created only once and, while reading is off, it idles in 300 ms steps instead
     * of exiting, so later calls only change the index and the flag.
     */
    public void startSubVideo(boolean isSubVideoStream,int channelIndex) {

        this.subVideoStreaming  = isSubVideoStream;
        this.subVideoIndex = channelIndex;
        if(this.subVideoStreaming)
        {
            frameQueue.allocate(30, this.frameBufferSize);
        }
        if (this.subVideoRunning || (this.subVideoThread != null && this.subVideoThread.isAlive())) {
            return;
        }
        this.subVideoRunning = true;
        this.subVideoThread = new Thread() {
            @Override
            public void run() {
                int outBufSize[] = new int[1];
                int outFrameSize[] = new int[1];
                byte[] frameInfoCache = new byte[24];
                int outFrameInfoSize[] = new int[1];
                int frmNo[] = new int[1];
                byte[]spsbuf = new byte[20];
                byte[]ppsbuf = new byte[20];
                int newsps_len = 0;
                boolean isIframe = false;
                // The stream is held back until an SPS has been seen, either at the start of a
                // frame or stored earlier and prepended, so the decoder always has its parameters
                // first.
                while (subVideoRunning) {
                    if(!subVideoStreaming){
                        // Idle passes reset the SPS state, so after a restart the thread waits for
                        // a new SPS.
                        spsbuf = new byte[20];
                        ppsbuf = new byte[20];
                        newsps_len = 0;
                        isIframe = false;

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    FrameBuffer decodeBuffer = getlockFrame();
                    if (decodeBuffer != null) {
                        int result = AVAPIs.avRecvFrameData2(subVideoIndex, decodeBuffer.buffer, decodeBuffer.buffer.length, outBufSize, outFrameSize, frameInfoCache, frameInfoCache.length, outFrameInfoSize, frmNo);
                        if (result >= 0)
                        {
                            // hold back frames until an SPS (NAL type 7) has been seen
                            if(!isIframe) {
                                byte[] frameStart = new byte[50];
                                if(result>frameStart.length) {
                                    System.arraycopy(decodeBuffer.buffer, 0, frameStart, 0, frameStart.length);
                                    Arrays.toString(frameStart);

                                    // Byte 4 is the first byte after a 4-byte start code; its low
                                    // five bits are the NAL type, and type 7 is an SPS.
                                    if ((frameStart[4] & 0x1f) == 7) {
                                        isIframe = true;
                                    } else {
                                        Arrays.toString(spsbuf);
                                        Arrays.toString(ppsbuf);
                                        // spsbuf[4] can only have type 7 if a short SPS frame was
                                        // stored below; the size check keeps the joined frame
                                        // inside the pool buffer. Example: a stored 30-byte SPS
                                        // and a 5000-byte frame give 5030 bytes, which is queued
                                        // only if the buffer holds at least 5030.
                                        if ((spsbuf[4] & 0x1f) == 7 && result + newsps_len <= decodeBuffer.buffer.length) {
                                            // prepend the stored SPS to this frame
                                            byte[] frameCopy = new byte[result];
                                            byte[] newspsbuf = new byte[newsps_len + 0];

                                            System.arraycopy(spsbuf, 0, newspsbuf, 0, newsps_len);
                                            System.arraycopy(ppsbuf, 0, newspsbuf, newsps_len, 0);
                                            // The frame is copied aside first because the SPS is
                                            // written over the start of the same buffer.
                                            System.arraycopy(decodeBuffer.buffer, 0, frameCopy, 0, result);
                                            System.arraycopy(newspsbuf, 0, decodeBuffer.buffer, 0, newspsbuf.length);
                                            System.arraycopy(frameCopy, 0, decodeBuffer.buffer, newspsbuf.length, result);

                                            result = result + newspsbuf.length;
                                            isIframe = true;
                                        }
                                    }
                                }
                                else
                                {
                                    // Frames of 50 bytes or less are never queued while waiting; a
                                    // short one with NAL type 7 is stored as the SPS to prepend to
                                    // the next larger frame.
                                    byte[] frameBufferCach = new byte[result];
                                    System.arraycopy(decodeBuffer.buffer,0,frameBufferCach,0,frameBufferCach.length);
                                    Arrays.toString(frameBufferCach);

                                    if (result > 4 && (frameBufferCach[4] & 0x1f) == 7)
                                    {
                                        // The SPS store grows to fit, so a stored SPS is never cut
                                        // short.
                                        if (result > spsbuf.length) {
                                            spsbuf = new byte[result];
                                        }
                                        System.arraycopy(frameBufferCach, 0, spsbuf, 0, result);
                                        newsps_len = result;
                                    }
                                }
                            }

                            if(isIframe) {
                                decodeBuffer.length = result;
                                decodeBuffer.header.parse(frameInfoCache,result);
                                decodeBuffer.frameNo = 0;
                                pendingFrames.offer(decodeBuffer);
                            }
                            else
                            {
                                unLockFrame(decodeBuffer);
                            }
                        }
                        else
                        {
                            unLockFrame(decodeBuffer);
                            try {
                                sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        clearFrameQueue();
                    }
                }
            }
        };
        this.subVideoThread.start();
    }



    /**
     * Starts or stops playback audio from the playback channel; only codec id 138 is decoded and
     * played here. Stopping sends the stop command on a background thread, which then waits for
     * the audio thread to end before releasing the AudioTrack.
     */
    public void setPlaybackAudio(boolean streaming) {
        this.audioStreaming = streaming;
        if (!this.audioStreaming) {
            // Cleared so the next start sets up the AudioTrack again for whatever format arrives.
            this.base_InitAudio = false;


            new Thread() {
                @Override
                public void run() {
                    CMD_Head cmd_Head = new CMD_Head(base_did, 1003, 769, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(CameraP2pSession.this.playbackAvIndex));
                    sendCommand(cmd_Head);

                    try {
                        if (base_AudioTrack != null) {
                            Log.i("stop_test", "22222-------");
                            // Joining first makes sure the audio loop has stopped writing before
                            // the track is stopped and released.
                            audioThread.join();
                            base_AudioTrack.stop();
                            base_AudioTrack.release();
                            base_AudioTrack = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("stop_test", "22222-------bbbbbb = " + e.getLocalizedMessage());
                    }
                }
            }.start();

        } else if (this.audioStreaming) {
            // Drops buffered audio so playback resumes with current sound.
            AVAPIs.avClientCleanAudioBuf(this.playbackAvIndex);
        }

        // At most one audio thread runs at a time; if one is still alive, the start request only
        // sets the flag and the running thread carries on.
        if (this.audioStreaming && (this.audioThread == null || !this.audioThread.isAlive())) {

            audioThread = new Thread() {
                @Override
                public void run() {
                        CMD_Head cmd_Head = new CMD_Head(base_did, 1003, 768, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(CameraP2pSession.this.playbackAvIndex));
                        sendCommand(cmd_Head);
                        byte[] audioBuffer = new byte[1280];
                        byte[] frameInfo = new byte[24];
                        int[] avAChannel = new int[1];
                        byte[] mByte = new byte[1024];

                        boolean runAudioInit = true;
                        int audioCodecid;

                        int nReadBytes;
                        while (audioStreaming) {
                            // Reads from the playback channel; zero or a negative result means no
                            // data, and the loop waits 20 ms.
                            nReadBytes = AVAPIs.avRecvAudioData(playbackAvIndex, audioBuffer, audioBuffer.length, frameInfo, frameInfo.length, avAChannel);

                            if (nReadBytes <= 0) {
                                try {
                                    sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                byte[] data = new byte[nReadBytes];
                                System.arraycopy(audioBuffer, 0, data, 0, nReadBytes);
                                AVFrame avFrame = new AVFrame(avAChannel[0], (byte) 0, frameInfo, data, data.length);
                                audioCodecid = avFrame.getCodecId();
                                audioCodecId = audioCodecid;
                                // The track is set up once per thread and only for this set of
                                // codec ids; the frame flags give sample rate, stereo and bit
                                // depth. If set-up fails the thread returns and no audio plays.
                                if (runAudioInit && !base_InitAudio && (audioCodecid == 142 || audioCodecid == 141 || audioCodecid == 139 || audioCodecid == 140 || audioCodecid == 143 || audioCodecid == 138 || audioCodecid == 137)) {
                                    runAudioInit = false;
                                    int samplerate = AVFrame.getSamplerate(avFrame.getFlags());
                                    boolean needStereo = (avFrame.getFlags() & 2) == 2;
                                    boolean needBit = (avFrame.getFlags() & 1) > 0;
                                    if (!initAudioTrack(samplerate, needBit?1:0, needStereo?1:0, audioCodecid))
                                        return;
                                    }
                                if (audioCodecid == 138) {
                                    // A-law gives one 16-bit sample per input byte, so 160 bytes
                                    // read become 320 bytes of PCM.
                                    int decode_lenG711a = MP4Util.decodeG711A(mByte, nReadBytes * 2, audioBuffer, nReadBytes);
                                    base_AudioTrack.write(mByte, 0, decode_lenG711a);
                                }
                            }
                          }
                        }

            };
            this.audioThread.start();
         } else {
            this.audioStreaming = false;
        }


    }



    /**
     * Live counterpart of setPlaybackAudio on avIndex: it plays 8000 Hz mono 16-bit audio through
     * an echo-cancel-aware AudioTrack and, while the microphone is active, passes each voiced
     * speaker block to the echo canceller so it can be removed from the microphone signal.
     */
    public void setLiveAudio(boolean streaming) {
        this.audioStreaming = streaming;
        if (!this.audioStreaming) {
            this.base_InitAudio = false;

            new Thread() {
                @Override
                public void run() {
                    CMD_Head cmd_Head = new CMD_Head(base_did, 1003, 769, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(CameraP2pSession.this.avIndex));
                    sendCommand(cmd_Head);
                    if (base_AudioTrack != null) {
                        try {
                            audioThread.join();
                            base_AudioTrack.stop();
                            base_AudioTrack.release();
                            base_AudioTrack = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        } else if (this.audioStreaming) {
            // Set at once so the microphone loop starts echo handling without waiting for the
            // first decoded block.
            echoPlaying = true;
            AVAPIs.avClientCleanAudioBuf(this.avIndex);
        }

        if (this.audioStreaming && (this.audioThread == null || !this.audioThread.isAlive())) {

            audioThread = new Thread() {
                @Override
                public void run() {
                    CMD_Head cmd_Head = new CMD_Head(base_did, 1003, 768, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(CameraP2pSession.this.avIndex));
                    sendCommand(cmd_Head);
                    byte[] audioBuffer = new byte[1280];
                    byte[] frameInfo = new byte[24];
                    int[] avAChannel = new int[1];
                    byte[] mByte = new byte[1024];
                    // capturetime only counts voiced blocks for logging; mByteList collects raw
                    // bytes for codec 140 until a whole 320-byte block is there.
                    int capturetime = 0;
                    byte[] decodedPcm = null;
                    byte[] pcmbufxx = new byte[160];
                    List<Byte> mByteList = new ArrayList<Byte>();
                    boolean runAudioInit = true;
                    int samplerate = 0;
                    boolean needStereo = false;
                    boolean needBit = false;
                    int audioCodecid;
                    int nReadBytes;

                    while (audioStreaming) {
                        nReadBytes = AVAPIs.avRecvAudioData(avIndex, audioBuffer, audioBuffer.length, frameInfo, frameInfo.length, avAChannel);

                        if (nReadBytes <= 0) {
                            try {
                                sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            byte[] data = new byte[nReadBytes];
                            System.arraycopy(audioBuffer, 0, data, 0, nReadBytes);
                            AVFrame avFrame = new AVFrame(avAChannel[0], (byte) 0, frameInfo, data, data.length);
                            audioCodecid = avFrame.getCodecId();
                            audioCodecId = audioCodecid;
                            if (runAudioInit && !base_InitAudio && (audioCodecid == 142 || audioCodecid == 141 || audioCodecid == 139 || audioCodecid == 140 || audioCodecid == 143 || audioCodecid == 138 || audioCodecid == 137)) {
                                runAudioInit = false;
                                int ret;
                                samplerate = AVFrame.getSamplerate(avFrame.getFlags());
                                needStereo = (avFrame.getFlags() & 2) == 2;
                                needBit = (avFrame.getFlags() & 1) > 0;


                                // The track is fixed at 8000 Hz mono 16-bit whatever the frame
                                // flags say, because the echo canceller was set up for 8000 Hz in
                                // setSpeaking.
                                base_AudioTrack = EchoCancel.createAudioTrack(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 640);
                                Log.i("SYSEchoCancel", "base_AudioTrack:" + base_AudioTrack);

                                if (base_AudioTrack != null) {
                                    base_AudioTrack.play();
                                    EchoCancel.setplayertospeaker(mContext);
                                    ret = 0;
                                } else {
                                    ret = -1;
                                }
                                // If no track could be made, the loop ends and echoPlaying is
                                // cleared below.
                                if (ret < 0) {
                                    break;
                                }
                            }

                            if (audioCodecid == 138) {
                                int decode_lenG711a = MP4Util.decodeG711A(mByte, nReadBytes * 2, audioBuffer, nReadBytes);
                                decodedPcm = new byte[decode_lenG711a];
                                System.arraycopy(mByte, 0, decodedPcm, 0, decode_lenG711a);
                                // Only while the microphone loop runs: decoded PCM is cut into
                                // 160-byte blocks, 80 samples each. A 320-byte decode gives two
                                // blocks, and any tail under 160 bytes is not played.
                                if(echoActive) {
                                    // feed voiced 160-byte chunks to the echo canceller before playing them
                                    int capturebuflen = 160;
                                    int loopcount =  decode_lenG711a / capturebuflen;
                                    int ret = 0;
                                    for (int i = 0; i < loopcount; i++) {
                                        byte[] vadBlock = Arrays.copyOfRange(decodedPcm,i*capturebuflen,i*capturebuflen+capturebuflen);
                                        // Voice detection decides which blocks are worth using as
                                        // echo reference; all blocks are played either way.
                                        ret = EchoCancel.vad(vadBlock, capturebuflen);
                                        if ( ret == 1) {
                                            capturetime++;
                                            byte[] captureBlock = new byte[capturebuflen];
                                            System.arraycopy(decodedPcm, i*capturebuflen, captureBlock, 0, capturebuflen);
                                            // Each voiced block is given to the canceller before
                                            // it is played, and echoFrameCount rises so the
                                            // microphone loop knows reference data is waiting.
                                            EchoCancel.capture(captureBlock, capturebuflen);
                                            base_AudioTrack.write(decodedPcm, i*capturebuflen, capturebuflen);
                                            echoPlaying = true;
                                            echoFrameCount++;
                                            Log.i("nReadBytes", "echoframe：" + echoFrameCount + "--capturetime:--" + capturetime);
                                        } else {
                                            base_AudioTrack.write(decodedPcm, i*capturebuflen, capturebuflen);
                                        }
                                    }
                                }
                                else {
                                    base_AudioTrack.write(decodedPcm, 0, decode_lenG711a);
                                }

                                if(mp4Recording){
                                    Mp4Frame mp4Frame = new Mp4Frame();
                                    // The recording gets the decoded PCM, not the A-law bytes, so
                                    // the MP4 audio encoder receives plain samples.
                                    mp4Frame.data = decodedPcm;
                                    // 1 marks an audio frame
                                    mp4Frame.type = 1;
                                    mp4Queue.offer(mp4Frame);
                                }

                            }
                            else if (audioCodecid == 140) {

                                // Codec 140 bytes are used as PCM without decoding; they are
                                // buffered because received frames need not be a multiple of 320
                                // bytes.
                                mByteList.addAll(Bytes.asList(data));
                                int queuedBytes = mByteList.size();
                                // Plays whole 320-byte blocks only: with 500 bytes queued, one
                                // block is played and 180 bytes wait for the next frame.
                                while (queuedBytes >= 320) {
                                    List<Byte> pcmBlock = mByteList.subList(0, 320);
                                    decodedPcm = Bytes.toArray(pcmBlock);
                                    int i = 0;
                                    if (echoActive) {
                                        for (int left = decodedPcm.length; left >= 160; left -= 160) {
                                            byte[] vadBlock = Arrays.copyOfRange(decodedPcm, i * 160, i * 160 + 160);
                                            if (EchoCancel.vad(vadBlock, 160) == 1) {
                                                capturetime++;
                                                byte[] captureBlock = new byte[160];
                                                System.arraycopy(decodedPcm, i * 160, captureBlock, 0, 160);
                                                EchoCancel.capture(captureBlock, 160);
                                                base_AudioTrack.write(decodedPcm, i * 160, 160);
                                                echoPlaying = true;
                                                echoFrameCount++;
                                                Log.i("nReadBytes", "echoframe：" + echoFrameCount + "--capturetime:--" + capturetime);
                                            } else {
                                                base_AudioTrack.write(decodedPcm, i * 160, 160);
                                            }
                                            i++;
                                        }
                                    }
                                    else {
                                        base_AudioTrack.write(decodedPcm, 0, 320);
                                    }
                                    // Clearing the subList view removes those 320 bytes from
                                    // mByteList itself.
                                    pcmBlock.clear();
                                    queuedBytes = mByteList.size();
                                }
                            }
                        }

                    }

                    // Tells the microphone loop that no speaker audio is playing, so it sends raw
                    // microphone data.
                    echoPlaying = false;
                }

        };
            this.audioThread.start();
        } else {
            this.audioStreaming = false;
        }


    }
    /**
     * Talk-back: starting takes a free IOTC channel, tells the device about it, sets up the echo
     * canceller and opens an AV server on that channel, then a record thread sends microphone
     * audio in the device's codec. Stopping needs a valid session and speak channel; it closes the
     * server and sends the stop command with the channel number.
     */
    public void setSpeaking(boolean live)
    {
        this.speaking = live;

        if (!this.speaking)
        {
            if ((this.sessionId < 0 || this.speakChannel < 0))
            {
                Log.e("error","startSpeak invalidate param !");
                return;
            }
            CMD_Head cmd_Head = new CMD_Head(base_did, 1004, 849, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speakChannel));
            // The server is stopped before the stop command is sent, and both speak fields are
            // reset so a later start asks for a new channel.
            AVAPIs.avServStop(this.speakAvIndex);
            sendCommand(cmd_Head);
            this.speakChannel = -1;
            this.speakAvIndex = -1;
        }
        else if (this.speaking)
        {
            // The channel is taken before the command so the device is told which channel to
            // connect to.
            this.speakChannel = IOTCAPIs.IOTC_Session_Get_Free_Channel(this.sessionId);
            CMD_Head cmd_Head = new CMD_Head(base_did, 1004, 848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(speakChannel));
            sendCommand(cmd_Head);


            int ret = -1;
            String regkey = "YOUR_ECHO_CANCEL_REGISTRATION_KEY";
            // EchoCancel is set up for 8000 Hz to match the recorder and the live AudioTrack;
            // setConfig runs only if init returned 0.
            ret = EchoCancel.init(mContext, regkey, null, 8000);
            Log.i("IcareEchoCancel", " EchoCancel init ret = " + ret+"echoCancelType");
            if(ret==0) {

                EchoCancel.setConfig(1);

            }

            // avServStart runs on its own thread so the caller does not wait for it; the record
            // loop below waits until speakAvIndex is zero or more.
            new Thread() {
                @Override
                public void run() {
                    speakAvIndex = AVAPIs.avServStart(sessionId, null, null, 30, 0, speakChannel);
                    Log.i("avIndexForSendAudio","avIndexForSendAudio = "+speakAvIndex);
                }
            }.start();
        }

        // One record thread at most; a second start while it is alive only changes the flags set
        // above.
        if (this.speaking && (this.recordThread == null || !this.recordThread.isAlive())) {
            recordThread = new Thread() {
                @Override
                public void run() {
                    boolean isNeedToCodec = false;
                    int bufferSizeInBytes = 0;

                    // The recorder is only made for codecs 137 to 140, all at 8000 Hz mono 16-bit;
                    // for 139 the ADPCM encoder is also reset. For any other codec recordInstance
                    // stays null and the loop ends once the server is ready.
                    if (audioCodec == 139) {
                        isNeedToCodec = true;
                        EncADPCM.ResetEncoder();
                        bufferSizeInBytes = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    }  else if (audioCodec == 138) {
                        isNeedToCodec = true;
                        bufferSizeInBytes = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    }else if (audioCodec == 137) {
                        isNeedToCodec = true;
                        bufferSizeInBytes = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    }
                    else if (audioCodec == 140) {
                        isNeedToCodec = true;
                        bufferSizeInBytes = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    }
                    AudioRecord recordInstance = null;
                    if (isNeedToCodec) {
                        recordInstance = EchoCancel.createAudioRecorder(8000 , AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
                        if (recordInstance != null) {
                            recordInstance.startRecording();
                        }
                    }

                    // 320 bytes are 160 16-bit samples, 20 ms at 8000 Hz, which is the block size
                    // the echo canceller is called with.
                    byte[] data = new byte[320];
                    byte[] encode_data = new byte[1024];
                    int processtime = 0;
                    int nReadBytes;

                    while (speaking) {
                        if (speakAvIndex < 0) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                            continue;
                        }
                        if (recordInstance == null) {
                            break;
                        }
                        // Turns on voice detection and echo reference capture in the live audio
                        // loop while the microphone is being read.
                        echoActive = true;
                        nReadBytes = recordInstance.read(data, 0, data.length);
                        Log.i("nReadBytes", "nReadBytes-----------" + nReadBytes);

                        if (nReadBytes > 0) {
                            byte[] dataout = new byte[320];
                            // echoPlaying means speaker audio is active: with at least two
                            // captured reference blocks, full echo cancellation runs and uses two
                            // of them; otherwise only noise suppression runs. Without speaker
                            // audio the raw block is sent.
                            if (echoPlaying) {
                                if (echoFrameCount > 1) {
                                    processtime++;
                                    EchoCancel.process(data, 320, dataout);
                                    // Two 160-byte reference blocks match one 320-byte microphone
                                    // block, so the count falls by 2.
                                    echoFrameCount = echoFrameCount - 2;
                                    Log.i("nReadBytes", "echoframe:" + echoFrameCount + "--processtime:--" + processtime);
                                } else {
                                    EchoCancel.ns(data, 320, dataout, 1);
                                    Log.i("nReadBytes", "echoframe:" + echoFrameCount + "--processtime:--" + processtime + "no process");
                                }
                            } else {
                                dataout = data;
                            }

                            if (audioCodec == 138) {
                                // The PCM block is encoded to A-law and r encoded bytes are sent
                                // with a 16-byte frame info header carrying codec 138 and the
                                // current time.
                                int r = MP4Util.encodeG711A(encode_data, nReadBytes / 2, dataout, nReadBytes);
                                byte[] sFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short) 138, (byte) 0, (byte) 0,
                                        (byte) 0, (int) (System.currentTimeMillis()));
                                AVAPIs.avSendAudioData(speakAvIndex, encode_data, r, sFrameInfo, 16);
                                continue;
                            }
                            if (audioCodec == 140) {
                                byte[] sFrameInfo = AVIOCTRLDEFs.SFrameInfo.parseContent((short) 140, (byte) 0, (byte) 0,
                                        (byte) 0, (int) (System.currentTimeMillis()));
                                // Codec 140 sends the 320-byte PCM block as it is.
                                AVAPIs.avSendAudioData(speakAvIndex, dataout, 320, sFrameInfo, 16);
                            }
                        }

                    }

                    // After the loop the recorder and the echo canceller are released and
                    // echoActive is cleared, so live audio playback stops feeding reference
                    // blocks.
                    if (recordInstance != null) {
                        recordInstance.stop();
                        recordInstance.release();
                        EchoCancel.clearRecorder();
                        Log.i("SYSEchoCancel", "speak record" + ".stop");
                    }
                    int ret = EchoCancel.destroy();
                    Log.i("IcareEchoCancel", "EchoCancel_destroy ret:"+ret);
                    echoActive = false;

                    }

                };

            recordThread.start();
        } else {
            // Reached when speaking is false or a record thread is still alive.
            this.speaking = false;
        }
    }

    public String getIotcVersion() {
        byte[] intip = new byte[4];
        int[] iotccode = new int[1];
        IOTCAPIs.IOTC_Get_Version(iotccode);
        int inipcode = iotccode[0];
        StringBuffer tempstrBuffer = new StringBuffer();
        intip[3] = (byte) (inipcode);
        intip[2] = (byte) (inipcode >>> 8);
        intip[1] = (byte) (inipcode >>> 16);
        intip[0] = (byte) (inipcode >>> 24);
        return tempstrBuffer.append(intip[0] & 0xff).append('.').append(intip[1] & 0xff).append('.').append(intip[2] & 0xff).append('.').append(intip[3] & 0xff).toString();
    }

    /**
     * Same byte-to-dotted-string formatting as getIotcVersion, applied to the AV API version.
     */
    public String getAvApiVersion()
    {
        byte[] intip = new byte[4];
        int av_code = AVAPIs.avGetAVApiVer();
        StringBuffer tempstrBuffer = new StringBuffer();
        intip[3] = (byte) (av_code);
        intip[2] = (byte) (av_code >>> 8);
        intip[1] = (byte) (av_code >>> 16);
        intip[0] = (byte) (av_code >>> 24);
        return tempstrBuffer.append(intip[0] & 0xff).append('.').append(intip[1] & 0xff).append('.').append(intip[2] & 0xff).append('.').append(intip[3] & 0xff).toString();
    }

    /**
     * Sets the requested recording state and file path, then makes sure the single writer thread
     * exists. That thread opens the encoder when a start is requested, drains mp4Queue while
     * recording, and closes the encoder and drops queued frames when the request is withdrawn. The
     * frame size used for every encoder start is the one from the call that created the thread.
     */
    public void startMp4Record(boolean record, final String file , int xsize,int ysize) {
        mp4StartRequested = record;
        mp4FilePath = file;


        // The thread is created only while none exists, so later calls only update the request
        // flag and the path.
        if(!this.mp4ThreadRunning && this.mp4Thread == null) {
            this.mp4ThreadRunning = true;
            this.mp4Thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(mp4ThreadRunning)
                    {
                        if(!mp4StartRequested) {
                            try {
                                // Closing and clearing here happen on the writer thread, so the
                                // encoder is never closed while a frame is being written.
                                if (mp4Recording) {
                                    MP4Util.closeMp4Encoder();
                                    mp4Queue.clear();
                                    mp4Recording = false;
                                }
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        if (mp4Recording)
                        {
                            // One frame is written per pass; with an empty queue the loop spins
                            // without sleeping until a frame arrives.
                            if(mp4Queue.size()>0)
                            {
                                Mp4Frame mp4FrameData = mp4Queue.poll();
                                if (mp4FrameData != null) {
                                    byte [] data = mp4FrameData.data;
                                    switch (mp4FrameData.type) {
                                        case 0:
                                            // Type 0 is video, encoded at the last measured frame
                                            // rate; a rate of 0 becomes 1.
                                            MP4Util.mp4VEncode(data, data.length, fps==0?1:fps );
                                            break;
                                        case 1:
                                            MP4Util.mp4AEncode(data, data.length);
                                            break;
                                    }
                                }
                            }
                            continue;
                        }
                        if (mp4StartRequested && !mp4Recording) {
                            // Only a result of 1 starts recording; any other value cancels the
                            // request, so the thread does not retry with the same path. Either way
                            // the listener gets the raw result.
                            int initResult = MP4Util.initMp4Encoder(mp4FilePath,xsize,ysize);
                            if(initResult==1) mp4Recording = true;
                            else
                                mp4StartRequested = false;
                            if (liveInfoListener != null)
                                liveInfoListener.onInitMp4Res(initResult);
                            continue;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            this.mp4Thread.start();
        }
    }




   /**
    * Counts video frames, bytes and the online count from the live video thread and, once per
    * wait, publishes them and resets the counters. The frame count also becomes fps for MP4
    * encoding.
    */
   private class StatsThread extends Thread {
    public int frameCount;
    public int onlineCount;
    public int byteCount;
    private boolean running = true;
    private Object lock = new Object();

    /**
     * Only clears the flag; the thread sees it after its current wait, within about a second.
     */
    public void requestStop(){
        running = false;
    }
        @Override
    public void run() {
        super.run();
        while(running)
        {
            try {
                synchronized(lock) {
                 try {
                    // wait with a 1000 ms timeout is used as a one-second timer; nothing in the
                    // shown code notifies lock.
                    lock.wait(1000);
                    fps = frameCount;
                    if (liveInfoListener != null) {
                        // Bit rate is kilobytes times 8: 256000 bytes in a second gives 250 × 8 =
                        // 2000.
                        liveInfoListener.onUpdateFpsAndOnlines(frameCount,onlineCount,byteCount/1024*8);
                    }
                    frameCount = 0;
                    byteCount = 0;
                }catch(InterruptedException e) {
                    e.printStackTrace();
                }
              }
            }catch (Exception e){e.printStackTrace();}
        }

        // Always true once the loop has ended; the counters are reset so a new StatsThread starts
        // from zero.
        if(!running)
        {
         onlineCount = 0;
         frameCount = 0;
         byteCount = 0;
        }
        }
    }
}

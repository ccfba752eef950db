/*
 * Runs one peer-to-peer camera session over the PPCS API, with a separate thread for each data
 * path. The constructor starts two threads: a command writer that takes entries from cmdQueue and
 * sends them through sendCommand, and a command reader that parses response packets on channel 0
 * and posts them to the handler. Other worker threads are created on first use and then reused:
 * live video on channel 2, playback video and audio on channel 3, record downloads on channel 4,
 * playback audio on channel 5, and microphone audio sent on channel 1. Video frames go to the
 * inherited pendingFrames queue and audio payloads go to audioQueue. While an MP4 encoder is open,
 * both are also copied into mp4Queue for the recording thread. The threads coordinate only through
 * plain boolean and int fields that callers flip, and every channel read or write uses
 * sessionHandle, so connect must succeed first.
 */
package com.ixrelor.ipcam.lib.control;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.intface.PlayRecodeInterface;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.raltazo.echo.EchoCancel;
import com.lib.icare.mp4.H264Writer;
import com.lib.icare.mp4.MP4Util;
import com.lib.icare.mp4.Mp4Frame;
import com.p2p.pppp_api.AVFrameHead;
import com.p2p.pppp_api.AVIOCtrlHead;
import com.p2p.pppp_api.AVStreamIOHead;
import com.p2p.pppp_api.DownloadRecFileStreamHead;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Inherits base_did, handler, connectStatus, cmdQueue, cmdThread, readThread, mContext,
 * base_AudioTrack, base_InitAudio, isIFrame_RealLive and the frame-pool helpers (frameQueue,
 * getlockFrame, unLockFrame, pendingFrames, clearFrameQueue) from Base_P2P_Api. All inner threads
 * read and write this instance's fields directly through DeviceControl.this.
 */
public class DeviceControl extends Base_P2P_Api {
    /**
     * Static, so every instance shares the last stream type passed to startReadVideo; within this
     * class it is only written.
     */
    private static byte streamType = -1;
    private RealLiveInfoInterface realLiveListener;
    private PlayRecodeInterface playRecodeListener;
    private DownloadRecodeInterface downloadListener;
    private String streamTarget;
    private int streamChannel;
    private int streamWidth;
    private int streamHeight;
    private int streamFrameRate;
    private int streamBitrate;
    private int videoParam;
    private int audioSampleRate;
    private int audioChannels;
    private int audioBitDepth;
    private int audioFormat;
    private String cameraName;
    private String password;
    /**
     * Negative means no usable session. connect stores PPCS_Connect's result here, which may be a
     * negative error code, and disConnect resets it to -1. Every reader thread sleeps and retries
     * while it is below zero.
     */
    private int sessionHandle;
    private st_PPCS_Session session;
    /**
     * Scratch packet buffer that sendCommand refills for every command. Because sendCommand is
     * synchronized, two callers never fill it at once.
     */
    private byte[] writeBuffer;
    /**
     * These flags pause and resume the live and playback readers. The separate liveReading and
     * playbackReading flags are what keep those threads alive.
     */
    private boolean liveActive;
    private boolean playbackActive;
    private Thread liveReadThread;
    private Thread recordThread;
    private Thread playbackReadThread;
    private Thread downloadThread;
    private boolean audioActive;
    private Thread audioThread;
    /**
     * Holds up to 256 raw audio payloads from the video and playback readers, which the audio
     * threads drain. Producers use offer, so payloads that arrive while the queue is full are
     * dropped.
     */
    private ArrayBlockingQueue<byte[]> audioQueue;
    private boolean echoCancelEnabled;
    private Thread echoRecordThread;
    /**
     * -1 means no session and 2 means the remote and local IPs share everything before their last
     * dot. Any other value is copied from the session's own mode by sessionCheck.
     */
    private int connectionMode;
    /**
     * When true, the playback reader throws away every frame until a target-frame header arrives,
     * then clears this flag itself.
     */
    private boolean skipFrames;
    /**
     * Holds up to 300 video (type 0) and PCM audio (type 1) frames for the MP4 encoder thread.
     * Producers add to it only while recordSettingsApplied is true, and offer drops frames once it
     * is full.
     */
    protected ArrayBlockingQueue<Mp4Frame> mp4Queue;
    /**
     * recordingActive keeps the encoder thread alive, and recordRequested is what the caller asked
     * for. recordSettingsApplied is true only while MP4Util has an encoder open, and the producers
     * check it before queuing frames.
     */
    private boolean recordingActive;
    private boolean recordSettingsApplied;
    private boolean recordRequested;
    private String recordFile;
    /**
     * While true, the live reader discards everything up to the next start-frame header.
     * startReadVideo(false) sets it back so the next live session resynchronises.
     */
    boolean firstFrame;
    private boolean liveReading;
    /**
     * Set from 0 to 1 the first time the live reader sees the pause flag, and reset to 0 by each
     * startReadVideo call.
     */
    private int liveState;
    /**
     * Highest in-order video frame count seen on the live stream. Zero means none has been seen
     * yet, and startReadVideo(false) resets it.
     */
    private int lastVideoFrameCount;
    private boolean playbackReading;
    private int playbackState;
    private int onlineNum;
    private int lastFramePts;
    private int videoFrameCount;
    private int lastDataType;
    /**
     * Frame and byte totals added by the live reader and zeroed by FpsMonitorThread after each
     * two-second report.
     */
    private volatile int frameCounter;
    private volatile int byteCounter;
    /**
     * Filled with keys 2 to 25, all mapped to 0, by initChannelMap whenever a monitor thread
     * starts.
     */
    private Map<Integer, Integer> channelMap;
    private boolean monitorPaused;
    private FpsMonitorThread fpsMonitor;
    private boolean downloadActive;
    /**
     * downloadActive keeps the download thread alive, and downloading says whether a file is
     * currently being received. Clearing downloading while a writer is open makes the thread close
     * and convert the partial file.
     */
    private boolean downloading;
    private String downloadSourcePath;
    private String downloadOutputPath;
    private H264Writer downloadWriter;
    private int downloadState;
    /**
     * echoActive is true while the microphone thread runs, and makes the audio players run voice
     * detection. echoDetected and echoFrameCount tell the microphone thread whether far-end speech
     * was captured, and how many 160-byte blocks are waiting to be cancelled against.
     */
    private boolean echoActive;
    private boolean echoDetected;
    private int echoFrameCount;
    private AudioRecord audioRecorder;
    /**
     * 320 bytes is 160 16-bit samples, which is 20 ms at 8000 Hz. The audio code below uses the
     * literal values directly.
     */
    final int sampleRate;
    final int audioFrameSize;

    /**
     * Sets the defaults and initialises the PPCS library, then starts the command writer and
     * command reader threads. Both threads loop for the life of the process, and the reader only
     * reads while connectStatus is DEV_CONNECTED.
     */
    public DeviceControl(String did, Handler handler) {
        super(did, handler);
        this.password = "";
        this.sessionHandle = -1;
        this.session = new st_PPCS_Session();
        this.writeBuffer = new byte[4096];
        this.liveActive = false;
        this.playbackActive = false;
        this.liveReadThread = null;
        this.recordThread = null;
        this.playbackReadThread = null;
        this.downloadThread = null;
        this.audioActive = false;
        this.audioThread = null;
        this.audioQueue = new ArrayBlockingQueue<>(256);
        this.echoCancelEnabled = false;
        this.echoRecordThread = null;
        this.connectionMode = -1;
        this.skipFrames = false;
        this.mp4Queue = new ArrayBlockingQueue<>(300);
        this.recordingActive = false;
        this.recordSettingsApplied = false;
        this.recordRequested = false;
        this.recordFile = "";
        this.firstFrame = true;
        this.liveReading = false;
        this.liveState = 0;
        this.lastVideoFrameCount = 0;
        this.playbackReading = false;
        this.playbackState = 0;
        this.onlineNum = 0;
        this.lastFramePts = 0;
        this.videoFrameCount = 0;
        this.lastDataType = 0;
        this.frameCounter = 0;
        this.byteCounter = 0;
        this.channelMap = new HashMap<>();
        this.monitorPaused = false;
        this.fpsMonitor = null;
        this.downloadActive = false;
        this.downloading = false;
        this.downloadSourcePath = null;
        this.downloadOutputPath = null;
        this.downloadWriter = null;
        this.downloadState = 0;
        this.echoActive = false;
        this.echoDetected = false;
        this.echoFrameCount = 0;
        this.audioRecorder = null;
        this.sampleRate = 8000;
        this.audioFrameSize = 320;
        // The library is initialised with a fixed init string on every construction, before any
        // connect call can use it.
        PPCS_APIs.PPCS_Initialize("EEGDFHBOKCIGGGJLEHHNFAEKGCNAHFMDHEFOANDNAEJKKKKCDCADDFPFGIKGIALLBDNGKMDEPINEAM".getBytes());
        // Command writer: blocks on cmdQueue.take, sends each command, and reports the outcome to
        // the handler as Action_CmdOut carrying the command type and the success flag.
        this.cmdThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The inner loop does the work. If anything throws, the catch leaves it
                        // and the outer loop starts it again, so one bad command does not stop
                        // later ones.
                        while (true) {
                            CMD_Head head = DeviceControl.this.cmdQueue.take();
                            boolean sent = DeviceControl.this.sendCommand(head);
                            if (DeviceControl.this.handler != null) {
                                P2p_Action_Response response = new P2p_Action_Response(IpCamManager.Action_CmdOut, DeviceControl.this.base_did, 0, head.cmdtype, sent, null, null);
                                Message message = new Message();
                                message.what = response.action_Type;
                                message.obj = response;
                                DeviceControl.this.handler.sendMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        // keep serving queued commands
                    }
                }
            }
        };
        this.cmdThread.start();
        // Command reader: reads a 24-byte header from channel 0, checks the magic word, reads the
        // body whose length is in the header, and posts the command type and body to the handler
        // as Action_CmdIn.
        this.readThread = new Thread() {
            @Override
            public void run() {
                int[] recvLen = new int[1];
                byte[] recvBuffer = new byte[1048576];
                new AVIOCtrlHead();
                int[] cmdType = new int[1];

                while (true) {
                    try {
                        while (true) {
                            // When not connected, no read happens and the thread just sleeps 150
                            // ms per pass. The same sleep also runs after each handled packet.
                            if (DeviceControl.this.connectStatus == IpCamManager.DEV_CONNECTED) {
                                // Asks for exactly the 24-byte header that sendCommand builds, so
                                // the body is left for the next read.
                                recvLen[0] = 24;
                                if (PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 0, recvBuffer, recvLen, 0xFFFFFFFF) == 0 && recvLen[0] > 0) {
                                    ByteBuffer header = ByteBuffer.wrap(recvBuffer);
                                    header.order(ByteOrder.LITTLE_ENDIAN);
                                    header.position(0);
                                    // every command response starts with this magic value
                                    if (header.getInt() != 1987479688) {
                                        continue;
                                    }

                                    // Header words after the magic are the body length and then
                                    // the command type. The three trailing reserved words are not
                                    // read.
                                    recvLen[0] = header.getInt();
                                    int type = header.getInt();
                                    // Reuses recvLen as the requested body length, so the body
                                    // overwrites the header at the start of recvBuffer.
                                    PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 0, recvBuffer, recvLen, 0xFFFFFFFF);
                                    // Packs the type word and the body into one buffer and reads
                                    // them back out. For example, a length of 8 gives a 12-byte
                                    // buffer, cmdType[0] equal to the type, and an 8-byte body.
                                    ByteBuffer payload = ByteBuffer.allocate(recvLen[0] + 4);
                                    payload.order(ByteOrder.LITTLE_ENDIAN);
                                    payload.putInt(type);
                                    payload.put(recvBuffer, 0, recvLen[0]);
                                    payload.position(0);
                                    payload.order(ByteOrder.LITTLE_ENDIAN);
                                    payload.position(0);
                                    cmdType[0] = payload.getInt();
                                    byte[] body = new byte[payload.capacity() - 4];
                                    payload.get(body);
                                    if (DeviceControl.this.handler != null) {
                                        // cmdType is the same array on every pass, so each Ret_Cmd
                                        // gets the shared array, whose value the next packet
                                        // overwrites.
                                        Ret_Cmd cmd = new Ret_Cmd(cmdType, body);
                                        P2p_Action_Response response = new P2p_Action_Response(IpCamManager.Action_CmdIn, DeviceControl.this.base_did, 0, 0, false, cmd, null);
                                        Message message = new Message();
                                        message.what = response.action_Type;
                                        message.obj = response;
                                        DeviceControl.this.handler.sendMessage(message);
                                    }
                                }
                            }

                            sleep(150L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        this.readThread.start();
    }

    public void setRealLiveListener(RealLiveInfoInterface listener) {
        this.realLiveListener = listener;
    }

    public void setPlayRecodeListener(PlayRecodeInterface listener) {
        this.playRecodeListener = listener;
    }

    public void setDownloadRecodeListener(DownloadRecodeInterface listener) {
        this.downloadListener = listener;
    }

    /**
     * Only stores these values; calling it does not reconfigure a running stream.
     */
    public void configureStream(String target, int channel, int width, int height, int frameRate, int bitrate) {
        this.streamTarget = target;
        this.streamChannel = channel;
        this.streamWidth = width;
        this.streamHeight = height;
        this.streamFrameRate = frameRate;
        this.streamBitrate = bitrate;
    }

    /**
     * Passed to MP4Util.mp4VEncode for every recorded video frame. While it is 0, FpsMonitorThread
     * skips its reports.
     */
    public void setVideoParam(int param) {
        this.videoParam = param;
    }

    public void setAudioSampleRate(int sampleRate) {
        this.audioSampleRate = sampleRate;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public void setAudioBitDepth(int bitDepth) {
        this.audioBitDepth = bitDepth;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getConnectionMode() {
        return this.connectionMode;
    }

    /**
     * Set this before asking the device to seek, so the playback reader discards frames until the
     * target frame arrives.
     */
    public void setSkipFrames(boolean skipFrames) {
        this.skipFrames = skipFrames;
    }

    /**
     * Opens the session and records the handle. The status becomes DEV_CONNECTED only when the
     * handle is non-negative and the device id starts with "AIOT"; otherwise it is DEV_DISCONNECT.
     */
    @Override
    public int connect(String password, int channel) {
        this.password = password;
        this.sessionHandle = PPCS_APIs.PPCS_Connect(this.base_did, (byte) channel, 0);
        // The && short-circuits, so substring runs only after a successful connect, and then
        // throws if base_did has fewer than four characters.
        if (this.sessionHandle >= 0 && this.base_did.substring(0, 4).equals("AIOT")) {
            this.connectStatus = IpCamManager.DEV_CONNECTED;
        } else {
            this.connectStatus = IpCamManager.DEV_DISCONNECT;
        }

        return this.connectStatus;
    }

    /**
     * Closes the session and marks it gone. The reader threads see the -1 handle and idle until a
     * new connect.
     */
    @Override
    public void disConnect() {
        PPCS_APIs.PPCS_Close(this.sessionHandle);
        this.sessionHandle = -1;
        this.connectStatus = IpCamManager.DEV_DISCONNECT;
    }

    @Override
    public int sessionCheck() {
        int checkResult = PPCS_APIs.PPCS_Check(this.sessionHandle, this.session);
        if (checkResult == 0 && this.session != null) {
            this.connectStatus = IpCamManager.DEV_CONNECTED;
            String remoteIP = this.session.getRemoteIP();
            String myLocalIP = this.session.getMyLocalIP();
            int remoteDot = remoteIP.lastIndexOf(".");
            int localDot = myLocalIP.lastIndexOf(".");
            // An address without a dot cannot be compared, so the mode comes from the session
            // instead.
            if (remoteDot != -1 && localDot != -1) {
                // same subnet means a LAN connection
                if (remoteIP.substring(0, remoteDot).equals(myLocalIP.substring(0, localDot))) {
                    this.connectionMode = 2;
                } else {
                    this.connectionMode = this.session.getMode();
                }
            } else {
                this.connectionMode = this.session.getMode();
            }
        } else {
            // A failed check also closes the session, so callers must connect again before the
            // readers resume.
            this.connectStatus = IpCamManager.DEV_DISCONNECT;
            this.disConnect();
            this.connectionMode = -1;
        }

        return this.connectStatus;
    }

    /**
     * Builds a header plus the command body in writeBuffer and writes it to channel 0. It returns
     * false when not connected, when cmdparam is not positive, or when PPCS_Write returns a
     * negative value, because writeResult then keeps its initial -1.
     */
    private synchronized boolean sendCommand(CMD_Head head) {
        boolean result = false;
        boolean sent = true;
        ByteBuffer cmdBuffer = ByteBuffer.wrap(head.cmdbuf);
        int writeResult = -1;

        try {
            if (this.connectStatus == IpCamManager.DEV_CONNECTED) {
                cmdBuffer.order(ByteOrder.LITTLE_ENDIAN);
                cmdBuffer.position(0);
                int cmdLen = cmdBuffer.capacity();
                int cmdParam = head.cmdparam;
                // The body must be at most 4072 bytes, so that it fits in the 4096-byte
                // writeBuffer after the 24-byte header.
                if (cmdParam > 0) {
                    // 24-byte header: magic, length, param, three reserved words
                    ByteBuffer packet = ByteBuffer.wrap(this.writeBuffer);
                    packet.order(ByteOrder.LITTLE_ENDIAN);
                    packet.position(0);
                    packet.putInt(1987479688);
                    packet.putInt(cmdLen);
                    packet.putInt(cmdParam);
                    packet.putInt(0);
                    packet.putInt(0);
                    packet.putInt(0);
                    if (cmdLen > 0) {
                        packet.put(head.cmdbuf);
                    }

                    // For example, an 8-byte cmdbuf produces a 32-byte write: 24 header bytes
                    // followed by the 8 body bytes.
                    writeResult = PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) 0, packet.array(), cmdLen + 24);
                    sent = true;
                }
            }

            if (writeResult < 0) {
                sent = false;
            }

            result = sent;
        } catch (BufferUnderflowException e) {
        }

        return result;
    }

    /**
     * Little-endian encoding of an int. For example, 160 becomes {0xA0, 0x00, 0x00, 0x00}; the
     * microphone thread uses this for its packet head.
     */
    private final byte[] intToBytesLE(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    /**
     * Each call updates the request flag and the target file. The encoder thread is created only
     * once, because recordThread is never set back to null. Its Runnable captures width and height
     * from that first call, so later calls cannot change the frame size.
     */
    public void startMp4Record(boolean record, String file, int width, int height) {
        this.recordRequested = record;
        this.recordFile = file;
        Log.i("YYYY", "isRecoding = " + this.recordSettingsApplied + "-----file = " + this.recordFile);
        // Later calls only toggle recordRequested and replace recordFile, which the running thread
        // reads the next time it opens an encoder.
        if (!this.recordingActive && this.recordThread == null) {
            this.recordingActive = true;
            this.recordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loop states: not requested closes any open encoder and sleeps 100 ms;
                    // requested with no encoder opens one; requested with an open encoder drains
                    // mp4Queue.
                    while (DeviceControl.this.recordingActive) {
                        // Closing happens here, so stopping a recording takes effect within about
                        // 100 ms even if frames are still queued.
                        if (!DeviceControl.this.recordRequested) {
                            try {
                                if (DeviceControl.this.recordSettingsApplied) {
                                    MP4Util.closeMp4Encoder();
                                    DeviceControl.this.recordSettingsApplied = false;
                                }

                                Thread.sleep(100L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Frames queued before the encoder closed stay in mp4Queue and are
                            // encoded into the next file.
                            if (DeviceControl.this.recordSettingsApplied) {
                                if (DeviceControl.this.mp4Queue.size() <= 0) {
                                    continue;
                                }

                                Mp4Frame mp4Frame = DeviceControl.this.mp4Queue.poll();
                                if (mp4Frame == null) {
                                    continue;
                                }

                                byte[] data = mp4Frame.data;
                                // Type 0 frames are video from a reader thread, and type 1 frames
                                // are decoded PCM from an audio thread.
                                switch (mp4Frame.type) {
                                    case 0:
                                        MP4Util.mp4VEncode(data, data.length, DeviceControl.this.videoParam);
                                        break;
                                    case 1:
                                        // audio is encoded in 1024-byte blocks
                                        int remaining = data.length;
                                        int block = 0;

                                        // For example, 2560 bytes of PCM become 1024 + 1024 and
                                        // then a tail of 512. With exactly 2048 bytes the loop
                                        // stops at 1024 remaining and sends that block as the
                                        // tail.
                                        while (remaining > 1024) {
                                            MP4Util.mp4AEncode(Arrays.copyOfRange(data, block * 1024 + 0, block * 1024 + 1024), 1024);
                                            remaining -= 1024;
                                            ++block;
                                        }

                                        if (remaining > 0) {
                                            // The tail call passes remaining as the length.
                                            // copyOfRange zero-fills past data.length, so the
                                            // copied array can be longer than the length given.
                                            MP4Util.mp4AEncode(Arrays.copyOfRange(data, block * 1024 + 0, block * 1024 + 1024 + remaining), remaining);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } else if (DeviceControl.this.recordRequested && !DeviceControl.this.recordSettingsApplied) {
                                // A result of 1 means the encoder opened. Any other value clears
                                // the request, so the thread goes idle until the caller asks
                                // again. The listener receives the raw result either way.
                                int initResult = MP4Util.initMp4Encoder(DeviceControl.this.recordFile, width, height);
                                if (initResult == 1) {
                                    DeviceControl.this.recordSettingsApplied = true;
                                } else {
                                    DeviceControl.this.recordRequested = false;
                                }

                                if (DeviceControl.this.realLiveListener != null) {
                                    DeviceControl.this.realLiveListener.onInitMp4Res(initResult);
                                }
                            } else {
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            });
            this.recordThread.start();
        }
    }

    /**
     * Formats bytes as two-digit lowercase hex, each followed by a space. For example, {0x0A,
     * (byte) 0xFF} gives "0a ff ". A null or empty array gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        String result;
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; ++i) {
                String hex = Integer.toHexString(bytes[i] & 255);
                if (hex.length() < 2) {
                    builder.append(0);
                }

                builder.append(hex).append(" ");
            }

            result = builder.toString();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Starts or pauses live video. The live reader thread is created only when none is reading,
     * and pausing leaves it alive but idle. The thread captures the channel argument of the call
     * that created it.
     */
    @Override
    public void startReadVideo(boolean isActive, Handler handler, byte type, byte channel) {
        super.startReadVideo(isActive, handler, type, channel);
        this.liveActive = isActive;
        this.liveState = 0;
        DeviceControl.streamType = type;
        if (this.liveActive) {
            // Each activation asks the base class to prepare 30 frame buffers of frameBufferSize
            // for the reader to lock and fill.
            this.frameQueue.allocate(30, frameBufferSize);
        } else {
            // Stopping re-arms the start-frame wait, stops the fps monitor, and clears the
            // frame-count baseline. It also ends the audio thread's loop, because that thread runs
            // only while audioActive is true.
            this.firstFrame = true;
            if (this.fpsMonitor != null) {
                try {
                    this.fpsMonitor.stopMonitor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            this.lastVideoFrameCount = 0;
            this.audioActive = false;
            this.audioThread = null;
        }

        // liveReading is never cleared in this class, so in practice only the first call creates
        // the thread and later calls toggle liveActive.
        if (!this.liveReading && (this.liveReadThread == null || !this.liveReadThread.isAlive())) {
            Log.i("AAAA", "PPCS hhhhhh----第一次看，创建读取视频的线程");
            this.liveReading = true;
            this.liveReadThread = new Thread() {
                @Override
                public void run() {
                    // The 1 MiB buffer caps the frame size this reader will keep. Larger frames
                    // are read through and dropped.
                    byte[] buffer = new byte[1048576];
                    int[] readLen = new int[1];
                    AVStreamIOHead streamHead = new AVStreamIOHead();
                    AVFrameHead frameHead = new AVFrameHead();
                    DeviceControl.this.lastFramePts = 0;
                    byte[] spsBuffer = new byte[50];
                    FrameBuffer frame = null;
                    byte lastChannel = -1;

                    while (DeviceControl.this.liveReading) {
                        // While paused, the key-frame flag is cleared, so a resumed stream shows
                        // nothing until the next frame whose NAL type is 7.
                        if (!DeviceControl.this.liveActive) {
                            if (DeviceControl.this.liveState == 0) {
                                DeviceControl.this.liveState = 1;
                            }

                            DeviceControl.this.isIFrame_RealLive = false;
                            spsBuffer = new byte[50];

                            try {
                                Thread.sleep(300L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        // lastChannel starts at -1, so the first pass always resets lastDataType
                        // to 0.
                        if (channel != lastChannel) {
                            DeviceControl.this.lastDataType = 0;
                            lastChannel = channel;
                        }

                        // frame may still hold a buffer from an earlier pass. It is released back
                        // to the pool before waiting for a session.
                        if (DeviceControl.this.sessionHandle < 0) {
                            DeviceControl.this.unLockFrame(frame);
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                            }
                            continue;
                        }

                        // Reads only the fixed-size real-stream header, whose length field tells
                        // how much payload follows.
                        readLen[0] = AVStreamIOHead.LEN_REAL_HEAD;
                        int readResult = PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 2, buffer, readLen, 0xFFFFFFFF);
                        // A timeout retries at once with no sleep. Other errors and empty reads
                        // back off for 100 ms.
                        if (readResult == PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                            continue;
                        }

                        if (readResult != 0 || readLen[0] <= 0) {
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                            }
                            continue;
                        }

                        streamHead.setRealStreamHead(buffer);
                        if (DeviceControl.this.firstFrame) {
                            // drop everything until the first start frame
                            if (streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_START_FRAME_FLAG) {
                                // The payload of each skipped frame is read into a throwaway
                                // buffer, so the next read starts on a header boundary.
                                int skipLen = streamHead.u32AVFrameLen;
                                if (skipLen > 0) {
                                    byte[] skipBuffer = new byte[skipLen];
                                    int[] skipRead = new int[]{skipLen};
                                    PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 2, skipBuffer, skipRead, 0xFFFFFFFF);
                                }
                                continue;
                            }
                            DeviceControl.this.firstFrame = false;
                        }

                        // Headers with an unknown flag are skipped without reading any payload.
                        if (streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_START_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_END_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_TARGET_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG) {
                            continue;
                        }

                        int frameLen = streamHead.u32AVFrameLen;
                        readLen[0] = frameLen;
                        // An oversized length is read through in 1 MiB chunks. For example,
                        // 2,500,000 bytes are read as 1,048,576 + 1,048,576 + 402,848. A zero or
                        // negative length reads nothing.
                        if (frameLen > 1048576 || frameLen <= 0) {
                            // discard an oversized frame in buffer-sized chunks
                            readLen[0] = 1048576;

                            while (frameLen > 0) {
                                PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 2, buffer, readLen, 0xFFFFFFFF);
                                frameLen -= 1048576;
                                readLen[0] = frameLen > 1048576 ? 1048576 : frameLen;
                            }
                            continue;
                        }

                        // Video and start frames are read directly into a pooled FrameBuffer, so
                        // the decoder can take them without another copy.
                        if (streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG || streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_START_FRAME_FLAG) {
                            frame = DeviceControl.this.getlockFrame();
                            if (frame != null) {
                                if (PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 2, frame.buffer, readLen, 0xFFFFFFFF) == 0 && readLen[0] > 0) {
                                    // The first frame seeds the count, and older frames are
                                    // dropped. The count advances only by exactly one: with last =
                                    // 10, frame 13 is kept but last stays 10, and a late frame 11
                                    // is still accepted and advances it.
                                    if (DeviceControl.this.lastVideoFrameCount == 0) {
                                        DeviceControl.this.lastVideoFrameCount = streamHead.u32VideoFrameCount;
                                    } else {
                                        if (streamHead.u32VideoFrameCount < DeviceControl.this.lastVideoFrameCount) {
                                            Log.i("aaaaa", "before frame curcnt:" + streamHead.u32VideoFrameCount + "lastcnt:" + DeviceControl.this.lastVideoFrameCount);
                                            DeviceControl.this.unLockFrame(frame);
                                            continue;
                                        }

                                        if (streamHead.u32VideoFrameCount == DeviceControl.this.lastVideoFrameCount + 1) {
                                            DeviceControl.this.lastVideoFrameCount = streamHead.u32VideoFrameCount;
                                        }
                                    }

                                    if (!DeviceControl.this.isIFrame_RealLive) {
                                        // NAL unit type 7 (SPS) marks the start of a key frame
                                        if (readLen[0] > 50) {
                                            byte[] frameStart = new byte[50];
                                            System.arraycopy(frame.buffer, 0, frameStart, 0, frameStart.length);
                                            if ((frameStart[4] & 31) == 7) {
                                                DeviceControl.this.isIFrame_RealLive = true;
                                            } else {
                                                DeviceControl.this.unLockFrame(frame);
                                            }
                                        } else {
                                            // A frame of 50 bytes or less never sets the key-frame
                                            // flag. If it is type 7, its bytes are kept in
                                            // spsBuffer, and the frame is released below because
                                            // the flag is still false.
                                            byte[] frameStart = new byte[readLen[0]];
                                            System.arraycopy(frame.buffer, 0, frameStart, 0, frameStart.length);
                                            Arrays.toString(frameStart);
                                            if ((frameStart[4] & 31) == 7) {
                                                Log.i("MKMKMK", "tutk playback---error frame-----sps_buf len = " + readLen[0] + "---sps_buf = " + Arrays.toString(frameStart));
                                                System.arraycopy(frameStart, 0, spsBuffer, 0, readLen[0]);
                                            }
                                        }
                                    }

                                    // Once a key frame has been seen, every later video frame
                                    // passes. Each one is also copied into mp4Queue while the
                                    // encoder is open.
                                    if (DeviceControl.this.isIFrame_RealLive) {
                                        if (DeviceControl.this.recordSettingsApplied) {
                                            Mp4Frame mp4Frame = new Mp4Frame();
                                            byte[] videoData = new byte[readLen[0]];
                                            System.arraycopy(frame.buffer, 0, videoData, 0, readLen[0]);
                                            mp4Frame.data = videoData;
                                            mp4Frame.type = 0;
                                            DeviceControl.this.mp4Queue.offer(mp4Frame);
                                        }

                                        // Every frame gets nCodecID 3, a zero timestamp and frame
                                        // number 0. Only the size varies.
                                        frame.length = readLen[0];
                                        frameHead.setData(frame.buffer);
                                        frameHead.nCodecID = 3;
                                        frameHead.nDataSize = readLen[0];
                                        frameHead.flag = 0;
                                        frameHead.nTimeStamp = 0L;
                                        frame.header.setHead(frameHead);
                                        frame.frameNo = 0;
                                        DeviceControl.this.pendingFrames.offer(frame);
                                        // Ownership passes to pendingFrames, so clearing frame
                                        // stops the next unLockFrame(frame) from releasing a
                                        // buffer the decoder still holds.
                                        frame = null;
                                        // The monitor is started by the first frame whose
                                        // u32VFrameType is 1 while no monitor thread is alive.
                                        if ((DeviceControl.this.fpsMonitor == null || !DeviceControl.this.fpsMonitor.isAlive()) && streamHead.u32VFrameType == 1) {
                                            DeviceControl.this.fpsMonitor = DeviceControl.this.new FpsMonitorThread();
                                            DeviceControl.this.fpsMonitor.start();
                                        }

                                        DeviceControl.this.onlineNum = streamHead.onlineNum;
                                        DeviceControl.this.videoFrameCount = streamHead.u32VideoFrameCount;
                                        DeviceControl.this.lastFramePts = streamHead.u32AVFramePTS;
                                        // The counters use the header's payload length, so the
                                        // bitrate report counts every accepted video payload.
                                        ++DeviceControl.this.frameCounter;
                                        DeviceControl.this.byteCounter = DeviceControl.this.byteCounter + streamHead.u32AVFrameLen;
                                        continue;
                                    }

                                    DeviceControl.this.unLockFrame(frame);
                                    continue;
                                }

                                Log.i("aaaaa", "read data error");
                                DeviceControl.this.unLockFrame(frame);
                                continue;
                            }

                            // A null frame is handled by reading the payload into the scratch
                            // buffer, so the stream stays aligned, and then clearing the frame
                            // queue.
                            Log.i("aaaaa", "frame queue is full");
                            PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 2, buffer, readLen, 0xFFFFFFFF);
                            DeviceControl.this.clearFrameQueue();
                            continue;
                        }

                        // End and target frames have no use in live view, so their payload is read
                        // and discarded.
                        if (streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG) {
                            PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 2, buffer, readLen, 0xFFFFFFFF);
                            continue;
                        }

                        // Audio payloads are copied so the shared buffer can be reused.
                        // setLiveAudio's thread decodes them.
                        PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 2, buffer, readLen, 0xFFFFFFFF);
                        byte[] audioData = new byte[readLen[0]];
                        System.arraycopy(buffer, 0, audioData, 0, readLen[0]);
                        DeviceControl.this.audioQueue.offer(audioData);
                    }

                }
            };
            this.liveReadThread.start();
        }

    }

    /**
     * Starts or pauses playback of a recording. It works like startReadVideo, except that the
     * reader thread is created only once because playbackReadThread is never reset. The channel
     * argument is used only by the base-class call.
     */
    @Override
    public void startReadPlaybackVideo(boolean isActive, int channel) {
        super.startReadPlaybackVideo(isActive, channel);
        this.playbackActive = isActive;
        this.playbackState = 0;
        if (this.playbackActive) {
            this.frameQueue.allocate(30, frameBufferSize);
        } else {
            this.audioActive = false;
            this.audioThread = null;
        }

        // Stopping only clears audioActive and audioThread here, so a paused reader still drains
        // channel 3 in state 1.
        if (!this.playbackReading && this.playbackReadThread == null) {
            Log.i("AAAA", "1111 pppppp----第一次看，创建读取视频的线程");
            this.playbackReading = true;
            this.playbackReadThread = new Thread() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1048576];
                    int[] readLen = new int[1];
                    AVStreamIOHead streamHead = new AVStreamIOHead();
                    AVFrameHead frameHead = new AVFrameHead();
                    // keyFrameFound is reset on every pause. waitingForStart is only ever cleared,
                    // so after the first start frame later playbacks are not gated on a start
                    // frame.
                    boolean keyFrameFound = false;
                    FrameBuffer frame = null;
                    boolean waitingForStart = true;

                    while (DeviceControl.this.playbackReading) {
                        // playbackState goes from 0 to 1 on the first paused pass. In state 1 the
                        // reader drains header and payload pairs until a header reports no payload
                        // or a read fails, then moves to 2. Each startReadPlaybackVideo call
                        // resets it to 0.
                        if (DeviceControl.this.playbackState == 1) {
                            // drain data left over from the previous playback
                            if (DeviceControl.this.sessionHandle >= 0) {
                                readLen[0] = AVStreamIOHead.LEN_HEAD;
                                int readResult = PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, buffer, readLen, 0xFFFFFFFF);
                                Log.i("aaaa", "org cache data:" + DeviceControl.bytesToHex(Arrays.copyOfRange(buffer, 0, 100)));
                                if (readResult == 0 && readLen[0] > 0) {
                                    streamHead.setData(buffer);
                                    int skipLen = streamHead.u32AVFrameLen;
                                    if (skipLen > 0) {
                                        byte[] skipBuffer = new byte[skipLen];
                                        int[] skipRead = new int[]{skipLen};
                                        PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, skipBuffer, skipRead, 0xFFFFFFFF);
                                        continue;
                                    }

                                    DeviceControl.this.playbackState = 2;
                                } else {
                                    DeviceControl.this.playbackState = 2;
                                }
                            } else {
                                DeviceControl.this.playbackState = 2;
                            }
                        }

                        // A paused reader sleeps 300 ms per pass, and drains stale data only while
                        // the state is 1.
                        if (!DeviceControl.this.playbackActive) {
                            if (DeviceControl.this.playbackState == 0) {
                                DeviceControl.this.playbackState = 1;
                            }

                            keyFrameFound = false;

                            try {
                                Thread.sleep(300L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (DeviceControl.this.sessionHandle >= 0) {
                            // Reads the fixed playback header. Its length field says how much
                            // payload follows on channel 3.
                            readLen[0] = AVStreamIOHead.LEN_HEAD;
                            int readResult = PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, buffer, readLen, 0xFFFFFFFF);
                            if (readResult == 0 && readLen[0] > 0) {
                                streamHead.setData(buffer);
                                Log.i("aaaa", "u32AVFrameFlag:" + streamHead.u32AVFrameFlag + "--u32AVFrameLen:" + streamHead.u32AVFrameLen + "--u32AVFramePTS:" + streamHead.u32AVFramePTS + "--u32VFrameType:" + streamHead.u32VFrameType);
                                // The target frame's own payload is discarded too, because the
                                // flag is cleared before the skip read.
                                if (DeviceControl.this.skipFrames) {
                                    // skip until the target frame of a seek arrives
                                    if (streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_TARGET_FRAME_FLAG) {
                                        DeviceControl.this.skipFrames = false;
                                    }

                                    int skipLen = streamHead.u32AVFrameLen;
                                    if (skipLen > 0) {
                                        byte[] skipBuffer = new byte[skipLen];
                                        int[] skipRead = new int[]{skipLen};
                                        PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, skipBuffer, skipRead, 0xFFFFFFFF);
                                    }
                                } else {
                                    // Before the first start frame, each header's payload is read
                                    // into a throwaway buffer and logged, so later reads stay on
                                    // header boundaries.
                                    if (waitingForStart) {
                                        if (streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_START_FRAME_FLAG) {
                                            waitingForStart = false;
                                        } else {
                                            int skipLen = streamHead.u32AVFrameLen;
                                            if (skipLen > 0) {
                                                byte[] skipBuffer = new byte[skipLen];
                                                int[] skipRead = new int[]{skipLen};
                                                PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, skipBuffer, skipRead, 0xFFFFFFFF);
                                                Log.i("aaaa", "org first data:" + DeviceControl.bytesToHex(Arrays.copyOfRange(skipBuffer, 0, 100)));
                                            }
                                            continue;
                                        }
                                    }

                                    // Only the five known flags are handled, and each accepted
                                    // frame's payload is read in full before the next header.
                                    if (streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_START_FRAME_FLAG || streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG || streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_END_FRAME_FLAG || streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_TARGET_FRAME_FLAG || streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG) {
                                        readLen[0] = streamHead.u32AVFrameLen;
                                        if (readLen[0] <= 1048576) {
                                            // Audio goes to audioQueue, an end frame notifies the
                                            // listener, and target frames are read and discarded.
                                            if (streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_START_FRAME_FLAG) {
                                                if (streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG) {
                                                    if (PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, buffer, readLen, 0xFFFFFFFF) == 0 && readLen[0] > 0) {
                                                        byte[] audioData = new byte[readLen[0]];
                                                        System.arraycopy(buffer, 0, audioData, 0, readLen[0]);
                                                        DeviceControl.this.audioQueue.offer(audioData);
                                                    }
                                                } else if (streamHead.u32AVFrameFlag == AVStreamIOHead.HI_P2P_END_FRAME_FLAG) {
                                                    // The listener is told of the end before the end
                                                    // frame's payload is read off the channel.
                                                    if (DeviceControl.this.playRecodeListener != null) {
                                                        DeviceControl.this.playRecodeListener.onPlayRecodeEnd();
                                                    }

                                                    PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, buffer, readLen, 0xFFFFFFFF);
                                                } else {
                                                    PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, buffer, readLen, 0xFFFFFFFF);
                                                }
                                            } else {
                                                // Video and start frames take a pooled FrameBuffer
                                                // and, once a key frame has been seen, are queued
                                                // for decoding with nOnlineNum fixed at 1.
                                                frame = DeviceControl.this.getlockFrame();
                                                if (frame != null) {
                                                    readResult = PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, frame.buffer, readLen, 0xFFFFFFFF);
                                                    Log.i("aaaa", "org data:" + DeviceControl.bytesToHex(Arrays.copyOfRange(frame.buffer, 0, 100)));
                                                    if (readResult == 0 && readLen[0] > 0) {
                                                        // NAL unit type 7 (SPS) marks the start of a key frame
                                                        if (!keyFrameFound && readLen[0] > 50) {
                                                            byte[] frameStart = new byte[50];
                                                            System.arraycopy(frame.buffer, 0, frameStart, 0, frameStart.length);
                                                            Arrays.toString(frameStart);
                                                            if ((frameStart[4] & 31) == 7) {
                                                                keyFrameFound = true;
                                                            }
                                                        }

                                                        if (keyFrameFound) {
                                                            frame.length = readLen[0];
                                                            frameHead.nCodecID = 3;
                                                            frameHead.nDataSize = readLen[0];
                                                            frameHead.flag = 0;
                                                            frameHead.nOnlineNum = 1;
                                                            frameHead.nTimeStamp = 0L;
                                                            frame.header.setHead(frameHead);
                                                            frame.frameNo = 0;
                                                            DeviceControl.this.pendingFrames.offer(frame);
                                                            Log.i("aaaa", "base_Queue_FrameDataNotDec size:" + frame.header.dataSize);
                                                            frame = null;
                                                        } else {
                                                            DeviceControl.this.unLockFrame(frame);
                                                        }
                                                    } else {
                                                        DeviceControl.this.unLockFrame(frame);
                                                    }
                                                } else {
                                                    // With no free buffer the payload is still read off
                                                    // the channel, so the stream stays aligned, and the
                                                    // frame queue is cleared.
                                                    PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 3, buffer, readLen, 0xFFFFFFFF);
                                                    DeviceControl.this.clearFrameQueue();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                try {
                                    Thread.sleep(100L);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // With no session, any frame still held is returned to the pool before
                            // waiting 100 ms.
                            DeviceControl.this.unLockFrame(frame);
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                            }
                        }
                    }

                }
            };
            this.playbackReadThread.start();
        }

    }

    /**
     * Fills keys 2 to 25, 24 entries, with 0. A key already present is overwritten, so calling it
     * again is harmless.
     */
    private void initChannelMap() {
        for (int channel = 2; channel < 26; ++channel) {
            this.channelMap.put(channel, 0);
        }

    }

    /**
     * Starting a download resets downloadState and opens an H264Writer on path. The converted file
     * goes to path + ".mp4", for example "/x/rec.h264" becomes "/x/rec.h264.mp4". Passing false
     * lets the thread close and convert whatever was received.
     */
    public void startDownload(boolean downloading, String path) {
        this.downloading = downloading;
        if (this.downloading) {
            this.downloadState = 0;
            this.downloadSourcePath = path;
            this.downloadWriter = new H264Writer();
            this.downloadWriter.open(this.downloadSourcePath);
            // The MP4 is written beside the raw stream, which stays at downloadSourcePath.
            this.downloadOutputPath = this.downloadSourcePath + ".mp4";
            Log.i("lnnnnn", "file = " + this.downloadSourcePath + "----outFile = " + this.downloadOutputPath);
        }

        // The download thread is created once and then idles between downloads, so each new
        // download reuses it.
        if (!this.downloadActive && this.downloadThread == null) {
            this.downloadActive = true;
            this.downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int[] readLen = new int[1];
                    byte[] buffer = new byte[1048576];
                    byte[] headBuffer = new byte[DownloadRecFileStreamHead.LEN_HEAD];
                    boolean firstPacket = true;

                    while (DeviceControl.this.downloadActive) {
                        // Not downloading: if a writer is still open, the download was stopped
                        // early, so it is closed and converted now. firstPacket is then re-armed
                        // for the next file.
                        if (!DeviceControl.this.downloading) {
                            if (DeviceControl.this.downloadState == 0) {
                                DeviceControl.this.downloadState = 1;
                            }

                            if (DeviceControl.this.downloadWriter != null) {
                                DeviceControl.this.downloadWriter.close();
                                DeviceControl.this.downloadWriter = null;
                                if (DeviceControl.this.downloadListener != null) {
                                    DeviceControl.this.downloadListener.onDownloadSaving();
                                    // The conversion runs only when a listener is set.
                                    // onDownloadEnd gets 0 when h264tomp4Convert returns 0, and 1
                                    // otherwise.
                                    if (MP4Util.h264tomp4Convert(DeviceControl.this.downloadSourcePath, DeviceControl.this.downloadOutputPath) == 0) {
                                        DeviceControl.this.downloadListener.onDownloadEnd(0, DeviceControl.this.downloadOutputPath);
                                    } else {
                                        DeviceControl.this.downloadListener.onDownloadEnd(1, DeviceControl.this.downloadOutputPath);
                                    }
                                }
                            }

                            try {
                                Thread.sleep(500L);
                                firstPacket = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                firstPacket = true;
                            }
                        } else if (DeviceControl.this.sessionHandle >= 0) {
                            // Reads one fixed-size download header from channel 4. Its size field
                            // says how much payload follows.
                            readLen[0] = DownloadRecFileStreamHead.LEN_HEAD;
                            int readResult = PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 4, buffer, readLen, 0xFFFFFFFF);
                            if (readResult == 0 && readLen[0] > 0) {
                                System.arraycopy(buffer, 0, headBuffer, 0, headBuffer.length);
                                DownloadRecFileStreamHead head = new DownloadRecFileStreamHead(headBuffer);
                                // The first packet must carry both the start flag and the device
                                // flag, and its payload becomes the file header. After that only
                                // middle and end packets are handled. Other headers are ignored
                                // without reading their payload.
                                if (!firstPacket || head.sFileFlag != DownloadRecFileStreamHead.HI_P2P_CONVERT_START_FRAME_FLAG || head.u32Flag != DownloadRecFileStreamHead.HI_P2P_ICARE_DEV_FLAG) {
                                    // flag 1 carries file data, flag 2 ends the file
                                    if (head.sFileFlag != DownloadRecFileStreamHead.HI_P2P_CONVERT_MIDDLE_FRAME_FLAG && head.sFileFlag != DownloadRecFileStreamHead.HI_P2P_CONVERT_END_FRAME_FLAG) {
                                        continue;
                                    }

                                    // Middle packets are appended to the raw file, and the
                                    // listener is told each chunk's size for progress.
                                    readLen[0] = head.u32Size;
                                    if (head.sFileFlag == DownloadRecFileStreamHead.HI_P2P_CONVERT_MIDDLE_FRAME_FLAG) {
                                        if (PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 4, buffer, readLen, 0xFFFFFFFF) == 0 && readLen[0] > 0) {
                                            byte[] fileData = new byte[readLen[0]];
                                            System.arraycopy(buffer, 0, fileData, 0, readLen[0]);
                                            DeviceControl.this.downloadWriter.write(fileData);
                                            if (DeviceControl.this.downloadListener != null) {
                                                DeviceControl.this.downloadListener.onDownloading(readLen[0]);
                                            }
                                        }
                                        continue;
                                    }

                                    // An end packet closes the file and clears downloading, then
                                    // converts, all on this thread. No channel-4 data is read
                                    // until the conversion returns.
                                    if (head.sFileFlag == DownloadRecFileStreamHead.HI_P2P_CONVERT_END_FRAME_FLAG) {
                                        DeviceControl.this.downloadWriter.close();
                                        DeviceControl.this.downloadWriter = null;
                                        DeviceControl.this.downloading = false;
                                        if (DeviceControl.this.downloadState == 0) {
                                            DeviceControl.this.downloadState = 1;
                                        }

                                        if (DeviceControl.this.downloadListener != null) {
                                            DeviceControl.this.downloadListener.onDownloadSaving();
                                            if (MP4Util.h264tomp4Convert(DeviceControl.this.downloadSourcePath, DeviceControl.this.downloadOutputPath) == 0) {
                                                DeviceControl.this.downloadListener.onDownloadEnd(0, DeviceControl.this.downloadOutputPath);
                                            } else {
                                                DeviceControl.this.downloadListener.onDownloadEnd(1, DeviceControl.this.downloadOutputPath);
                                            }
                                        }
                                    }
                                } else {
                                    // the first packet carries the file header
                                    int headerSize = head.u32Size;
                                    // A header with no payload still clears firstPacket, so the
                                    // next packets are treated as file data.
                                    if (headerSize > 0) {
                                        byte[] headerData = new byte[headerSize];
                                        int[] headerLen = new int[]{headerSize};
                                        if (PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 4, headerData, headerLen, 0xFFFFFFFF) == 0 && headerLen[0] > 0) {
                                            byte[] fileHeader = new byte[headerLen[0]];
                                            System.arraycopy(headerData, 0, fileHeader, 0, headerLen[0]);
                                            byte[] headerPrefix = new byte[16];
                                            System.arraycopy(fileHeader, 0, headerPrefix, 0, headerPrefix.length);
                                            DeviceControl.this.downloadWriter.write(fileHeader);
                                            if (DeviceControl.this.downloadListener != null) {
                                                DeviceControl.this.downloadListener.onDownloading(headerLen[0]);
                                            }
                                        }

                                        firstPacket = false;
                                    } else {
                                        firstPacket = false;
                                    }
                                }
                            }
                        } else {
                            try {
                                Thread.sleep(100L);
                            } catch (Exception e) {
                            }
                        }
                    }

                }
            });
            this.downloadThread.start();
        }
    }

    /**
     * Starts the live audio player: it decodes A-law payloads from audioQueue, plays them, and
     * feeds voice blocks to the echo canceller. audioThread is shared with setPlaybackAudio, so no
     * second thread starts while either one is alive.
     */
    public void setLiveAudio(boolean enable) {
        this.audioActive = enable;
        // Disabling only clears the flags, so the thread leaves its loop after the current
        // payload.
        if (this.audioActive && (this.audioThread == null || !this.audioThread.isAlive())) {
            this.audioThread = new Thread() {
                @Override
                public void run() {
                    // initAudioTrack ignores its arguments and builds the fixed-format track only
                    // once per instance.
                    DeviceControl.this.initAudioTrack(8000, 0, 1);
                    byte[] pcmBuffer = new byte[2560];

                    while (DeviceControl.this.audioActive) {
                        byte[] audioData = DeviceControl.this.audioQueue.poll();
                        if (audioData != null) {
                            // A-law has one byte per sample and PCM has two, so the output is
                            // capped at twice the input. For example, 320 payload bytes give 640
                            // PCM bytes. The 2560-byte buffer holds output from payloads of up to
                            // 1280 bytes.
                            int pcmLen = MP4Util.decodeG711A(pcmBuffer, audioData.length * 2, audioData, audioData.length);
                            // With the microphone thread running, PCM is played in 160-byte
                            // blocks. Blocks with voice are also passed to EchoCancel.capture as
                            // the far-end reference, and each one raises echoFrameCount for the
                            // microphone thread. A tail under 160 bytes is not played.
                            if (DeviceControl.this.echoActive) {
                                int block = 0;
                                int captureCount = 0;

                                for (; pcmLen >= 160; pcmLen -= 160) {
                                    byte[] captureBlock = new byte[160];
                                    if (EchoCancel.vad(Arrays.copyOfRange(pcmBuffer, block * 160, block * 160 + 160), 160) == 1) {
                                        ++captureCount;
                                        System.arraycopy(pcmBuffer, block * 160, captureBlock, 0, 160);
                                        EchoCancel.capture(captureBlock, 160);
                                        DeviceControl.this.base_AudioTrack.write(pcmBuffer, block * 160, 160);
                                        DeviceControl.this.echoDetected = true;
                                        ++DeviceControl.this.echoFrameCount;
                                        Log.i("nReadBytes", "echoframe：" + DeviceControl.this.echoFrameCount + "--capturetime:--" + captureCount);
                                    } else {
                                        DeviceControl.this.base_AudioTrack.write(pcmBuffer, block * 160, 160);
                                    }

                                    ++block;
                                }
                            } else {
                                DeviceControl.this.base_AudioTrack.write(pcmBuffer, 0, pcmLen);
                                Log.i("aaaa", "EchoCancel.noprocess:" + pcmLen);
                            }

                            // The recorder gets exactly twice the payload size in PCM bytes, taken
                            // from the start of pcmBuffer.
                            if (DeviceControl.this.recordSettingsApplied) {
                                Mp4Frame mp4Frame = new Mp4Frame();
                                mp4Frame.data = Arrays.copyOf(pcmBuffer, audioData.length * 2);
                                mp4Frame.type = 1;
                                DeviceControl.this.mp4Queue.offer(mp4Frame);
                            }
                        } else {
                            try {
                                Thread.sleep(20L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            };
            this.audioThread.start();
        } else if (!enable) {
            this.echoDetected = false;
            this.audioActive = false;
        }

    }

    /**
     * Starts the playback audio player. Unlike the live player, its thread also reads channel 5 on
     * each pass and queues the audio payloads itself, then decodes and plays whatever audioQueue
     * holds. If setLiveAudio's thread is still alive, no new thread starts and that thread keeps
     * running its own loop.
     */
    public void setPlaybackAudio(boolean enable) {
        this.audioActive = enable;
        // Disabling just clears audioActive, and the thread exits after its current pass.
        if (this.audioActive && (this.audioThread == null || !this.audioThread.isAlive())) {
            this.audioThread = new Thread() {
                @Override
                public void run() {
                    DeviceControl.this.initAudioTrack(8000, 0, 1);
                    byte[] pcmBuffer = new byte[2560];
                    byte[] readBuffer = new byte[1048576];
                    int[] readLen = new int[1];
                    AVStreamIOHead streamHead = new AVStreamIOHead();

                    while (DeviceControl.this.audioActive) {
                        // Each pass reads one header and its payload from channel 5, then plays at
                        // most one queued payload.
                        if (DeviceControl.this.sessionHandle >= 0) {
                            readLen[0] = AVStreamIOHead.LEN_HEAD;
                            if (PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 5, readBuffer, readLen, 0xFFFFFFFF) == 0 && readLen[0] > 0) {
                                streamHead.setData(readBuffer);
                                Log.i("bbb", "AUDIO-u32AVFrameFlag:" + streamHead.u32AVFrameFlag + "--u32AVFrameLen:" + streamHead.u32AVFrameLen + "--u32AVFramePTS:" + streamHead.u32AVFramePTS + "--u32VFrameType:" + streamHead.u32VFrameType);
                                if (streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_START_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_END_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_TARGET_FRAME_FLAG && streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG) {
                                    continue;
                                }

                                readLen[0] = streamHead.u32AVFrameLen;
                                // Headers claiming more than 1 MiB are skipped without reading
                                // their payload.
                                if (readLen[0] > 1048576) {
                                    continue;
                                }

                                // Non-audio frames on this channel are read into the buffer and
                                // dropped, so the next header read stays aligned.
                                if (streamHead.u32AVFrameFlag != AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG) {
                                    PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 5, readBuffer, readLen, 0xFFFFFFFF);
                                    continue;
                                }

                                if (PPCS_APIs.PPCS_Read(DeviceControl.this.sessionHandle, (byte) 5, readBuffer, readLen, 0xFFFFFFFF) == 0 && readLen[0] > 0) {
                                    byte[] audioData = new byte[readLen[0]];
                                    System.arraycopy(readBuffer, 0, audioData, 0, readLen[0]);
                                    DeviceControl.this.audioQueue.offer(audioData);
                                }
                            } else {
                                try {
                                    Thread.sleep(100L);
                                } catch (Exception e) {
                                }
                            }
                        }

                        // Decoding, echo handling and recording follow the same steps as the live
                        // audio player above.
                        byte[] audioData = DeviceControl.this.audioQueue.poll();
                        if (audioData != null) {
                            int pcmLen = MP4Util.decodeG711A(pcmBuffer, audioData.length * 2, audioData, audioData.length);
                            if (DeviceControl.this.echoActive) {
                                int block = 0;
                                int captureCount = 0;

                                for (; pcmLen >= 160; pcmLen -= 160) {
                                    if (EchoCancel.vad(Arrays.copyOfRange(pcmBuffer, block * 160, block * 160 + 160), 160) == 1) {
                                        ++captureCount;
                                        byte[] captureBlock = new byte[160];
                                        System.arraycopy(pcmBuffer, block * 160, captureBlock, 0, 160);
                                        EchoCancel.capture(captureBlock, 160);
                                        DeviceControl.this.base_AudioTrack.write(pcmBuffer, block * 160, 160);
                                        DeviceControl.this.echoDetected = true;
                                        ++DeviceControl.this.echoFrameCount;
                                        Log.i("nReadBytes", "echoframe：" + DeviceControl.this.echoFrameCount + "--capturetime:--" + captureCount);
                                    } else {
                                        DeviceControl.this.base_AudioTrack.write(pcmBuffer, block * 160, 160);
                                    }

                                    ++block;
                                }
                            } else {
                                DeviceControl.this.base_AudioTrack.write(pcmBuffer, 0, pcmLen);
                            }

                            if (DeviceControl.this.recordSettingsApplied) {
                                Mp4Frame mp4Frame = new Mp4Frame();
                                mp4Frame.data = Arrays.copyOf(pcmBuffer, audioData.length * 2);
                                mp4Frame.type = 1;
                                DeviceControl.this.mp4Queue.offer(mp4Frame);
                            }
                            continue;
                        }

                        try {
                            Thread.sleep(20L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            this.audioThread.start();
        } else if (!enable) {
            this.audioActive = false;
        }

    }

    /**
     * Creates and starts the shared AudioTrack once: 8000 Hz, mono, 16-bit, with a 640-byte
     * buffer, routed to the speaker. It returns false only when base_InitAudio was already set.
     * When createAudioTrack returns null the flag stays false, so a later call tries again.
     */
    private synchronized boolean initAudioTrack(int sampleRate, int channelConfig, int audioFormat) {
        boolean created = true;
        // synchronized, so the live and playback audio threads cannot both create a track.
        if (!this.base_InitAudio) {
            this.base_AudioTrack = EchoCancel.createAudioTrack(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 640);
            Log.i("SYSEchoCancel", "base_AudioTrack:" + this.base_AudioTrack);
            if (this.base_AudioTrack != null) {
                this.base_AudioTrack.play();
                EchoCancel.setplayertospeaker(mContext);
                this.base_InitAudio = true;
            }
        } else {
            created = false;
        }

        return created;
    }

    /**
     * Turns microphone capture with echo cancellation on or off. Enabling sets up the canceller
     * and a new AudioRecord, then starts a thread that sends 20 ms G.711u packets on channel 1.
     * Disabling stops and releases the recorder, and the thread then ends and destroys the
     * canceller.
     */
    public void startEchoCancel(boolean enable) {
        this.echoCancelEnabled = enable;
        if (this.echoCancelEnabled) {
            // The canceller is initialised for 8000 Hz. setConfig(1) is applied only when init
            // returns 0.
            int initResult = EchoCancel.init(mContext, "7147164e6bd33e935c809666246378597461d217f023caea3b7c959f5815d49b857cb71446d72a6f6fdac35fec9328e7", null, 8000);
            Log.i("IcareEchoCancel", " EchoCancel init ret = " + initResult + "echoCancelType");
            if (initResult == 0) {
                EchoCancel.setConfig(1);
            }

            // Any earlier recorder is released before a new one is created, so repeated enables do
            // not hold two microphones.
            if (this.audioRecorder != null) {
                this.audioRecorder.release();
            }

            // The recorder buffer is the platform minimum for 8000 Hz mono 16-bit capture.
            this.audioRecorder = EchoCancel.createAudioRecorder(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            if (this.audioRecorder != null) {
                this.audioRecorder.startRecording();
            }
        } else if (!this.echoCancelEnabled) {
            // Failures while stopping are swallowed, so disabling always continues to clear the
            // flag and let the thread end.
            try {
                if (this.audioRecorder != null) {
                    this.audioRecorder.stop();
                    this.audioRecorder.release();
                    EchoCancel.clearRecorder();
                }
            } catch (Exception e) {
            }
        }

        // The thread is created only if none is alive. Its loop condition is echoCancelEnabled, so
        // clearing that flag ends it.
        if (this.echoCancelEnabled && (this.echoRecordThread == null || !this.echoRecordThread.isAlive())) {
            this.echoRecordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // recordBuffer holds one 320-byte block, so the block loop below runs at most
                    // once per read.
                    byte[] recordBuffer = new byte[320];
                    // Packet layout is a 16-byte head and a 160-byte payload: bytes 0 to 3 hold
                    // the audio-frame flag, bytes 4 to 7 the payload length, and the rest of the
                    // head stays zero.
                    byte[] packet = new byte[176];
                    byte[] packetHead = new byte[16];
                    byte[] flagBytes = DeviceControl.this.intToBytesLE(AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG);
                    System.arraycopy(flagBytes, 0, packetHead, 0, flagBytes.length);
                    byte[] encoded = new byte[160];
                    int processCount = 0;
                    byte[] pcmOut = new byte[320];

                    while (DeviceControl.this.echoCancelEnabled) {
                        if (DeviceControl.this.audioRecorder != null) {
                            // Setting echoActive makes the audio players start voice detection and
                            // capture. That is what produces echoDetected and echoFrameCount.
                            DeviceControl.this.echoActive = true;
                            int readBytes = DeviceControl.this.audioRecorder.read(recordBuffer, 0, 320);
                            if (readBytes >= 0) {
                                byte[] inBlock = new byte[320];
                                byte[] outBlock = new byte[320];
                                int block = 0;
                                // Cancellation runs only after far-end voice has been captured.
                                // Until then the raw microphone block is encoded unchanged.
                                if (DeviceControl.this.echoDetected) {
                                    while (readBytes >= 320) {
                                        System.arraycopy(recordBuffer, block * 320 + 0, inBlock, 0, 320);
                                        // Each 320-byte microphone block matches two captured
                                        // 160-byte playback blocks. So process runs when more than
                                        // one is pending and subtracts two. Otherwise only noise
                                        // suppression is applied.
                                        if (DeviceControl.this.echoFrameCount > 1) {
                                            ++processCount;
                                            EchoCancel.process(inBlock, 320, outBlock);
                                            DeviceControl.this.echoFrameCount = DeviceControl.this.echoFrameCount - 2;
                                            Log.i("nReadBytes", "echoframe:" + DeviceControl.this.echoFrameCount + "--processtime:--" + processCount);
                                        } else {
                                            EchoCancel.ns(inBlock, 320, outBlock, 1);
                                            Log.i("nReadBytes", "echoframe:" + DeviceControl.this.echoFrameCount + "--processtime:--" + processCount + "no process");
                                        }

                                        System.arraycopy(outBlock, 0, pcmOut, block * 320 + 0, 320);
                                        readBytes -= 320;
                                        ++block;
                                    }
                                } else {
                                    pcmOut = recordBuffer;
                                }

                                // 320 PCM bytes are 160 samples, and G.711u encodes each sample as
                                // one byte. Any result other than 160 is not sent.
                                int encodedLen = EchoCancel.g711uEnc(pcmOut, 320, encoded);
                                if (encodedLen == 160) {
                                    // 16-byte head (flag, length) followed by the G.711u payload
                                    byte[] lenBytes = DeviceControl.this.intToBytesLE(encodedLen);
                                    System.arraycopy(lenBytes, 0, packetHead, 4, lenBytes.length);
                                    System.arraycopy(packetHead, 0, packet, 0, packetHead.length);
                                    System.arraycopy(encoded, 0, packet, 16, encoded.length);
                                    // Written to channel 1 using whatever sessionHandle holds at
                                    // the time.
                                    PPCS_APIs.PPCS_Write(DeviceControl.this.sessionHandle, (byte) 1, packet, packet.length);
                                }

                                Log.i("aaaa", "PPCS_Write size:" + encodedLen);
                            }
                        }
                    }

                    // Reached once echoCancelEnabled is cleared. The canceller is destroyed, and
                    // echoActive is cleared so the players stop voice detection.
                    Log.i("IcareEchoCancel", "EchoCancel_destroy ret:" + EchoCancel.destroy());
                    DeviceControl.this.echoActive = false;
                }
            });
            this.echoRecordThread.start();
        } else if (!enable) {
            this.echoCancelEnabled = false;
        }

    }

    /**
     * Reports frame rate, online count and bitrate to the live listener every two seconds, from
     * counters that the live reader adds to and this thread zeroes.
     */
    private class FpsMonitorThread extends Thread {
        private int lastFrameCount_pre = 0;
        private int prevFrameCount = 0;
        private boolean running = true;
        private Object lock = new Object();
        public ArrayList<Integer> fpsSamples = new ArrayList<>();
        private int[] timeBuffer = null;

        /**
         * Takes effect only after the current wait, so the thread can run up to two more seconds.
         */
        public void stopMonitor() {
            this.running = false;
        }

        @Override
        public void run() {
            super.run();
            // lastFrameCount_pre and timeBuffer are written but not read within this class.
            this.lastFrameCount_pre = DeviceControl.this.lastFramePts;
            DeviceControl.this.initChannelMap();

            while (this.running) {
                try {
                    synchronized (this.lock) {
                        try {
                            // Each pass waits up to 2000 ms on lock before taking a sample.
                            this.lock.wait(2000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    synchronized (this.lock) {
                        // While videoParam is 0, nothing is reported and the counters are not
                        // reset, so they keep growing.
                        if (DeviceControl.this.videoParam == 0) {
                            continue;
                        }

                        // counters cover a two-second window
                        int fps = DeviceControl.this.frameCounter / 2;
                        if (DeviceControl.this.realLiveListener != null) {
                            DeviceControl.this.realLiveListener.onUpdateFpsAndOnlines(fps, DeviceControl.this.onlineNum, DeviceControl.this.byteCounter / 1024 * 8 / 2);
                        }

                        // Zeroing after the report starts the next two-second window. Frames
                        // counted between the read and the reset are lost.
                        this.timeBuffer = null;
                        this.lastFrameCount_pre = DeviceControl.this.lastFramePts;
                        DeviceControl.this.frameCounter = 0;
                        DeviceControl.this.byteCounter = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Runs one camera's peer-to-peer session. A background loop keeps the connection alive and posts
 * status changes to a Handler, while a frame reader thread drains queued video frames, decodes or
 * forwards them, and returns them to a shared buffer pool. Frames wait in pendingFrames and are
 * handled by processFrame. Each frame ends in the listener's sendRawBuf, back in frameQueue
 * through unLockFrame, or both. setContext must run before software decoding because it creates
 * the H264Decoder, and audio playback is set up once through initAudioTrack.
 */
package com.ixrelor.ipcam.lib.control;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.decoder.util.DecADPCM;
import com.decoder.util.H264Decoder;
import com.p2p.pppp_api.PPCS_APIs;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class Base_P2P_Api {
	protected final int queueCapacity = 30;
	protected final int bufferLength = 256;
	protected Handler handler = null;

	public String base_did = "";
	public String pw = "";

	public int model = 7;

	/**
	 * Starts at -1, so notifyStatusChange posts the first status it sees unless that status is
	 * itself -1.
	 */
	protected int lastReportedStatus = -1;
	protected int connectStatus = IpCamManager.DEV_CONNECTING;
	protected final int maxCmdQueueSize = 20;

	public Context mContext;

	/**
	 * Holds at most 20 commands, filled by sendCmd.
	 */
	protected ArrayBlockingQueue<CMD_Head> cmdQueue = new ArrayBlockingQueue<>(maxCmdQueueSize);

	protected Thread cmdThread = null;
	protected Thread readThread = null;

	protected FrameBufferPool frameQueue = new FrameBufferPool(0);
	/**
	 * Frames waiting for the reader thread, at most 30; while reading is off they go back to
	 * frameQueue instead of being decoded.
	 */
	protected ArrayBlockingQueue<FrameBuffer> pendingFrames = new ArrayBlockingQueue<>(queueCapacity);

	private H264Decoder decoder = null;
	public int base_FrameWidth = 0;
	public int base_FrameHeight = 0;

	public int frameBufferSize = 2048 * 1024;


	public boolean base_InitAudio = false;
	public int fps = 10;

	public AudioTrack base_AudioTrack = null;

	public int decodeWayFlg = 0;

	/**
	 * Cleared by stopCheckSession to end the connect loop; baseConnect sets it again before
	 * starting a new loop.
	 */
	private boolean connectLoopRunning = true;

	private P2pEventListener frameChangeListener;

	private Thread videoReadThread = null;

	private Thread connectThread = null;

	public boolean isIFrame_RealLive = false;

	private boolean readingVideo = false;

	/**
	 * A zero width or height marks the stream size as unknown, so the next video frame reports its
	 * size to the listener; turning play off or calling reGetIFrame resets both.
	 */
	private int streamWidth = 0;
	private int streamHeight = 0;
	private int frameType;
	private ByteBuffer frameBuffer;

	public Base_P2P_Api(String did, Handler mhandler){
		this.handler = mhandler;
		base_did = did;
	}


	public void setContext(Context mContext){
		this.mContext = mContext;
		// The software decode path in processFrame calls this decoder, so it throws a
		// NullPointerException if setContext was never called.
		decoder = new H264Decoder(this.mContext, 0);
	}


	public void setDecodeWay(int decode){
		decodeWayFlg = decode;
	}

	public int getDecodeWay(){
		return decodeWayFlg;
	}

	public int connect(String did,int did_type){
		return 0;
	}
	
	/**
	 * The loop ends on its next check, because the flag is false and connectThread no longer
	 * points at it; it may still finish its current connect attempt and sleep first.
	 */
	public void stopCheckSession(){
		connectLoopRunning = false;
		connectThread = null;
	}
	
	public void startReadVideo(boolean play,Handler handler_t,byte quality,byte Resoluton){

		this.readingVideo = play;
		if(this.readingVideo == false){
			streamWidth = 0;
			streamHeight = 0;
		}else{
			if(frameChangeListener != null){
				frameChangeListener.refreshDid(base_did);
			}
			startFrameReader();	
		}
	}

	public void startReadPlaybackVideo(boolean play,int channel){
		this.readingVideo = play;
		if(this.readingVideo == false){
			streamWidth = 0;
			streamHeight = 0;
		}else{
			if(frameChangeListener != null){
				frameChangeListener.refreshDid(base_did);
			}
			startFrameReader();
		}
	}
	
	/**
	 * Forgets the stream size and releases every pooled frame, so the next video frame is treated
	 * as the first and its size is reported again.
	 */
	public void reGetIFrame(){
		isIFrame_RealLive = false;
		streamWidth = 0;
		streamHeight = 0;
		clearFrameQueue();
	}

	protected void startFrameReader(){
		// The reader loop never ends, so once a thread has started it stays alive and later calls
		// start no second reader.
		if(videoReadThread == null || !videoReadThread.isAlive()){
			videoReadThread = new Thread(new Runnable()
			{  
				@Override
				public void run()
				{  		
					// The loop has no exit. When reading is off it returns queued frames to the pool
					// and sleeps 300 ms; otherwise it takes at most one frame every 30 ms.
					while(true) {
						if(readingVideo == false){
							if(pendingFrames.size()>0){
								for(FrameBuffer f; (f = pendingFrames.poll()) != null; ) unLockFrame(f);
								Log.i("test_new_decode","11111 hhhhhh----33333:");
							}
							try {
									Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue ;
						}
						// poll does not block, so an empty queue just waits for the next pass; at
						// one frame per 30 ms pass the reader handles at most about 33 frames a
						// second.
						FrameBuffer b = pendingFrames.poll();
						if(b != null) {
							processFrame(b);
						}
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			videoReadThread.start();
		}
	}



	/**
	 * Codec ids 3 and 78 are treated as video; any other frame returns to the pool untouched. With
	 * decodeWayFlg 1 the raw frame goes to the listener with the size taken as 1280x720; otherwise
	 * the H264Decoder decodes it into the frame's yuvData.
	 */
	private void processFrame(FrameBuffer b){
		if(b != null){
			frameType = b.header.codecId;
			switch(frameType) {
				case 3:
				case 78:
					if (decodeWayFlg == 1) {
						//硬解码：分辨率固定按1280x720上报
						if(streamWidth == 0 || streamHeight == 0){
							frameBuffer = ByteBuffer.allocateDirect(b.length);
							frameBuffer.put(b.buffer, 0, b.length);
							int frame_w = 1280;
							int frame_h = 720;
							Log.i("test_new_decode",	"55555 hhhhhh----frame_w = "+frame_w +"-----frame_h = "+frame_h+"------ret = ");
								streamWidth = frame_w;
								streamHeight = frame_h;

								// On the first frame after a reset, the frame is sent only if
								// onFrameChange returns true, and in every case it is released
								// before the method returns.
								if(frameChangeListener != null){
									if(frameChangeListener.onFrameChange(this, streamWidth, streamHeight)){
										frameChangeListener.sendRawBuf(this, b);
											unLockFrame(b);
											return;
									}else{
										unLockFrame(b);
										return;
									}
								}else{
									unLockFrame(b);
									return;
								}
						}

						// Later frames go straight to the listener and are released as soon as
						// sendRawBuf returns.
						if(streamWidth > 0 && streamHeight > 0){
							if(frameChangeListener != null)
							{
								frameChangeListener.sendRawBuf(this, b);
							}
							unLockFrame(b);
						}
					}else{
						//软解码
						frameBuffer = ByteBuffer.allocateDirect(b.length);
						frameBuffer.put(b.buffer, 0, b.length);
						decoder.consumeNalUnitsFromDirectBuffer(frameBuffer, b.length, 0);
						int frame_w = decoder.getWidth();
						int frame_h = decoder.getHeight();
						// A non-positive width or height keeps the previous size; with no size
						// known yet, the frame is released below.
						if(frame_w > 0 && frame_h > 0){
							// onFrameChangeSoftDecode fires only on the first positive size after
							// a reset; a later resolution change just updates the fields.
							if(streamWidth == 0 || streamHeight == 0){
								if(frameChangeListener != null){
									frameChangeListener.onFrameChangeSoftDecode(this,frame_w,frame_h);
								}
							}
							streamWidth = frame_w;
							streamHeight = frame_h;
						}
						
						if(streamWidth > 0 && streamHeight > 0){
							int frameByteSize = decoder.getOutputByteSize();
							int getByteSize = b.yuvData.yuvbuffer.capacity();
							if(frameByteSize != 0 && decoder.isFrameReady()){
								base_FrameWidth = streamWidth;
								base_FrameHeight = streamHeight;
								// yuvData is reused across frames and gets a new buffer only when
								// the decoder's output byte size differs from the current
								// capacity.
								if(b.yuvData == null){
									b.yuvData = new YUVData(streamWidth,streamHeight,ByteBuffer.allocateDirect(frameByteSize));
								}else{
									if(getByteSize != frameByteSize){
										b.yuvData.width = streamWidth;
										b.yuvData.height = streamHeight;
										b.yuvData.yuvbuffer = ByteBuffer.allocateDirect(frameByteSize);
									}else{
										b.yuvData.width = streamWidth;
										b.yuvData.height = streamHeight;		
									}
								}
								// On a successful decode with a listener set, the frame is handed
								// over and not released here; otherwise it returns to the pool.
								if(decoder.decodeFrameToDirectBuffer(b.yuvData.yuvbuffer) == 0 && frameChangeListener != null){
									frameChangeListener.sendRawBuf(this, b);
								}else{
									unLockFrame(b);
								}
							}else{
								unLockFrame(b);
							}	
						}else{
							unLockFrame(b);
						}
					}

					break;
				default:
					unLockFrame(b);
			}
		}
	}

	public int baseConnect() {
		// Only one connect loop runs; a call while it is alive just returns 0.
		if (null == connectThread || !connectThread.isAlive()) {
			connectLoopRunning = true;
			connectThread = new Thread() {
				public void run() {
					while (connectLoopRunning && connectThread == this) {
						try {
							// About every 2.5 s, a connected session is checked and the result
							// becomes the new status. Any other status except a wrong password
							// triggers a fresh connect, reported first as connecting. A wrong
							// password stops retries until the status is changed, for example by
							// disConnect.
							if(connectStatus == IpCamManager.DEV_CONNECTED){
								int ret = IpCamManager.sessionCheck(Base_P2P_Api.this);
								connectStatus = ret;
								notifyStatusChange();
							}else if(connectStatus != IpCamManager.DEV_WRONGPWD){//未连接,尝试重新连接
								connectStatus = IpCamManager.DEV_CONNECTING;
								notifyStatusChange();
								int ret = IpCamManager.connect(Base_P2P_Api.this);
								connectStatus = ret;
								notifyStatusChange();
							}
                            sleep(2500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			connectThread.start();
		}

		return 0;
	}

	private void notifyStatusChange() {
		// Posts only real changes, so repeated checks returning the same status send nothing; the
		// message carries the connect action type in what and the response in obj.
		if (lastReportedStatus != connectStatus) {
			lastReportedStatus = connectStatus;
			P2p_Action_Response actionResponse = new P2p_Action_Response(IpCamManager.Action_Connect, base_did, connectStatus, 0, false, null, null);
			Message message = new Message();
			message.what = actionResponse.action_Type;
			message.obj = actionResponse;
			handler.sendMessage(message);
		}
	}

    public int sessionCheck(){
    	return 0;
    }
    
    public void disConnect(){
    	// Only sets the status; if the connect loop is running it treats this as not connected and
    	// reconnects on its next pass.
    	this.connectStatus = IpCamManager.DEV_DISCONNECT;
    }

    
    public static void deinitP2P(){
    	// Static: deinitializes both P2P SDKs and only logs their return codes.
    	int ret_t = PPCS_APIs.PPCS_DeInitialize();
    	int tutk_iotc = CameraP2pSession.deInitSdk();
    	Log.i("aaaa","ppcsret:"+ret_t+"--tutkret:"+tutk_iotc);
    }
    
    
	public int getConnectStatus() {
		return connectStatus ;
	}

	public boolean sendCmd(CMD_Head cmd){
		if(cmdQueue == null){
			return false;
		}
		// A full queue (capacity 20) returns false.
		return cmdQueue.offer(cmd);
	}

	public void setFrameChangeInterface(P2pEventListener frameChangeInterface){
		this.frameChangeListener = frameChangeInterface;
	}
	
	/**
	 * The pool methods share this object's lock, so callers on different threads never touch
	 * frameQueue at the same time.
	 */
	public synchronized FrameBuffer getlockFrame(){
		return frameQueue.acquire();
	}
	
	public synchronized void clearFrameQueue(){
		frameQueue.releaseAll();
	}
	
	public synchronized void unLockFrame(FrameBuffer buf){
		frameQueue.release(buf);
	}
	
	/**
	 * Once a track exists, base_InitAudio makes later calls return false. chl 1 selects stereo and
	 * bit 1 selects 16-bit PCM, any other value mono or 8-bit; for example, chl 0 and bit 1 give a
	 * mono 16-bit track.
	 */
	protected synchronized boolean initAudioTrack(int samplingRate, int chl,int bit,int decoder_type){
		if(base_InitAudio)
			return false;
		int config = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		
        if (chl == 1)
        	config = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        else
        	config = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        
        int bits = AudioFormat.ENCODING_PCM_8BIT;
       
        if (bit == 1){
        	bits = AudioFormat.ENCODING_PCM_16BIT;
        }else{
        	bits = AudioFormat.ENCODING_PCM_8BIT;
        }
       
        int mini = AudioTrack.getMinBufferSize(samplingRate, config, bits);
        // An unsupported rate or format returns false before any track is created.
        if(mini == AudioTrack.ERROR_BAD_VALUE || mini == AudioTrack.ERROR)
        	return false;
     
       	if(base_InitAudio == false){
       	   	try {
    			// The minimum buffer size is also the track buffer size.
    			base_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplingRate, config, bits, mini, AudioTrack.MODE_STREAM);
    		} catch (IllegalArgumentException e) {
    			e.printStackTrace();
    			return false;
    		}
       		// Decoder types 139 and 140 reset the static ADPCM decoder state before playback
       		// starts.
       		if(decoder_type == 139 || decoder_type == 140){
       			DecADPCM.ResetDecoder();
       		}
         	base_AudioTrack.setStereoVolume(1.0f,1.0f);
        	base_AudioTrack.play();
        	base_InitAudio = true;
        	return true;
       	}         	
        return false;
	}
}

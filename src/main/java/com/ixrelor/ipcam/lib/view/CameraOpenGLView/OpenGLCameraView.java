/*
 * Shows a camera stream on a GLSurfaceView in one of two ways: decodeWay 0 hands decoded YUV
 * frames to a YuvRenderer, and decodeWay 1 feeds compressed H.264 data to a MediaCodec that draws
 * into a SurfaceTexture owned by a CameraTextureRenderer. One of the initView overloads must run
 * before frames, snapshots or a listener arrive, because those calls cast m_OpenGLRender according
 * to decodeWay. Frames come in through the P2pEventListener callbacks. onFrameChange creates or
 * reconfigures the decoder for a new resolution, and sendRawBuf forwards frames to setFrameData
 * only while flg_mediacode_init_over is true. With auto-sizing on, a size change posts a message
 * to a Handler, which resizes the layout so the width is kept and the height follows the video
 * aspect ratio.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.FrameBuffer;
import com.ixrelor.ipcam.lib.control.P2pEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class OpenGLCameraView extends GLSurfaceView implements SurfaceHolder.Callback, P2pEventListener {

	private final static int MSG_SetViewSize = 100;
	/**
	 * Multiplied by mCount in onFrame to build rising presentation timestamps, which
	 * queueInputBuffer takes in microseconds: frame 1 gets 30 and frame 2 gets 60.
	 */
	private static final int TIME_INTERNAL = 30;
	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
	private GestureDetector mGestureDetector;
	private OpenGLCameraInfterface openGLCameraInfterface;
	private Calendar m_touchDownT;
	private Surface mOutputSurface;
	private byte[] buf;
	private Renderer m_OpenGLRender = null;
	/**
	 * When true, any change of video size posts MSG_SetViewSize so the view follows the stream's
	 * aspect ratio.
	 */
	private boolean m_isAutoChange = false;
	private int m_dataWidth = 0;
	private int m_dataHeight = 0;
	private int m_viewWidth = 0;
	private int m_viewHeight = 0;

	// 解码方式
	private int decodeWay = 0;

	/**
	 * Exists only on the decodeWay 1 path; it is created on the first onFrameChange and
	 * reconfigured on later ones.
	 */
	private MediaCodec decoder = null;

	private int mCount = 1;

	private String did;

	/**
	 * Cleared at the start of onFrameChange and set again only after the decoder is configured, so
	 * sendRawBuf discards frames that arrive during reconfiguration.
	 */
	private boolean flg_mediacode_init_over = false;// false：不允许送显，true：允许送显

	/* zoom define */
	private boolean m_isZoom = true;
	private float m_XDiff = 0;
	private float m_YDiff = 0;
	private float m_Scale = 1.0F;
	private final int DIFF = 100;
	private static final float ZOOM_MAX = 5.0F;
	private float m_x = 0;
	private float m_y = 0;
	private float m_dis = 300;

	/**
	 * Set after onFrame fails while a listener is present. It blocks further decoder input and
	 * makes reConfigDecoder rebuild the codec, and onFrameChange clears it.
	 */
	private boolean decode_fail = false;

	private final float ff = 1.0F;
	private float base = 1.0F;
	private boolean drag_flg = true;

	private Context mContext;

	public OpenGLCameraView(Context context) {
		super(context);
		mContext = context;
	}

	public OpenGLCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Built without an explicit Looper, so it is bound to the looper of the thread that constructs
	 * the view and runs layout changes there.
	 */
	private Handler m_Habdler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SetViewSize:
				try {
					// Keeps the current width and scales the height: for 1280x720 video and a
					// width of 1080, 720*1080/1280f = 607.5, which truncates to 607.
					m_viewHeight = (int) (m_dataHeight * m_viewWidth / (float) m_dataWidth);
					setViewSize(m_viewWidth, m_viewHeight);
				} catch (Exception e) {
				}
				break;
			default: {
				super.handleMessage(msg);
			}
				break;
			}
		}
	};

	public void setIsSupportZoom(boolean isZoom) {
		this.m_isZoom = isZoom;
	}

	/**
	 * Always takes the texture path without a device id, and display stays off until onFrameChange
	 * configures a decoder.
	 */
	public void initView() {
		setEGLContextClientVersion(2);
		decodeWay = 1;
		m_OpenGLRender = new CameraTextureRenderer(mContext);
		setRenderer(m_OpenGLRender);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		flg_mediacode_init_over = false;
	}

	/**
	 * Path 0 needs no codec, so display is enabled at once. Path 1 waits for onFrameChange, and
	 * any other value creates no renderer.
	 */
	public void initView(Base_P2P_Api m_api) {
		setEGLContextClientVersion(2);
		did = m_api.base_did;
		decodeWay = m_api.getDecodeWay();
		if (decodeWay == 0) {
			m_OpenGLRender = new YuvRenderer();
			setRenderer(m_OpenGLRender);
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			flg_mediacode_init_over = true;
		} else if (decodeWay == 1) {
			m_OpenGLRender = new CameraTextureRenderer(mContext);
			setRenderer(m_OpenGLRender);
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			flg_mediacode_init_over = false;
		}
	}

	public void snapShot() {
		if (decodeWay == 0) {
			((YuvRenderer) m_OpenGLRender).snapshotRequested = true;
		} else if (decodeWay == 1) {
			((CameraTextureRenderer) m_OpenGLRender).snapshotRequested = true;
		}
	}

	/**
	 * Reads at the current video dimensions. It returns null when decodeWay is neither 0 nor 1.
	 */
	public Bitmap getSnapshotBitmap() {
		Bitmap bitmap = null;
		if (decodeWay == 0) {
			bitmap = ((YuvRenderer) m_OpenGLRender).readViewportBitmap(m_dataWidth, m_dataHeight);
		} else if (decodeWay == 1) {
			bitmap = ((CameraTextureRenderer) m_OpenGLRender).readViewportBitmap(m_dataWidth, m_dataHeight);
		}
		return bitmap;
	}

	/**
	 * Must follow initView, since it also writes the listener into the renderer that initView
	 * creates.
	 */
	public void setOpenGLCamraInterface(OpenGLCameraInfterface openGLCameraInfterface) {
		this.openGLCameraInfterface = openGLCameraInfterface;
		if (decodeWay == 0) {
			((YuvRenderer) m_OpenGLRender).snapshotListener = openGLCameraInfterface;
		} else if (decodeWay == 1) {
			((CameraTextureRenderer) m_OpenGLRender).snapshotListener = openGLCameraInfterface;
		}
	}

	/**
	 * 创建解码器
	 * 
	 * @param mWidth
	 * @param mHeight
	 */
	private void createMeadiaCodec(int mWidth, int mHeight) {

		// Wrapping the renderer's SurfaceTexture makes decoded frames go straight to the GL
		// texture. If creation throws, decoder may stay null, and onFrame then reports failure.
		try {
			mOutputSurface = new Surface(((CameraTextureRenderer) m_OpenGLRender).createSurfaceTexture());

			// 获取一个H264编码的解码器
			decoder = MediaCodec.createDecoderByType(MIME_TYPE);
			// 创建视频格式，H264编码
			MediaFormat mFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
			// 关键帧间隔
			mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);

			decoder.configure(mFormat, mOutputSurface, null, 0);
			decoder.start();
		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * 解码配置
	 */
	private void reConfigDecoder(int mWidth, int mHeight) {
		// Reuses the existing output surface. The normal path uses flush and stop to return the
		// codec to a state where it can be configured again, while after a decode failure the
		// codec is replaced. It does nothing while decoder is null.
		try {
			if (decoder != null) {
				Log.i("aaaa", "OLD:" + m_dataWidth + "NEW:" + mWidth);
				if (!decode_fail) {
					decoder.flush();
					decoder.stop();
				} else {
					decoder.release();
					decoder = MediaCodec.createDecoderByType(MIME_TYPE);
					Log.i("55555 hhhhhh", "RESET DECODE");
				}

				MediaFormat mFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);

				decoder.configure(mFormat, mOutputSurface, null, 0);
				decoder.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 实时更新view大小
	 * 
	 * @param viewWidth
	 * @param viewHeight
	 * @param isAutoChange
	 */
	public void setAutoSize(int viewWidth, int viewHeight, boolean isAutoChange) {
		// Sets a fixed layout size and decides whether later video size changes resize the view.
		m_viewWidth = viewWidth;
		m_viewHeight = viewHeight;
		m_isAutoChange = isAutoChange;
		ViewGroup.LayoutParams params = getLayoutParams();
		// getLayoutParams is null before the view is attached, so fresh params are created and
		// then given the explicit size.
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = m_viewWidth;
		params.height = m_viewHeight;
		setLayoutParams(params);
	}

	/**
	 * 更改view大小
	 * 
	 * @param viewWidth
	 * @param viewHeight
	 */
	public void setViewSize(int viewWidth, int viewHeight) {
		// Like setAutoSize but leaves the auto flag alone; m_Habdler calls it for each resize.
		m_viewWidth = viewWidth;
		m_viewHeight = viewHeight;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.width = m_viewWidth;
		params.height = m_viewHeight;
		setLayoutParams(params);
	}

	// 数据输入
	public void setFrameData(FrameBuffer buffer) {

		if (decodeWay == 0) {
			// On the YUV path the buffer carries its own frame size, so a resize is posted
			// whenever that size differs.
			if (m_isAutoChange && (m_dataWidth != buffer.yuvData.width || m_dataHeight != buffer.yuvData.height)) {
				m_dataWidth = buffer.yuvData.width;
				m_dataHeight = buffer.yuvData.height;
				m_Habdler.sendEmptyMessage(MSG_SetViewSize);
			}

			((YuvRenderer) m_OpenGLRender).setFrame(buffer.yuvData.yuvbuffer, buffer.yuvData.width, buffer.yuvData.height);
		} else if (decodeWay == 1) {

			// Copies exactly buffer.length bytes into a new array each call, taking one compressed
			// frame per call.
			buf = new byte[buffer.length];
			System.arraycopy(buffer.buffer, 0, buf, 0, buf.length);

			// Once decode_fail is set, frames skip the decoder until onFrameChange clears it.
			// Failure is recorded only when a listener exists, so without one every frame retries.
			if (!decode_fail && !onFrame(buf, 0, buf.length)) {
				if (openGLCameraInfterface != null) {
					openGLCameraInfterface.onDecodFail(did);
					decode_fail = true;
				}
			}

		}

		// Needed because the render mode is RENDERMODE_WHEN_DIRTY, so nothing redraws without this
		// request.
		requestRender(); // 通知线程进行刷新显示
	}

	/**
	 * Both dequeue calls use a zero timeout, so this never blocks. When no input buffer is free
	 * the frame is dropped and true is still returned, and it returns false only when decoder is
	 * null or a codec call throws.
	 */
	public boolean onFrame(byte[] buf, int offset, int length) {
		boolean readyForPlaying = false;
		try {
			if (decoder != null) {
				// Get input buffer index
				int inputBufferIndex = decoder.dequeueInputBuffer(0);

				if (inputBufferIndex >= 0) {
					ByteBuffer inputBuffer = decoder.getInputBuffers()[inputBufferIndex];
					inputBuffer.clear();
					inputBuffer.put(buf, offset, length);
					decoder.queueInputBuffer(inputBufferIndex, 0, length, mCount * TIME_INTERNAL, 0);
					mCount++;
				}

				// Get output buffer index
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
				// Drains every ready output buffer and releases each with render true, which sends
				// it to the surface. Negative status codes such as try-again or format-changed end
				// the loop.
				while (outputBufferIndex >= 0) {

					decoder.releaseOutputBuffer(outputBufferIndex, true);
					outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
				}
				readyForPlaying = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return readyForPlaying;
	}

	/**
	 * 保存bitmap到文件
	 * 
	 * @param bm
	 * @param fileName
	 * @return
	 */
	private boolean saveBitmap(Bitmap bm, String picPath, String fileName) {
		// The file name is appended directly, so picPath must end with a path separator.
		File sd_card_deir = new File(picPath);
		if (!sd_card_deir.exists()) {
			sd_card_deir.mkdirs();
		}
		File sd_card_path = new File(picPath + fileName);
		if (sd_card_path.exists()) {
			sd_card_path.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(sd_card_path);
			if (bm.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Recycles the bitmap on every exit path, so the caller must not use it afterwards.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		return false;
	}

	/**
	 * Releases the surface, then stops and releases the codec, then releases the renderer. An
	 * exception in any step skips the remaining steps.
	 */
	public void releaseGl() {
		try {
			if (mOutputSurface != null) {
				mOutputSurface.release();
				mOutputSurface = null;
			}
			if (decoder != null) {
				decoder.stop();
				decoder.release();
				decoder = null;
			}

			if (m_OpenGLRender != null) {
				if (m_OpenGLRender instanceof CameraTextureRenderer) {
					((CameraTextureRenderer) m_OpenGLRender).release();
				} else if (m_OpenGLRender instanceof YuvRenderer) {
					((YuvRenderer) m_OpenGLRender).release();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startVideo(Base_P2P_Api m_api, boolean force) {

	}

	/**
	 * Turns display off, sets up the decoder for the new size, records that size, posts a resize,
	 * waits, tells the listener, then turns display back on and clears the failure state. It
	 * always returns true.
	 */
	@Override
	public boolean onFrameChange(Base_P2P_Api m_api, int width, int height) {

		did = m_api.base_did;
		flg_mediacode_init_over = false;
		// 当分辨率发现变化 如果配置过一次了就重新配置不需要再开一遍
		if (decoder == null) {
			createMeadiaCodec(width, height);
		} else {
			reConfigDecoder(width, height);
		}

		m_dataWidth = width;
		m_dataHeight = height;

		if (m_isAutoChange) {
			// 如果可变分辨率改变设置
			m_Habdler.sendEmptyMessage(MSG_SetViewSize);
		}

		// Blocks the calling thread for 300 ms, and during that time sendRawBuf sees the flag
		// false and drops frames.
		try {
			// 配置解码器后延时等待300毫秒
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (openGLCameraInfterface != null) {
			openGLCameraInfterface.onShowVideo(m_dataWidth, m_dataHeight);
		}

		flg_mediacode_init_over = true;

		decode_fail = false;

		return flg_mediacode_init_over;
	}

	@Override
	public void sendRawBuf(Base_P2P_Api m_api, FrameBuffer buffer) {

		// Null buffers are ignored, and frames that arrive while display is off are logged and
		// dropped.
		if (flg_mediacode_init_over) {
			if (buffer != null) {
				setFrameData(buffer);
			}
		} else {
			Log.i("MKMKMK", "sendRawBuf-------else---did = " + m_api.base_did);
		}
	}

	@Override
	public void refreshDid(String did) {
		// This id is what onDecodFail reports.
		this.did = did;
	}

	@Override
	public void onFrameChangeSoftDecode(Base_P2P_Api m_api, int width, int height) {
		m_dataWidth = width;
		m_dataHeight = height;
		if (m_isAutoChange) {
			m_Habdler.sendEmptyMessage(MSG_SetViewSize);
		}
		if (openGLCameraInfterface != null) {
			openGLCameraInfterface.onShowVideo(m_dataWidth, m_dataHeight);
		}

	}

	// 两指之间的距离
	private float distance(MotionEvent event) {
		// Needs an event with at least two pointers: points (0,0) and (300,400) give
		// sqrt(90000+160000) = 500.
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

}

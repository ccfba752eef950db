/*
 * Abstract Activity base for a camera viewer that talks to a host over a single TCP connection,
 * records microphone audio for talk-back and turns touch gestures into direction commands.
 * onCreate reads intent extras and the data URI, then calls the parseInfo and init hooks. Before
 * the connection thread runs, setVerifyBuf must fill sendBuf and sendLen, because that thread
 * writes them as its first line. Every non-empty reply from the host goes through uHandler to
 * onMainMessageReceived, which cancels the one-second timeout that executeCommand arms. Commands,
 * speech results ("yy:") and voice frames ("dj:") are all sent as newline-terminated lines through
 * the shared printWriterClient.
 */
package com.calroro.camplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calroro.camplayer.animation.MonIndicator;
import com.calroro.camplayer.audiocodec.CMG711;
import com.calroro.camplayer.base.DataShow;
import com.calroro.camplayer.base.PathSettings;
import com.calroro.camplayer.constant.PlayerConstant;
import com.calroro.camplayer.dialog.PrelocationAlertDialog;
import com.calroro.camplayer.iflyspeech.SpeechCallback;
import com.calroro.camplayer.iflyspeech.SpeechControl;
import com.calroro.camplayer.log.SmartLog;
import com.calroro.camplayer.parse.IpAddressParse;
import com.calroro.camplayer.shake.ShakeDetector;
import com.calroro.camplayer.util.DataUtil;
import com.calroro.camplayer.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SetJavaScriptEnabled")
public abstract class CameraPlayerBase extends Activity
        implements GestureDetector.OnGestureListener, View.OnTouchListener, GestureDetector.OnDoubleTapListener, ShakeDetector.Listener {
	private final String TAG = CameraPlayerBase.class.getSimpleName();
	protected Context mContext;
	/**
	 * Boxed Boolean that stays null unless the intent carries the isFirstDirectLaunch extra.
	 */
	protected Boolean isFirstDirectLaunch;
	protected String WebUrl;
	protected String ServerDomain;
	protected int ServerPort;
	protected String UserID;
	protected String Token;
	protected String HicID;
	protected String CameraID;

	/**
	 * Taken from the "mediaUrl" extra, and null when the extra is absent.
	 */
	protected String urlToStream;

	protected String appDataFolder;

	protected TextView infoTips;
	protected TextView connTips;
	protected Animation animFadeOut;
	protected Chronometer timer;
	protected ImageButton snapShot;
	protected ImageButton videoRecord;
	protected ImageButton setPoint;
	protected ImageButton voiceControl;
	protected ImageButton voiceTalk;

	/**
	 * Filled in init from R.array.item.
	 */
	protected String[] items; // 装预置位名称
	protected PrelocationAlertDialog mPrelocationAlertDialog;
	protected HashMap<String, String> locResults = new HashMap<>();

	/**
	 * Matches indicators index for index, and both arrays are passed to the dialog's initAction in
	 * init.
	 */
	protected Integer[] prelocales = {R.id.prelocale1, R.id.prelocale2, R.id.prelocale3, R.id.prelocale4,
			R.id.prelocale5, R.id.prelocale6}; // 预置位LinearLayout的id
	protected Integer[] indicators = {R.drawable.ic_unarrive1, R.drawable.ic_unarrive2, R.drawable.ic_unarrive3,
			R.drawable.ic_unarrive4, R.drawable.ic_unarrive5, R.drawable.ic_unarrive6}; // 预置位箭头的状态

	protected WebView webView;
	protected String command;

	//===================================
	private volatile boolean mic=false;
	// 语音传输字符数组
	private char[] voiceSendBuf = new char[45000];

	// 采样频率及采样间隔
	protected final int SAMPLE_RATE = 8000;
	/**
	 * Pause in milliseconds between voice frames.
	 */
	private final int SAMPLE_INTERVAL = 20; // 20毫秒
	/**
	 * One hundred times the platform minimum for 8 kHz mono 16-bit audio, used both as the
	 * recorder buffer and as the largest read. For example, a 640-byte minimum gives 64000 bytes,
	 * which is 2 s at 16000 bytes per second.
	 */
	protected final int BUF_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE,
			AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 100;

	/**
	 * Bundle key under which each line received from the host is passed to uHandler.
	 */
	protected final String NORM_MSG = "message";

	protected final String CONN_MSG = "connect";
	protected final String CONN_ERROR = "error";
	protected final String CONN_TIMEOUT = "timeout";
	protected final String CONN_ONGOING = "connecting";
	protected final String CONN_LIVEVIDEO = "livevideo";

	/**
	 * Shared outgoing line buffer for both the verification string and commands, and sendLen
	 * counts its valid chars. It is filled on the caller's thread and read later by a worker
	 * thread.
	 */
	private char[] sendBuf = new char[500];
	/**
	 * Keeps the read loop running and is cleared only in onKeyDown.
	 */
	private boolean isConnected = true;
	protected Socket socketClient = null;
	protected PrintWriter printWriterClient = null;
	/**
	 * Minimum fling distance in pixels along one axis. The velocity floor of 0 accepts any nonzero
	 * speed.
	 */
	protected final int FLING_MIN_DISTANCE = 125;
	protected final int FLING_MIN_VELOCITY = 0;

	/**
	 * Last fling direction, or null when no axis passed the distance threshold.
	 */
	protected PlayerConstant.FLING_TYPE type;

	// ifly语音控制回调把结果封装到消息中，handler接收并处理
	protected SpeechCallback mSpeechCallback;



	protected SpeechControl mSpeechControl;

	protected final int PERMISSION_REQUEST_SNAPSHOT = 1;
	protected final int PERMISSION_REQUEST_VIDEORECORD = 2;
	protected final int PERMISSION_REQUEST_VOICECONTROL = 3;
	protected final int PERMISSION_REQUEST_VOICETALK = 4;

	// 连接主机，发送校验信息后循环读取主机消息并转交uHandler
	protected Runnable mTcpClientConnection = new Runnable() {

		@Override
		public void run() {
			try {
				// The PrintWriter auto-flushes, and the verification line is written before any
				// reply is read, so the host receives it first.
				socketClient = new Socket(IpAddressParse.getInetAddress(ServerDomain), ServerPort);
				printWriterClient = new PrintWriter(socketClient.getOutputStream(), true);
				printWriterClient.write(sendBuf, 0, sendLen);
				printWriterClient.flush();

				// The loop ends on a null read (end of stream), on an IOException, or when
				// isConnected is false; the flag is checked only between reads.
				while (isConnected) {
					try {
						String result = DataUtil.readFromInputStream(socketClient.getInputStream());
						if (result == null)
							break;
						// Empty reads are dropped. uHandler was built with the Activity, so
						// handleMessage runs on that thread rather than on this socket thread.
						if (!result.isEmpty()) {
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString(NORM_MSG, result);
							msg.setData(data);
							uHandler.sendMessage(msg);
							// Waits 100 ms after each delivered message before reading again.
							Thread.sleep(100);
						}
					} catch (IOException e) {
						SmartLog.logi(TAG, "Read Failure! Error: " + e.toString());
						break;
					}
				}
			} catch (Exception e) {
				// A failed connect or resolve lands here and ends the thread after logging, which
				// can leave socketClient null.
				SmartLog.logi(TAG, "socket发起连接异常 " + e);
				e.printStackTrace();
			}
		}
	};

	protected MonIndicator monIndicator;
	protected AudioRecord audioRecord;

	protected int sendLen;
	@SuppressLint("HandlerLeak")
	protected Handler speech_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String text = (String) msg.obj;

			switch (msg.what) {
				case 0:
					infoTips.setText(R.string.listening);
					monIndicator.setVisibility(View.VISIBLE);
					break;
				case 1:
					infoTips.setText(text);
					monIndicator.setVisibility(View.INVISIBLE);
					// For example, the text "left" is sent as the line "yy:left\n" through
					// executeCommand, which also arms the timeout.
					command = "yy:" + text;
					executeCommand(command);
					break;
				case -1:
					infoTips.setText(text);
					monIndicator.setVisibility(View.INVISIBLE);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Writes whatever sendBuf and sendLen hold when the thread runs. If printWriterClient is null,
	 * the exception is caught and only printed.
	 */
	protected Runnable execCommand = new Runnable() {

		@Override
		public void run() {
			try {
				printWriterClient.write(sendBuf, 0, sendLen);
				printWriterClient.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected Runnable voiceTalkBase = new Runnable() {

		@Override
		public void run() {
			byte[] buf = new byte[BUF_SIZE];

			try {
				// The recorder is created once and reused, and talkStop only stops it.
				if (audioRecord == null) {
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
							AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, BUF_SIZE);
				}
				audioRecord.startRecording();

				while (mic) {
					int bytes_read = audioRecord.read(buf, 0, BUF_SIZE);
					if (bytes_read < 0)
						break;
					CMG711 enc = new CMG711();
					// Encodes in place, and the next line keeps the first bytes_read/2 bytes. For
					// example, 3200 PCM bytes become 1600 bytes, which is 2136 Base64 chars and a
					// 2140-char frame.
					enc.encode(buf, 0, bytes_read, buf);

					String bufString = Base64.encodeToString(DataUtil.subBytes(buf, 0, bytes_read / 2), Base64.NO_WRAP);

					// 将语音数据放入发送缓冲区

					char type = 'd';
					char subtype = 'j';

					voiceSendBuf[0] = type;
					voiceSendBuf[1] = subtype;
					voiceSendBuf[2] = ':';
					for (int i = 0; i < bufString.length(); i++) {
						voiceSendBuf[i + 3] = bufString.charAt(i);
					}

					voiceSendBuf[bufString.length() + 3] = '\n';
					int voiceLen = bufString.length() + 4;

					// 发送语音数据的时候，只是发送，不接收
					try {
						// A failed write only shows a tip, and the loop goes on recording.
						printWriterClient.write(voiceSendBuf, 0, voiceLen);
						printWriterClient.flush();
					} catch (Exception e) {
						DataShow.showTip(getBaseContext(), "主机连接失败");
					}

					Thread.sleep(SAMPLE_INTERVAL, 0);
				}
			} catch (InterruptedException e) {
				SmartLog.logi(TAG, "InterruptedException: " + e.toString());
				mic = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化通用信息
		mContext = getBaseContext();

		Intent in = getIntent();
		if (in != null) {
			Bundle bundle = in.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("mediaUrl")) {
					urlToStream = bundle.getString("mediaUrl");
				}
				if (bundle.containsKey("isFirstDirectLaunch")) {
					isFirstDirectLaunch = bundle.getBoolean("isFirstDirectLaunch");
					SmartLog.logd(TAG, "从通知栏直接启动 " + isFirstDirectLaunch);
				}
			}

			String scheme = in.getScheme();
			if (scheme != null) {
				Uri uri = in.getData();
				String uriStr = uri.toString();
				String[] uriSplit = uriStr.split("@");

				parseInfo(scheme, uriSplit);

				SmartLog.logv(TAG, "CameraPlayer received string ..." + uriStr);

			}

			// Runs after parseInfo so subclass fields are already set. init is skipped entirely
			// when there is no intent.
			init();
		}
	} // end of onCreate

	// 解析配置信息
	protected void parseInfo(String scheme, String[] uriSplit) {
	}

	/**
	 * Checks the save path first, then loads the preset names and wires the dialog to the six
	 * layout ids and six arrow drawables.
	 */
	protected void init() {
		PathSettings.savePathExists();
		items = getResources().getStringArray(R.array.item);
		mPrelocationAlertDialog = new PrelocationAlertDialog(this);
		mPrelocationAlertDialog.initAction(prelocales, indicators);
	}

	/**
	 * Builds "hic-camera-token\n". For example, "H1", "C2" and "T3" give "H1-C2-T3\n" with sendLen
	 * 9, which is the three lengths plus two dashes and a newline.
	 */
	protected void setVerifyBuf(String hic_id, String camera_id, String token) {
		for (int i = 0; i < hic_id.length(); i++) {
			sendBuf[i] = hic_id.charAt(i);
		}
		sendBuf[hic_id.length()] = '-';
		for (int i = 0; i < camera_id.length(); i++) {
			sendBuf[hic_id.length() + 1 + i] = camera_id.charAt(i);
		}
		sendBuf[hic_id.length() + camera_id.length() + 1] = '-';
		for (int i = 0; i < token.length(); i++) {
			sendBuf[hic_id.length() + camera_id.length() + 2 + i] = token.charAt(i);
		}
		sendBuf[hic_id.length() + camera_id.length() + token.length() + 2] = '\n';
		sendLen = hic_id.length() + camera_id.length() + token.length() + 3;
	}

	/**
	 * Same layout with the user id added. For example, "H1", "C2", "T3" and "U4" give
	 * "H1-C2-T3-U4\n" with sendLen 12.
	 */
	protected void setVerifyBuf(String hic_id, String camera_id, String token, String user_id) {

		for (int i = 0; i < hic_id.length(); i++) {
			sendBuf[i] = hic_id.charAt(i);
		}

		sendBuf[hic_id.length()] = '-';
		int len = hic_id.length() + 1;

		for (int i = 0; i < camera_id.length(); i++) {
			sendBuf[len + i] = camera_id.charAt(i);
		}

		sendBuf[camera_id.length() + len] = '-';
		len = hic_id.length() + camera_id.length() + 2;

		for (int i = 0; i < token.length(); i++) {
			sendBuf[len + i] = token.charAt(i);
		}

		sendBuf[token.length() + len] = '-';
		len = hic_id.length() + camera_id.length() + token.length() + 3;

		for (int i = 0; i < user_id.length(); i++) {
			sendBuf[len + i] = user_id.charAt(i);
		}

		sendBuf[user_id.length() + len] = '\n';
		len = hic_id.length() + camera_id.length() + token.length() + user_id.length() + 4;

		sendLen = len;
	}

	/**
	 * 从页面URL解析用户ID
	 *
	 * @param webPageURL
	 */
	protected String accessUserID(String webPageURL) {
		// Takes the "hictoken" query parameter of WebUrl and returns the text before its first
		// '-'. For example, "u7-abc" yields "u7", and a value with no '-' is returned whole.
		String user_id = Uri.parse(WebUrl).getQueryParameter("hictoken");
		return user_id.split("-")[0];
	}

	/**
	 * WebUrl must be set and at least 33 chars long, because everything from index 33 on is
	 * appended after "indexstatus.html?".
	 */
	protected void initView() {
		timer = (Chronometer) findViewById(R.id.chronometer);
		animFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		monIndicator = (MonIndicator) findViewById(R.id.monIndicator);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				DataShow.showTip(mContext, "网页加载错误 " + description);
			}
		});

		// 根据参数是否存在判断是否使用本地的网页
		String appDataFolder = mContext.getFilesDir().getPath() + "/camweb/data/";

		// If update.json exists under files/camweb/data/, the page is loaded from that folder;
		// otherwise the bundled asset copy is used.
		if (FileUtil.isFileExist(appDataFolder + "update.json")) {
			File mindex = new File(appDataFolder + "indexstatus.html?" + WebUrl.substring(33));
			webView.loadUrl("file:///" + mindex);

		} else {
			webView.loadUrl("file:///android_asset/" + "indexstatus.html?" + WebUrl.substring(33));
		}
		webView.refreshDrawableState();
		
		infoTips = (TextView) findViewById(R.id.info_tips);
		connTips = (TextView) findViewById(R.id.conn_tips);
		snapShot = (ImageButton) findViewById(R.id.snapShot);
		videoRecord = (ImageButton) findViewById(R.id.videoRecord);
		setPoint = (ImageButton) findViewById(R.id.setPoint);
		voiceControl = (ImageButton) findViewById(R.id.voiceControl);
		voiceTalk = (ImageButton) findViewById(R.id.voiceTalk);
	}

	/**
	 * mic is set before the thread starts so its loop runs, and each call starts a new recording
	 * thread.
	 */
	protected void talkStart(){
		DataShow.showTip(mContext, R.string.voice_talk_start);
		mic = true;
		new Thread(voiceTalkBase).start();
	}
	/**
	 * Stops the recorder, then clears mic so the recording loop exits after its current pass.
	 */
	protected void talkStop(){
		DataShow.showTip(mContext, R.string.voice_talk_stop);
		try{
			if (audioRecord != null)
				audioRecord.stop();
			mic = false;
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected boolean isPermissionGranted(String permission) {

		// On API 22 and lower, permissions are granted at install time, so this returns true
		// without checking.
		if (Build.VERSION.SDK_INT <= 22 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Vertical moves are tested first, so a diagonal past 125 on both axes counts as up or down.
	 * For example, a fling from y=500 to y=300 moves 200 px and gives O_UP. controlPTZ is called
	 * even when type is null.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		type = null;
		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			type = PlayerConstant.FLING_TYPE.O_UP;
		} else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			type = PlayerConstant.FLING_TYPE.O_DOWN;
		} else if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			type = PlayerConstant.FLING_TYPE.O_LEFT;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			type = PlayerConstant.FLING_TYPE.O_RIGHT;
		}

		controlPTZ(type);

		return false;
	}

	/**
	 * Hook for subclasses; it may receive null when no fling direction matched.
	 */
	protected void controlPTZ(PlayerConstant.FLING_TYPE type) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	/**
	 * Each call starts a new connection thread and does not close an existing socket.
	 */
	protected void reconnectTcp() {
		new Thread(mTcpClientConnection).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clears isConnected before closing so the read loop stops instead of retrying, then calls
		// the subclass hook and lets super handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (socketClient != null) {
				try {
					isConnected = false;
					socketClient.close();
					socketClient = null;
					printWriterClient.close();
					printWriterClient = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			onBackOrHomeKeyClicked();
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onBackOrHomeKeyClicked() {
	}


	// ---------跟主机通讯的命令相关处理部分开始--------//
	@SuppressLint("HandlerLeak")
	protected Handler uHandler = new Handler() {

		// Forwards every host line, as packed by the connection thread, to onMainMessageReceived
		// on this handler's thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			onMainMessageReceived(msg);
		}
	};

	/**
	 * Any message from the host counts as a reply and cancels the pending timeout. An override
	 * that skips super leaves that timer to fire.
	 */
	protected void onMainMessageReceived(Message msg) {

		SmartLog.logi(TAG, "onMainMessageReceived " + msg);

		if (opsTimeoutTimer != null) {
			opsTimeoutTimer.cancel();

		}
	}

	/**
	 * Arms the timeout before the write is queued. For example, "ptz:1" fills sendBuf with
	 * "ptz:1\n" and sets sendLen to 6. Commands must fit in 499 chars to leave room for the
	 * newline.
	 */
	protected void executeCommand(String command) {
		int len;
		setTimeout();
		SmartLog.logd("CameraPlayer", "Command: " + command);
		for (int i = 0; i < command.length(); i++) {
			sendBuf[i] = command.charAt(i);
		}
		len = command.length();
		sendBuf[len] = '\n';
		sendLen = len + 1;

		new Thread(execCommand).start();
	}

	/**
	 * Holds the single pending timeout, which is replaced on every setTimeout call.
	 */
	private Timer opsTimeoutTimer;
	private TimerTask opsTimeoutTask;
	private final int opsTimeout = 1000;

	/**
	 * Cancels the previous timer so only the latest command can time out. A new Timer is needed
	 * because a cancelled Timer cannot schedule again.
	 */
	protected void setTimeout() {
		if (opsTimeoutTimer != null) {
			opsTimeoutTimer.cancel();
		}
		opsTimeoutTimer = new Timer();
		opsTimeoutTask = new OpsTimerTask();
		opsTimeoutTimer.schedule(opsTimeoutTask, opsTimeout);
	}

	/**
	 * Runs on the Timer's own thread, not the UI thread.
	 */
	protected class OpsTimerTask extends TimerTask {
		@Override
		public void run() {
			cmdExecTimeout();
		}
	}

	/**
	 * The base version only logs. Because it is called from the timer thread, an override that
	 * touches views must post that work to the UI thread.
	 */
	protected void cmdExecTimeout() {

		SmartLog.logi(TAG, "cmdExecTimeout");
	}
	// ---------跟主机通讯的命令相关处理部分结束------//
}

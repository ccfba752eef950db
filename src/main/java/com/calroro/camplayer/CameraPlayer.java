/*
 * Runs a camera viewer activity whose launch URI scheme picks one of four modes, stored in
 * `player`: 0 is a VLC stream, 1 is a HiChip live monitor, 2 is a HiChip recorded-file list and 3
 * is an iCare P2P OpenGL view. Every lifecycle method and button handler branches on that value,
 * so `parseInfo` must have set it and the connection fields before `init` runs. Camera SDK
 * callbacks never touch views themselves. They repackage their data as Messages to `hicHandler`,
 * `icareHandler` or the base `uHandler` (bundle key "connect"), so UI work happens on the
 * handler's thread. For modes 1 and 3, `isLocked` blocks the control buttons until video is
 * confirmed. In mode 3 the chain runs `onConnect`, then login, then `liveStart`, then
 * `onShowVideo`, and finally `postShowVideoAction` unlocks the controls.
 */
package com.calroro.camplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelor.ipcam.lib.control.Base_P2P_Api;
import com.ixrelor.ipcam.lib.control.CMD_Head;
import com.ixrelor.ipcam.lib.control.IpCamInterFace;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.LanSearchData;
import com.ixrelor.ipcam.lib.control.P2p_Action_Response;
import com.ixrelor.ipcam.lib.control.Ret_Cmd;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.callback.ICameraPlayStateCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.calroro.camplayer.animation.CircleLoader;
import com.calroro.camplayer.base.CameraTools;
import com.calroro.camplayer.base.DataShow;
import com.calroro.camplayer.base.GalleryScanner;
import com.calroro.camplayer.base.PageViewLayout;
import com.calroro.camplayer.base.PathSettings;
import com.calroro.camplayer.bean.HostDevBean;
import com.calroro.camplayer.callback.PrelocationCallback;
import com.calroro.camplayer.cmd.DataTransUtil;
import com.calroro.camplayer.cmd.IoCtrl;
import com.calroro.camplayer.constant.PlayerConstant;
import com.calroro.camplayer.hic.HicCamera;
import com.calroro.camplayer.hic.HicViewGLMonitor;
import com.calroro.camplayer.icare.ICareCamera;
import com.calroro.camplayer.iflyspeech.SpeechCallback;
import com.calroro.camplayer.iflyspeech.SpeechControl;
import com.calroro.camplayer.log.SmartLog;
import com.calroro.camplayer.util.BitmapUtil;
import com.calroro.camplayer.video.PlaybackOnlineActivity;
import com.calroro.camplayer.video.SearchSDCardVideoActivity;
import com.calroro.camplayer.video.VideoOnlineListAdapter;
import com.calroro.camplayer.vlc.VlcVideoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "ShowToast", "InlinedApi", "HandlerLeak", "ClickableViewAccessibility", "InflateParams", "SetJavaScriptEnabled" })
public class CameraPlayer extends CameraPlayerBase implements
		ICameraIOSessionCallback,
		ICameraPlayStateCallback,
		IpCamInterFace,
		RealLiveInfoInterface,
		OpenGLCameraInfterface,
		AdapterView.OnItemClickListener,
		PrelocationCallback {

	private final String TAG = "CameraPlayer";
	// Sent as the codec argument of the iCare talk-start request in `onVoiceTalkClicked`.
	private int CODECID_A_G711_A = 82;
	// Filled only in mode 3 by `initView`, before `initICareCameraConnection` sizes the GL view to
	// this width by width × 9 / 16; it stays 0 in other modes.
	private int screenWidth = 0;
	// Stream type passed to the live-start request built in `liveStart`.
	private int flg_audio_video = IoCtrl.ENUM_STREAM_TYPE.SIO_TYPE_VIDEO.getValue();
	// Mode selector set by `parseInfo`: 0 for "wdnrtsp", 1 for "hicrtsp", 2 for "chkvideo", 3 for
	// "icarertsp". If no scheme matches, it keeps its default 0 and no layout is set.
	private int player;
	// Pre-incremented before each tag-2 message is handed to `switchToVlc`, so the first switch
	// passes 1.
	private int shakeCount = 0;
	// Portrait aspect divisor for the mode-1 monitor, so a 1080-pixel-wide screen gets a height of
	// (int)(1080 / 1.44) = 750.
	private double ratio = 1.44;
	private String uid, username, password;
	private LinearLayout vlcContainer;
	private boolean isCamExist = false;
	private boolean isRecording = false;
	// Set true in modes 1 and 3 while connecting, and cleared once video is confirmed (play state
	// 0 in `hicHandler`, or `postShowVideoAction`). While true, the control buttons in those modes
	// do nothing. Modes 0 and 2 keep the default false.
	private boolean isLocked;
	// Toggled by every accepted switch click. In mode 1, true sends flip and mirror set to 1 and
	// false sends 0. In mode 3 it chooses which pair of video-mode bytes is sent.
	private boolean isSwitched = true;
	private boolean isSpeaking = false;
	protected ProgressDialog progressDialog;
	private CircleLoader circleLoader;

	private VlcVideoPlayer mVlcVideoPlayer;
	private GestureDetector mGestureDetector;

	private HicCamera mHicCamera;
	private HicViewGLMonitor mMonitor;
	private HiChipDefines.HI_P2P_S_DISPLAY display_param = null;
	// Synchronized because it is filled from `hicHandler`, shown through `list_adapter`, and
	// indexed by `onItemClick` and `playbackRecording`.
	private List<HiChipDefines.HI_P2P_FILE_INFO> file_list = Collections.synchronizedList(new ArrayList<HiChipDefines.HI_P2P_FILE_INFO>());
	private VideoOnlineListAdapter list_adapter;
	private ListView list_video_online;
	private View searchTimeView;
	private View loadingView;
	private View noResultView;
	// In mode 1, recording state changes only when play-state commands 3 and 4 arrive in
	// `hicHandler`. In mode 3, `onVideoRecordClicked` sets it directly.
	private final int RECORDING_STATUS_NONE = 0x00;
	private final int RECORDING_STATUS_ING = 0x02;
	// Kept distinct from 0x90000003 so `hicHandler` can tell play-state messages apart from
	// IO-control responses.
	private final int HANDLE_MESSAGE_PLAY_STATE = 0x90000001;
	
	private int mRecordingState = RECORDING_STATUS_NONE;
	// Path of the recording in progress, kept so the stop branch can add that same file to the
	// gallery.
	private String vrName;

	public final int SEARCH_ACTIVITY_RESULT = 1;

	private OpenGLCameraView glCameraView;
	private IpCamManager mIpCamManager;
	// Set by `onShowVideo`. Mode-3 recording starts only when both values are positive, which
	// means at least one frame size has been reported.
	private int videoWidth, videoHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void parseInfo(String scheme, String[] uriSplit) {
		super.parseInfo(scheme, uriSplit);

		// Each scheme reads its fields from fixed positions in `uriSplit`. A port that is not
		// numeric makes `parseInt` throw `NumberFormatException`.
		if (scheme.equalsIgnoreCase("wdnrtsp")) {

			setContentView(R.layout.activity_fullscreen_vlc_player);
			player = 0;

			// `substring(3)` drops the first three characters of the first element. The other
			// schemes drop 10, 11 or 12 characters from the same element.
			urlToStream = uriSplit[0].substring(3);
			HicID = uriSplit[1];
			CameraID = uriSplit[2];
			ServerDomain = uriSplit[3];
			ServerPort = Integer.parseInt(uriSplit[4]);
			Token = uriSplit[5];
			// The seventh element is optional. When present, `UserID` is derived from it;
			// otherwise `UserID` keeps whatever value it already had.
			if (uriSplit.length > 6) {
				WebUrl = uriSplit[6];
				UserID = accessUserID(WebUrl);
			}
		}

		if (scheme.equalsIgnoreCase("hicrtsp")) {

			setContentView(R.layout.activity_fullscreen_hic_player);
			player = 1;

			// In this scheme the HiChip uid, username and password come before the three values
			// that also appear in "wdnrtsp". That shifts the server fields two positions later, so
			// the optional web URL is index 8.
			uid = uriSplit[0].substring(10);
			username = uriSplit[1];
			password = uriSplit[2];
			HicID = uriSplit[3];
			CameraID = uriSplit[4];
			ServerDomain = uriSplit[5];
			ServerPort = Integer.parseInt(uriSplit[6]);
			Token = uriSplit[7];
			if (uriSplit.length > 8) {
				WebUrl = uriSplit[8];
				UserID = accessUserID(WebUrl);
			}
		}

		if (scheme.equalsIgnoreCase("chkvideo")) {

			setContentView(R.layout.activity_video_online);
			player = 2;

			uid = uriSplit[0].substring(11);
			username = uriSplit[1];
			password = uriSplit[2];
			HicID = uriSplit[3];
			CameraID = uriSplit[4];
			ServerDomain = uriSplit[5];
			ServerPort = Integer.parseInt(uriSplit[6]);
			Token = uriSplit[7];
			if (uriSplit.length > 8) {
				WebUrl = uriSplit[8];
				UserID = accessUserID(WebUrl);
			}
		}

		if (scheme.equalsIgnoreCase("icarertsp")) {

			setContentView(R.layout.activity_fullscreen_icare_player);
			player = 3;

			uid = uriSplit[0].substring(12);
			username = uriSplit[1];
			password = uriSplit[2];
			HicID = uriSplit[3];
			CameraID = uriSplit[4];
			ServerDomain = uriSplit[5];
			ServerPort = Integer.parseInt(uriSplit[6]);
			Token = uriSplit[7];
			if (uriSplit.length > 8) {
				WebUrl = uriSplit[8];
				UserID = accessUserID(WebUrl);
			}
		}
	}

	@Override
	protected void init() {
		super.init();

		// Modes 0, 1 and 3 share the verification buffer, speech control, TCP client thread and
		// `initView`. Mode 2 gets none of them and sets up its list views through `initVideoView`
		// instead.
		if (player == 3 || player == 1 || player == 0) {
			setVerifyBuf(HicID, CameraID, Token, UserID);

			mSpeechCallback = new SpeechCallback(speech_handler);
			mSpeechControl = new SpeechControl(mContext, mSpeechCallback);

			// The TCP client runs on its own thread so that connecting never blocks the UI thread.
			new Thread(mTcpClientConnection).start();

			initView();
		}

		if (player == 2) {
			// This call must come before `searchVideo`, which reads `mHicCamera`. `initVideoView`
			// must also come first, because it assigns `list_video_online`.
			initHicCameraConnection();
			initVideoView();
			searchVideo();
		}
	}

	@Override
	protected void initView() {
		super.initView();

		if (player == 0) {
			SurfaceView mSurface = (SurfaceView) findViewById(R.id.vlc_surface);
			mVlcVideoPlayer = new VlcVideoPlayer(mSurface, urlToStream, this);
			// Touches on the container are routed to `onTouch`, which feeds this detector.
			// Long-clickable lets the detector receive long presses.
			mGestureDetector = new GestureDetector(this);
			FrameLayout fl = (FrameLayout) findViewById(R.id.vlc_container);
			fl.setOnTouchListener(this);
			fl.setLongClickable(true);
		}

		if (player == 1) {

			isLocked = true;

			// `mMonitor` must be found before `initHicCameraConnection`, because `initHicCamera`
			// attaches the camera to it.
			mMonitor = (HicViewGLMonitor) findViewById(R.id.hic_monitor_live_view);
			int orientation = this.getResources().getConfiguration().orientation;
			// Only landscape fills the screen here. Later rotations are handled by
			// `onConfigurationChanged`.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				mMonitor.getLayoutParams().width = metrics.widthPixels;
				mMonitor.getLayoutParams().height = metrics.heightPixels;
			}
			connTips.setText(R.string.connecting);
			circleLoader = (CircleLoader) findViewById(R.id.circleLoader);
			circleLoader.setVisibility(View.VISIBLE);

			initHicCameraConnection();
			// The 30-second check begins once the connection starts. It reports a timeout only if
			// video has not unlocked the controls by then.
			launchTimeoutDetector();
		}

		if (player == 3) {

			isLocked = true;

			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Communication mode is set before the P2P connection starts, so it already applies
			// when talk or listen audio begins.
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

			DisplayMetrics dm = new DisplayMetrics();
			WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.getDefaultDisplay().getMetrics(dm);
			// This width must be read before `initICareCameraConnection` runs, since that method
			// sizes the GL view from it.
			screenWidth = dm.widthPixels;

			mGestureDetector = new GestureDetector(this);
			glCameraView = (OpenGLCameraView) findViewById(R.id.glCameraView);
			int orientation = this.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				glCameraView.getLayoutParams().width = metrics.widthPixels;
				glCameraView.getLayoutParams().height = metrics.heightPixels;
			}

			connTips.setText(R.string.connecting);

			circleLoader = (CircleLoader) findViewById(R.id.circleLoader);
			circleLoader.setVisibility(View.VISIBLE);

			IpCamManager.getInstance().setContext(mContext);
			mIpCamManager = IpCamManager.getInstance();
			if (mIpCamManager != null) {
				// The P2P API for this uid has to exist before `connect`, and before
				// `initICareCameraConnection` calls `getP2pApi(uid)`.
				mIpCamManager.initP2PApi(uid);
				mIpCamManager.connect(uid, password);
				initICareCameraConnection();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void onVoiceControlClicked(View v) {

		// Mode 0 starts speech control without a permission check. Modes 1 and 3 need RECORD_AUDIO
		// and, when it is missing, ask for it; `onRequestPermissionsResult` then starts speech
		// control if the user grants it. Mode 2 has no voice control.
		switch (player) {
		case 0:
			mSpeechControl.startSpeechControl();
			break;
		case 1:
			if (mHicCamera != null && !isLocked) {
				boolean isWRMgranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
				if (isWRMgranted) {
					// Dropping focus from the voice button before speech capture starts; the same
					// two calls appear in the permission callback.
					voiceControl.setFocusableInTouchMode(false);
					voiceControl.setFocusable(false);
					mSpeechControl.startSpeechControl();
				} else
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_REQUEST_VOICECONTROL);
			}
			break;
		case 3:
            if (!isLocked) {
                boolean isWRMgranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
                if (isWRMgranted) {
                    voiceControl.setFocusableInTouchMode(false);
                    voiceControl.setFocusable(false);
                    mSpeechControl.startSpeechControl();
                } else
                    requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_REQUEST_VOICECONTROL);
            }
            break;
		}

	}

	public void onVideoRecordClicked(View v) {

		switch (player) {
		case 0:
			// In mode 0, the VLC player's return value alone decides whether the chronometer runs.
			isRecording = mVlcVideoPlayer.videoRecord();
			break;
		case 1:
			if (mHicCamera != null && !isLocked) {
				boolean isWRESgranted = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (isWRESgranted) {
					// In mode 1 this branch only sends start or stop to the camera.
					// `mRecordingState` changes later, when `hicHandler` receives play state 3 or
					// 4, so the button's next action follows what the camera reports.
					if (mRecordingState == RECORDING_STATUS_NONE) {
						vrName = PathSettings.saveVideoFt();
						mHicCamera.startRecording(vrName);
						DataShow.showTip(mContext, R.string.record_video_start);
						isRecording = true;

					} else if (mRecordingState == RECORDING_STATUS_ING) {
						mHicCamera.stopRecording();
						DataShow.showTip(mContext, R.string.record_video_stop);
						GalleryScanner.galleryAddPic(vrName, mContext);
						isRecording = false;
					}
				} else
					DataShow.showTip(mContext, R.string.no_write_storage_permission);
			} else
				return;
			break;
		case 3:
			if (!isLocked) {
				boolean isWRESgranted = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (isWRESgranted) {
					if (mRecordingState == RECORDING_STATUS_NONE) {
						// The state is switched before the size check. If no frame size has been
						// reported yet, nothing is recorded and `isRecording` is left unchanged.
						mRecordingState = RECORDING_STATUS_ING;
						vrName = PathSettings.saveVideoFt();
						if (videoWidth > 0 && videoHeight > 0) {
							mIpCamManager.startRecode(uid, true, vrName, videoWidth, videoHeight);
							DataShow.showTip(mContext, R.string.record_video_start);
							isRecording = true;
						}
					} else if (mRecordingState == RECORDING_STATUS_ING) {
						mRecordingState = RECORDING_STATUS_NONE;
						// Stopping reuses the start call with false and a zero size, along with
						// the same file name as the start.
						mIpCamManager.startRecode(uid, false, vrName, 0, 0);
						DataShow.showTip(mContext, R.string.record_video_stop);
						GalleryScanner.galleryAddPic(vrName, mContext);
						isRecording = false;
					}
				} else
					DataShow.showTip(mContext, R.string.no_write_storage_permission);
			} else
				return;
			break;
		}

		// isRecording drives the chronometer; the return paths above leave it untouched.
		if (isRecording) {
			timer.setBase(SystemClock.elapsedRealtime());
			timer.setVisibility(View.VISIBLE);
			timer.start();
		} else {
			timer.stop();
			timer.setBase(SystemClock.elapsedRealtime());
			timer.startAnimation(animFadeOut);
			timer.setVisibility(View.INVISIBLE);
		}
	}

	public void onSnapShotClicked(View v) {

		switch (player) {
		case 0:
			mVlcVideoPlayer.snapShot();
			break;
		case 1:
			if (mHicCamera != null && !isLocked) {
				boolean isWRESgranted = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (isWRESgranted) {
					try {
						String ssName = PathSettings.saveSnapShotFt();
						// The frame is saved and added to the gallery only when the camera returns
						// a Bitmap and `BitmapUtil.save` reports success; both other outcomes show
						// the failure tip.
						Bitmap frame = null;
						if (mHicCamera != null) {
							frame = mHicCamera.getSnapshot();
						}
						if (frame != null && BitmapUtil.save(ssName, frame)) {
							DataShow.showTip(mContext, R.string.snapshot_success);
							GalleryScanner.galleryAddPic(ssName, mContext);
						} else
							DataShow.showTip(mContext, R.string.snapshot_fail);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else
					DataShow.showTip(mContext, R.string.no_write_storage_permission);
			}
			break;
		case 3:
			if (!isLocked) {
				boolean isWRESgranted = isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (isWRESgranted) {
					// No file is written here. `onSnapshot` is the callback that saves a Bitmap to
					// a new snapshot path and adds it to the gallery.
					glCameraView.snapShot();
				} else
					DataShow.showTip(mContext, R.string.no_write_storage_permission);
			}
			break;
		}
	}

	public void onSetPointClicked(View v) {

		switch (player) {
		case 0:
			// The reply to "get" reaches `onMainMessageReceived` as a tag-1 message. There it
			// fills `locResults` and opens the prelocation dialog. Mode 0 sends the command
			// without checking whether the socket is closed.
			command = "get";
			executeCommand(command);
			break;
		case 1:
			// In modes 1 and 3, a closed TCP socket shows a tip instead of sending the command.
			if (socketClient.isClosed())
				DataShow.showTip(mContext, R.string.connection_off);
			else {
				if (mHicCamera != null && !isLocked) {
					command = "get";
					executeCommand(command);
				}
			}
			break;
		case 3:
			if (socketClient.isClosed())
				DataShow.showTip(mContext, R.string.connection_off);
			else {
				if (!isLocked) {
					command = "get";
					executeCommand(command);
				}
			}
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void onVoiceTalkClicked(View v) {

		switch (player) {
		case 0:
			// Mode 0 uses the base class `talkStart` and `talkStop`. Stopping needs RECORD_AUDIO
			// too, so without it the state stays speaking.
			if (isSpeaking) {
				boolean isRARGranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
				if (isRARGranted) {
					talkStop();
					isSpeaking = false;
					DataShow.showTip(mContext, R.string.voice_talk_stop);
				}
			} else {
				boolean isRARGranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
				if (isRARGranted) {
					talkStart();
					isSpeaking = true;
					DataShow.showTip(mContext, R.string.voice_talk_start);
				} else
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_REQUEST_VOICETALK);
			}
			break;

		case 1:
			if (mHicCamera != null && !isLocked) {
				if (isSpeaking) {
					boolean isRARGranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
					if (isRARGranted) {
						// Listening and talking are swapped, never overlapped: talk stops before
						// listening resumes, and listening stops before talk starts.
						mHicCamera.stopTalk();
						mHicCamera.startListening();
						isSpeaking = false;
						DataShow.showTip(mContext, R.string.voice_talk_stop);
					}
				} else {
					boolean isRARGranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
					if (isRARGranted) {
						mHicCamera.stopListening();
						mHicCamera.startTalk();
						isSpeaking = true;
						DataShow.showTip(mContext, R.string.voice_talk_start);
					} else
						requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_REQUEST_VOICETALK);
				}
			}
			break;

		case 3:
			if (!isLocked) {
				if (isSpeaking) {
					boolean isRARGranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
					// Talk commands go only to dev_type "03" hosts using P2P type 1, the only
					// hosts on which talk starts.
					if (isRARGranted && ICareCamera.getHost(uid).dev_type.equals("03")) {
						if (mIpCamManager.getP2PTypeByID(uid) == 1) {
							SmartLog.logi(TAG, "停止说话，开始接收声音");
							// The stop sequence first stops the speaker and local speaking, then
							// asks the camera to start audio and turns local listening back on.
							byte[] cmd_buff = IoCtrl.SIoctrlTalkStopReq.createBuff(0);
							CMD_Head cmd_head = new CMD_Head(uid, 0, IoCtrl.IOCTRL_TYPE_SPEAKER_STOP, cmd_buff);
							mIpCamManager.sendCmd(cmd_head);
							mIpCamManager.speak(uid, false);
							byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
							CMD_Head cmd_head2 = new CMD_Head(uid, 0, IoCtrl.IOCTRL_TYPE_AUDIO_START, cmd_buff2);
							mIpCamManager.sendCmd(cmd_head2);
							mIpCamManager.listen(uid, true);
							isSpeaking = false;
						}
						DataShow.showTip(mContext, R.string.voice_talk_stop);
					}
				} else {
					boolean isRARGranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
					if (isRARGranted) {
						if (ICareCamera.getHost(uid).dev_type.equals("03")) {
							if (mIpCamManager.getP2PTypeByID(uid) == 1) {
								SmartLog.logi(TAG, "停止接收声音，开始说话");
								// The start sequence is the mirror image: camera audio and local
								// listening stop first, then the talk-start request goes out
								// before local speaking begins.
								byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
								CMD_Head cmd_head2 = new CMD_Head(uid, 0, IoCtrl.IOCTRL_TYPE_AUDIO_STOP, cmd_buff2);
								mIpCamManager.sendCmd(cmd_head2);

								mIpCamManager.listen(uid, false);

								byte[] cmd_buff = IoCtrl.SIoctrlTalkStartReq.createBuff(0, CODECID_A_G711_A, 320);
								CMD_Head cmd_head = new CMD_Head(uid, 0, IoCtrl.IOCTRL_TYPE_SPEAKER_START, cmd_buff);
								mIpCamManager.sendCmd(cmd_head);

								mIpCamManager.speak(uid, true);
								isSpeaking = true;
								DataShow.showTip(mContext, R.string.voice_talk_start);
							}
						}
					} else
						requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_REQUEST_VOICETALK);
				}
			}
			break;
		}
		// isSpeaking changes only where talk started or stopped above.
		voiceTalk.setActivated(isSpeaking);
	}

	public void onSwitchScreenClicked(View v) {

		switch (player) {
		case 1:
			// `display_param` is null until `hicHandler` stores a 12549 response, which is
			// requested only after play state 0. Until then, clicks do nothing.
			if (display_param != null && !isLocked) {
				DataShow.showTip(mContext, R.string.flip);
				// Starting from true, the first click sends flip = 1 and mirror = 1 and sets the
				// flag to false. The next click sends 0 for both.
				display_param.u32Flip = isSwitched ? 1 : 0;
				display_param.u32Mirror = isSwitched ? 1 : 0;
				// set display parameters
				mHicCamera.sendIOCtrl(12550, display_param.parseContent());
				isSwitched = !isSwitched;
			}
			break;
		case 3:
			if (!isLocked) {
				DataShow.showTip(mContext, R.string.flip);
				// 880: set video mode request
				if (!isSwitched) {
					byte[] cmddata = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(ICareCamera.getHost(uid).ch, (byte) (0x00));
					CMD_Head cmd_head = new CMD_Head(uid, 0, 880, cmddata);
					mIpCamManager.sendCmd(cmd_head);
					byte[] cmddata1 = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(ICareCamera.getHost(uid).ch, (byte) (0x03));
					CMD_Head cmd_head1 = new CMD_Head(uid, 0, 880, cmddata1);
					mIpCamManager.sendCmd(cmd_head1);
				} else {
					byte[] cmddata = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(ICareCamera.getHost(uid).ch, (byte) (0x01));
					CMD_Head cmd_head = new CMD_Head(uid, 0, 880, cmddata);
					mIpCamManager.sendCmd(cmd_head);
					byte[] cmddata1 = AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(ICareCamera.getHost(uid).ch, (byte) (0x02));
					CMD_Head cmd_head1 = new CMD_Head(uid, 0, 880, cmddata1);
					mIpCamManager.sendCmd(cmd_head1);
				}
				isSwitched = !isSwitched;
			}
			break;
		}
	}
	
	
	@Override
	public void hearShake() {
	}

	@Override
	protected void onMainMessageReceived(Message msg) {
		super.onMainMessageReceived(msg);

		String result = null;
		// "connect" values come from the timeout detector, `receiveSessionState`, `onConnect` and
		// `onShowVideo`. "livevideo" is posted only by `onShowVideo`.
		if (msg.getData().get("connect") != null) {
			result = msg.getData().get("connect").toString();
			if (result.equalsIgnoreCase("error")) {
				connTips.setText(R.string.network_connection_fail);
			} else if (result.equalsIgnoreCase("timeout")) {
				connTips.setText(R.string.network_connection_timeout);
			} else if (result.equalsIgnoreCase("connecting")) {
				connTips.setText(R.string.connecting);
			} else if (result.equalsIgnoreCase("livevideo")) {
				postShowVideoAction();
			}
		}
		Object norm_message = msg.getData().get("message");
		if (norm_message != null) {
			result = norm_message.toString();
			// The first byte of the message's default-charset encoding is the tag. Tag 0 is shown
			// as text, tag 1 is a list of preset points, and tag 2 is a stream switch.
			byte[] resArr = result.getBytes();
			int tag = Integer.valueOf(resArr[0]);
			int numOfPoints = 0, contentIndex = 0, lenIndex = 0;
			String content = "";
			switch (tag) {
			case 0:
				infoTips.setText(result);
				break;
			case 1:
				locResults.clear();
				// Byte 1 holds the point count. Each point is laid out as an index byte, a length
				// byte, then that many content bytes, with the first point's index at byte 2. For
				// example, [1, 2, 5, 3, a, b, c, 6, 2, d, e] gives {"5": "abc", "6": "de"}. After
				// the first point, `contentIndex` becomes 4 + 3 + 2 = 9 and `lenIndex` becomes 8.
				numOfPoints = Integer.valueOf(resArr[1]);
				lenIndex = 3;
				contentIndex = 4;
				for (int i = 0; i < numOfPoints; i++) {
					content = new String(resArr, contentIndex, Integer.valueOf(resArr[lenIndex]));
					// Keys are the decimal text of the index byte, which matches how
					// `onPrelocationAction` looks them up with `String.valueOf(index)`.
					locResults.put(String.valueOf(resArr[contentIndex - 2]), content);
					contentIndex += Integer.valueOf(resArr[lenIndex]) + 2;
					lenIndex += Integer.valueOf(resArr[lenIndex]) + 2;
				}
				mPrelocationAlertDialog.showAlertDialog(locResults);
				break;
			case 2:
				// The returned array uses the same positions as a "wdnrtsp" URI: 1 is HicID, 2 is
				// CameraID, 5 is Token and 6 is the optional web URL. The TCP session then
				// reconnects with the new verification buffer.
				String[] vlcArr = mVlcVideoPlayer.switchToVlc(++shakeCount, result);
				if (vlcArr.length > 6) {
					WebUrl = vlcArr[6];
					UserID = accessUserID(WebUrl);
				}
				setVerifyBuf(vlcArr[1], vlcArr[2], vlcArr[5], UserID);
				reconnectTcp();
				break;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void postShowVideoAction() {
		// This is reached through "livevideo", which only the mode-3 `onShowVideo` posts. That is
		// why the method can use the iCare host and `mIpCamManager` without checking the mode.
		isLocked = false;
		connTips.setVisibility(View.INVISIBLE);
		circleLoader.setVisibility(View.INVISIBLE);
		boolean isRARGranted = isPermissionGranted(Manifest.permission.RECORD_AUDIO);
		if (isRARGranted) {
			if (ICareCamera.getHost(uid).dev_type.equals("03")) {
				// For P2P type 1, the camera is asked to send audio before local listening starts.
				// Other types of dev_type "03" hosts only start local listening.
				if (mIpCamManager.getP2PTypeByID(uid) == 1) {
					SmartLog.logi(TAG, "Start listening...");
					byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
					CMD_Head cmd_head2 = new CMD_Head(uid, 0, IoCtrl.IOCTRL_TYPE_AUDIO_START, cmd_buff2);
					mIpCamManager.sendCmd(cmd_head2);
				}
				mIpCamManager.listen(uid, true);
			}
		} else
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, PERMISSION_REQUEST_VOICETALK);
	}

	@Override
	protected void cmdExecTimeout() {
		super.cmdExecTimeout();
		// The buffer is rebuilt from the fields `parseInfo` stored, or from the last tag-2 switch,
		// and then the TCP session reconnects.
		setVerifyBuf(HicID, CameraID, Token, UserID);
		reconnectTcp();
	}

	@Override
	public void onPrelocationEdit(int index, String info) {
		// The index is shown to the user counting from 1.
		infoTips.setText("您已选择点位" + (index + 1) + "为定位：" + info);
		// The index and payload length each go into a single char, and the length is the byte
		// count of `info`. For index 2 and info "abc", the command is "dw:" followed by chars 2
		// and 3 and then "abc".
		command = "dw:" + (char) index + (char) info.getBytes().length + info;
		executeCommand(command);
	}

	@Override
	public void onPrelocationAction(int index) {
		// The point's label is looked up from the last tag-1 list. If that index was never listed,
		// the tip shows "null".
		String location = "正在转动至：" + locResults.get(String.valueOf(index));
		DataShow.showTip(mContext, location);
		command = "zd:" + (char) index;
		executeCommand(command);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only the voice-control request is handled here, repeating the start steps from
		// `onVoiceControlClicked`. The voice-talk result goes to the superclass.
		case PERMISSION_REQUEST_VOICECONTROL:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				voiceControl.setFocusableInTouchMode(false);
				voiceControl.setFocusable(false);
				mSpeechControl.startSpeechControl();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (player == 1) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mMonitor.getLayoutParams().width = metrics.widthPixels;
				mMonitor.getLayoutParams().height = metrics.heightPixels;
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mMonitor.getLayoutParams().width = metrics.widthPixels;
				// Portrait gives the mode-1 monitor a 1.44:1 shape, for example a height of 750 on
				// a 1080-wide screen.
				mMonitor.getLayoutParams().height = (int) (metrics.widthPixels / ratio);
			}
		}

		if (player == 3) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				glCameraView.getLayoutParams().width = metrics.widthPixels;
				glCameraView.getLayoutParams().height = metrics.heightPixels;
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				glCameraView.getLayoutParams().width = metrics.widthPixels;
				// Portrait gives the GL view 16:9, so 1080 × 9 / 16 = 607 after integer division.
				glCameraView.getLayoutParams().height = metrics.widthPixels * 9 / 16;
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean onTouch = false;

		// Modes 0 and 3 send the event to the gesture detector and consume it. Mode 1 returns
		// false, so the monitor view handles its own touches.
		switch (player) {
		case 0:
		case 3:
			mGestureDetector.onTouchEvent(event);
			onTouch = true;
			break;
		case 1:
			break;
		}
		return onTouch;
	}

	@Override
	public void controlPTZ(PlayerConstant.FLING_TYPE type) {
		super.controlPTZ(type);

		if (player == 0) {
			SmartLog.logi(TAG, "VLC fling camera");
		}

		if (player == 3) {
			SmartLog.logi(TAG, "ICARE fling camera with " + type);
			// Each fling direction becomes its own PTZ code: up 1, down 2, left 3, right 6. Any
			// other fling type sends nothing.
			if (type == PlayerConstant.FLING_TYPE.O_UP) {
				mIpCamManager.controlPTZ(uid, 1);
			}
			if (type == PlayerConstant.FLING_TYPE.O_DOWN) {
				mIpCamManager.controlPTZ(uid, 2);
			}
			if (type == PlayerConstant.FLING_TYPE.O_LEFT) {
				mIpCamManager.controlPTZ(uid, 3);
			}
			if (type == PlayerConstant.FLING_TYPE.O_RIGHT) {
				mIpCamManager.controlPTZ(uid, 6);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private void toggleFullscreen(boolean fullscreen) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (fullscreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			// Entering fullscreen sets both the window flag and immersive system UI flags. Leaving
			// clears only the window flag.
			vlcContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
	}

	private void launchTimeoutDetector() {
		Timer timeoutDetectorTimer = new Timer();
		TimerTask timeoutDetectorTask = new TimerTask() {
			@Override
			public void run() {
				// The check runs once, 30 seconds after launch. It posts a timeout only if
				// controls are still locked, then cancels its own Timer so the timer thread does
				// not stay alive.
				if (isLocked) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("connect", "timeout");
					msg.setData(data);
					uHandler.sendMessage(msg);
				}
				timeoutDetectorTimer.cancel();
			}
		};
		timeoutDetectorTimer.schedule(timeoutDetectorTask, 30000);
	}

	@Override
	protected void onBackOrHomeKeyClicked() {
		super.onBackOrHomeKeyClicked();
		// `isFirstDirectLaunch` is a boxed Boolean; null means neither branch runs.
		if (isFirstDirectLaunch != null) {
			if (isFirstDirectLaunch) {
				SmartLog.logd(TAG, "在app没有启动情况下启动");
				if (player == 3) {
					if (glCameraView != null) {
						// In mode 3, when the activity was launched without the app already
						// running, GL and every P2P session are released and the process ends, so
						// no code after this call runs.
						glCameraView.releaseGl();
						mIpCamManager.unInitAll();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			} else {
				SmartLog.logd(TAG, "在app启动情况下启动");
			}
		}
	}

	private void initVideoView() {
		PageViewLayout nb = (PageViewLayout) findViewById(R.id.title_top);
		nb.setTitle(getString(R.string.title_online_video));
		nb.setButton(1);
		nb.setRightBtnText(getString(R.string.search_btn));

		// Navigation button 1 opens the search screen; its result comes back in `onActivityResult`
		// under `SEARCH_ACTIVITY_RESULT`.
		nb.setNavigationBarButtonListener(new PageViewLayout.NavigationBarButtonListener() {

			@Override
			public void OnNavigationButtonClick(int which) {
				switch (which) {
				case 1:
					Intent intent = new Intent(CameraPlayer.this, SearchSDCardVideoActivity.class);
					startActivityForResult(intent, SEARCH_ACTIVITY_RESULT);
					break;
				}
			}
		});

		// These three views are inflated once and reused, because `ListView` adds and removes
		// header and footer views by identity.
		searchTimeView = getLayoutInflater().inflate(R.layout.search_event_result, null);
		loadingView = getLayoutInflater().inflate(R.layout.loading_events, null);
		noResultView = getLayoutInflater().inflate(R.layout.no_result, null);

		list_video_online = (ListView) findViewById(R.id.list_video_online);

	}

	private void searchVideo() {

		// The search window runs from today's local midnight (hour, minute and second set to 0) up
		// to now.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		// Removing both footers before adding the loading one leaves exactly one footer, however
		// many searches have run.
		list_video_online.removeFooterView(noResultView);
		list_video_online.removeFooterView(loadingView);
		list_video_online.addFooterView(loadingView);
		if (list_video_online.getHeaderViewsCount() == 0) {
			list_video_online.addHeaderView(searchTimeView);
		}
		list_adapter = new VideoOnlineListAdapter(mContext, file_list);
		// If the camera is missing or its connect state is not 4, the no-result footer replaces
		// the loading one right away.
		if (mHicCamera == null || mHicCamera.getConnectState() != 4) {
			list_video_online.removeFooterView(noResultView);
			list_video_online.removeFooterView(loadingView);
			list_video_online.addFooterView(noResultView);
		}
		// The adapter is set after the header and footers are added, the order older `ListView`
		// versions require.
		list_video_online.setAdapter(list_adapter);
		list_video_online.setOnItemClickListener(this);

		// The label shows today's date and the current time, with the formats chosen by
		// `CameraTools`.
		String timeStr = CameraTools.sdfTimeDay(System.currentTimeMillis()) + " - " + CameraTools.sdfTimeSec(System.currentTimeMillis());
		TextView txtSearchTime = (TextView) searchTimeView.findViewById(R.id.txtSearchTimeDuration);
		txtSearchTime.setText(timeStr);

		// request the playback file list, extended form when supported
		if (mHicCamera != null) {
			// Command 16729 is used when the camera reports support for it, and 8193 otherwise.
			// Both carry the same start and end times, and the replies are parsed by the same case
			// in `hicHandler`.
			if (mHicCamera.getCommandFunction(16729)) {
				mHicCamera.sendIOCtrl(16729, HiChipDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0, cal.getTimeInMillis(), System.currentTimeMillis(), (byte) 0));
			} else {
				mHicCamera.sendIOCtrl(8193, HiChipDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0, cal.getTimeInMillis(), System.currentTimeMillis(), (byte) 0));
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// `requestCode` is not checked, so any OK result that carries a "data" bundle with "START
		// TIME" and "END TIME" starts a new search.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = intent.getBundleExtra("data");
			long startTime = bundle.getLong("START TIME");
			long endTime = bundle.getLong("END TIME");
			if (mHicCamera != null) {
				if (mHicCamera.getCommandFunction(16729)) {
					mHicCamera.sendIOCtrl(16729, HiChipDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0, startTime, endTime, (byte) 0));
				} else {
					mHicCamera.sendIOCtrl(8193, HiChipDefines.HI_P2P_S_PB_LIST_REQ.parseContent(0, startTime, endTime, (byte) 0));
				}
			}

			list_video_online.removeFooterView(noResultView);
			list_video_online.removeFooterView(loadingView);
			list_video_online.addFooterView(loadingView);
			if (list_video_online.getHeaderViewsCount() == 0) {
				list_video_online.addHeaderView(searchTimeView);
			}
			// Clearing the list makes the new search's replies replace earlier results instead of
			// adding to them.
			file_list.clear();
			list_adapter.notifyDataSetChanged();

			String timeStr = CameraTools.sdfTimeSec(startTime) + " - " + CameraTools.sdfTimeSec(endTime);
			TextView txtSearchTime = (TextView) searchTimeView.findViewById(R.id.txtSearchTimeDuration);
			txtSearchTime.setText(timeStr);

			if (mHicCamera != null) {
				mHicCamera.registerIOSessionListener(this);
			}
		}
	}

	protected void initHicCameraConnection() {
		// A camera already in the shared list with the same uid is reused as it is, without a new
		// `connect` call. Otherwise a new camera is created, added to the list and connected.
		for (HicCamera camera : PlayerConstant.CameraList) {
			if (camera.getUid().equals(uid)) {
				mHicCamera = camera;
				isCamExist = true;
				break;
			}
		}

		if (!isCamExist) {
			HicCamera camera = new HicCamera(this, uid, username, password);
			camera.saveInCameraList();
			mHicCamera = camera;
			mHicCamera.connect();
		}

		initHicCamera();
	}

	private void initHicCamera() {
		mHicCamera.registerIOSessionListener(this);
		// Every mode registers for IO-control replies. Only mode 1 also needs play-state callbacks
		// and a bound live monitor.
		if (player == 1) {
			mHicCamera.registerPlayStateListener(this);
			mMonitor.setOnTouchListener(this);
			mMonitor.setCamera(mHicCamera);
			mHicCamera.setLiveShowMonitor(mMonitor);
		}
	}

	protected void initICareCameraConnection() {
		boolean duplicated = false;
		// A host record is added only when no existing one matches the uid, ignoring case. Its
		// dev_type "03" is the value the talk and listen paths check, and its platform is "ppcs"
		// for P2P type 1.
		for (HostDevBean host : ICareCamera.mHostDatas) {
			if (uid.equalsIgnoreCase(host.did)) {
				duplicated = true;
				break;
			}
		}

		if (!duplicated) {
			try {
				HostDevBean dev = new HostDevBean(uid, password, username, "03");
				if (mIpCamManager.getP2PTypeByID(uid) == 1) {
					dev.setPlatForm("ppcs");
				} else {
					dev.setPlatForm("other");
				}
				ICareCamera.mHostDatas.add(dev);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mIpCamManager.setRealLiveInfoInterface(uid, this);
		mIpCamManager.useHardWayDecode(uid, 1);
		Base_P2P_Api base_p2p_api = mIpCamManager.getP2pApi(uid);
		// The GL view is registered for frame changes from this uid's P2P API and initialized with
		// it. It is then sized to screen width by 9/16 of that width.
		base_p2p_api.setFrameChangeInterface(glCameraView);
		glCameraView.initView(base_p2p_api);
		glCameraView.setOpenGLCamraInterface(this);
		glCameraView.setAutoSize(screenWidth, screenWidth * 9 / 16, true);
		glCameraView.setOnTouchListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions include header rows; with one header, position 1 is file_list index
		// 0; a tap on the header or on the loading or no-result footer is ignored.
		int pos = position - list_video_online.getHeaderViewsCount();
		if (pos >= 0 && pos < file_list.size())
			playbackRecording(pos);
	}



	private void playbackRecording(int position) {
		if (mHicCamera != null) {

			HiChipDefines.HI_P2P_FILE_INFO file_info = file_list.get(position);

			Bundle extras = new Bundle();
			extras.putString("uid", mHicCamera.getUid());
			// The start time goes both as its raw struct bytes and in milliseconds. `pb_time` is
			// the duration: a 10:00:00 to 10:05:00 file gives 300000.
			byte[] b_startTime = file_info.sStartTime.parseContent();
			extras.putByteArray("st", b_startTime);
			long startTimeLong = file_info.sStartTime.getTimeInMillis();
			long endTimeLong = file_info.sEndTime.getTimeInMillis();
			long pbtime = endTimeLong - startTimeLong;
			extras.putLong("pb_time", pbtime);
			extras.putLong("VIDEO START TIME", startTimeLong);
			extras.putLong("VIDEO END TIME", endTimeLong);

			Intent intent = new Intent();
			intent.putExtras(extras);
			intent.setClass(this, PlaybackOnlineActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void receiveIOCtrlData(HiCamera camera, int commandType, byte[] data, int status) {

		// Replies from other cameras are ignored. The command type goes in `arg1`, the status in
		// `arg2` and the payload in the bundle, so `hicHandler` can handle them on its thread.
		if (camera == mHicCamera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);

			Message msg = hicHandler.obtainMessage();
			msg.what = 0x90000003;
			msg.obj = camera;
			msg.arg1 = commandType;
			msg.arg2 = status;
			msg.setData(bundle);
			hicHandler.sendMessage(msg);

		}

	}

	@SuppressLint("NewApi")
	@Override
	public void receiveSessionState(HiCamera hiCamera, int status) {

		// At connect state 4 for this camera, mode 2 adds it to the shared list so that later
		// `initHicCameraConnection` calls reuse it, and mode 1 starts the live show.
		if (status == 4 && hiCamera == mHicCamera) {

			if (player == 2)
				PlayerConstant.CameraList.add(mHicCamera);

			if (player == 1)
				mHicCamera.startLiveShow(1, mMonitor);
		}
		// Status 0 from any camera posts a connection-error tip.
		if (status == 0) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("connect", "error");
			msg.setData(data);
			uHandler.sendMessage(msg);
		}
	}

	@Override
	public void callbackState(HiCamera hiCamera, int state, int width, int height) {
		if (hiCamera == mHicCamera) {
			Bundle bundle = new Bundle();
			bundle.putInt("command", state);
			bundle.putInt("width", width);
			bundle.putInt("height", height);

			Message msg = hicHandler.obtainMessage();
			msg.what = HANDLE_MESSAGE_PLAY_STATE;
			msg.setData(bundle);
			hicHandler.sendMessage(msg);
		}
	}

	@Override
	public void callbackPlayUTC(HiCamera camera, int time) {
	}

	@SuppressLint("HandlerLeak")
	private Handler hicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x90000003:
				// Only replies with status 0 are parsed; others are dropped.
				if (msg.arg2 == 0) {
					byte[] data = msg.getData().getByteArray("data");
					switch (msg.arg1) {
					// playback file list responses
					case 8193:
					case 16729:
						// Byte 8 is a flag, where 1 marks the last batch. Byte 9 is the record
						// count, read as a signed byte. Records start at offset 12, one every
						// `sizeof()` bytes, and only the first 24 bytes of each are copied. The
						// long check stops at the first record that would run past the end: with a
						// 40-byte record size, record 1 needs 40 + 12 + 24 = 76 bytes.
						if (data.length >= 12) {
							byte flag = data[8];
							int cnt = data[9];
							list_video_online.setVisibility(View.GONE);
							if (cnt > 0) {
								for (int i = 0; i < cnt; i++) {
									int pos = 12;
									int size = HiChipDefines.HI_P2P_FILE_INFO.sizeof();
									if ((long) i * size + pos + 24 > data.length) {
										break;
									}
									byte[] t = new byte[24];
									System.arraycopy(data, i * size + pos, t, 0, 24);
									HiChipDefines.HI_P2P_FILE_INFO file_info = new HiChipDefines.HI_P2P_FILE_INFO(t);
									// Each reply adds to `file_list`, so several batches build up
									// one list until a new search clears it.
									file_list.add(file_info);
								}
								list_adapter.notifyDataSetChanged();
							}
							list_video_online.setVisibility(View.VISIBLE);
							if (file_list.size() > 0) {
								list_video_online.removeFooterView(loadingView);
								list_video_online.removeFooterView(noResultView);
							}
							if (flag == 1) {
								list_video_online.removeFooterView(loadingView);
								list_video_online.removeFooterView(noResultView);
								// When the last batch arrives and nothing has been collected, the
								// no-result footer is shown.
								if (file_list.size() <= 0) {
									list_video_online.removeFooterView(searchTimeView);
									list_video_online.removeFooterView(loadingView);
									list_video_online.addFooterView(noResultView);
								}
							}
						}
						break;
					// display parameters
					case 12549: {
						// Stored so that `onSwitchScreenClicked` can change flip and mirror while
						// keeping the other display fields.
						display_param = new HiChipDefines.HI_P2P_S_DISPLAY(data);
						break;
					}
					}
				}
				break;
			case HANDLE_MESSAGE_PLAY_STATE:
				int command = msg.getData().getInt("command");
				switch (command) {
				case 0:
					// Play state 0 in mode 1 hides the loading UI, starts audio, asks for display
					// parameters (12549, no payload) and unlocks the controls.
					if (player == 1) {

						connTips.setVisibility(View.INVISIBLE);
						circleLoader.setVisibility(View.INVISIBLE);

						mHicCamera.startListening();
						mHicCamera.sendIOCtrl(12549, null);

						isLocked = false;
					}
					break;
				case 3:
					mRecordingState = RECORDING_STATUS_ING;
					break;
				case 4:
					mRecordingState = RECORDING_STATUS_NONE;
					break;
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void liveStart() {
		// Only a host with online state 2 gets live video. State is checked again before the start
		// request goes out, after the frame rate, bit rate and quality settings (15, 256, 1) for
		// the second stream have been sent.
		if (checkHostState(CameraPlayer.this, ICareCamera.getHost(uid))) {
			int res = IoCtrl.ENUM_STREAM_RESOLUTION.STREAM_SECOND.getValue();
			int FrameRate = 15;
			int BitRate = 256;
			int Quality = 1;
			mIpCamManager.setCamFpsBps(uid, FrameRate, BitRate, Quality, 0, res);

			if (checkHostState(CameraPlayer.this, ICareCamera.getHost(uid))) {
				byte[] cmd_buff = IoCtrl.SIoctrlStartLiveReq.createBuff(res, flg_audio_video, 0);
				CMD_Head cmd_head = new CMD_Head(uid, 0, IoCtrl.IOCTRL_TYPE_LIVE_START_REQ, cmd_buff);
				mIpCamManager.sendCmd(cmd_head);
			}

		}
	}

	private void stopLive() {

		// Video reading stops first. P2P type 0 sends the 0x02ff stream command only while the
		// host is online. Other types send a live-stop request.
		mIpCamManager.readVideo(uid, false, (byte) 0, (byte) 0);

		if (mIpCamManager.getP2PTypeByID(uid) == 0) {
			if (ICareCamera.getHost(uid).online == 2) {
				CMD_Head cmd_head = new CMD_Head(uid, 1001, 0x02ff, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(0));
				mIpCamManager.sendCmd(cmd_head);
			}
		} else {
			byte[] cmd_buff = IoCtrl.SIoctrlStopLiveReq.createBuff(0);
			CMD_Head cmd_head = new CMD_Head(uid, 0, IoCtrl.IOCTRL_TYPE_LIVE_STOP_REQ, cmd_buff);
			mIpCamManager.sendCmd(cmd_head);
		}

		// Audio teardown follows the current direction: a speaking session stops speaking, and a
		// listening session stops listening. For P2P type 1 it also asks the camera to stop audio.
		if (ICareCamera.getHost(uid).dev_type.equals("03")) {
			if (isSpeaking) {
				SmartLog.logi(TAG, "Stop audio with current state: Speaking");
				mIpCamManager.speak(uid, false);
			} else {
				SmartLog.logi(TAG, "Stop audio with current state: Listening");
				if (checkHostState(CameraPlayer.this, ICareCamera.getHost(uid))) {
					if (mIpCamManager.getP2PTypeByID(uid) == 1) {
						byte[] cmd_buff2 = IoCtrl.SIoctrlStopAudioReq.createBuff(0);
						CMD_Head cmd_head2 = new CMD_Head(uid, 0, IoCtrl.IOCTRL_TYPE_AUDIO_STOP, cmd_buff2);
						mIpCamManager.sendCmd(cmd_head2);
					}
					mIpCamManager.listen(uid, false);
				}
			}
		}
	}

	// Linear search by exact, case-sensitive did that skips null entries. It returns null when no
	// host matches, and `icareHandler` and `onConnect` then ignore the event.
	private static HostDevBean getHost(String did) {

		HostDevBean host = null;
		for (HostDevBean h : ICareCamera.mHostDatas) {
			if (h != null && h.did.equals(did)) {
				host = h;
				break;
			}
		}
		return host;
	}

	private boolean checkHostState(Context context, HostDevBean host) {
		// Returns true only for online state 2. States 0, 1, 3 and any other value give false. In
		// the shown code, 1 means waiting for login, 2 means logged in or online, and 3 means
		// login failed.
		if (host.online == 2) {
			return true;
		} else if (host.online == 1) {
			return false;
		} else if (host.online == 3) {
			return false;
		} else if (host.online == 0) {
			return false;
		}
		return false;
	}

	@SuppressLint("NewApi")
	private Handler icareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();

			// `what` is the first IO-control type from `onCmdIn`, and `resp` is its payload.
			// Events for unknown dids are dropped.
			byte[] data = bundle.getByteArray("resp");
			String did = bundle.getString("did");

			HostDevBean host = getHost(did);
			if (host != null)
				switch (msg.what) {
				// video size
				case IoCtrl.IOCTRL_TYPE_LIVE_START_RESP: {
					// Replies shorter than 16 bytes are ignored. Width and height are
					// little-endian ints at offsets 4 and 8, and video reading starts after they
					// are logged.
					if (data != null && data.length >= 16) {
						int VideoWidth = DataTransUtil.byteArrayToInt_Little(data, 4);
						int VideoHeight = DataTransUtil.byteArrayToInt_Little(data, 8);
						SmartLog.logi(TAG, "VideoWidth:" + VideoWidth + " -- VideoHeight:" + VideoHeight);
						mIpCamManager.readVideo(uid, true, (byte) 0, (byte) 0);
					}
				}
					break;
				// login result
				case IoCtrl.IOCTRL_DEV_LOGIN: {

					// A result of 0 marks the host online and starts live video right away. Any
					// other value marks login as failed.
					int login_res = DataTransUtil.byteArrayToInt_Little(data, 0);
					if (login_res == 0) {
						host.online = 2;

						liveStart();
					} else {

						host.online = 3;
					}

					break;
				}
				// stream control response
				case 803: {
					int maxline = (int) data[5];
					SmartLog.logi(TAG, "Connect Stream: " + maxline);
					break;
				}
				// LED mode and light levels
				case 33025: {
					// Five little-endian ints at offsets 0, 4, 8, 12 and 16.
					host.ledmode = DataTransUtil.byteArrayToInt_Little(data, 0);
					host.light1 = DataTransUtil.byteArrayToInt_Little(data, 4);
					host.light2 = DataTransUtil.byteArrayToInt_Little(data, 8);
					host.light3 = DataTransUtil.byteArrayToInt_Little(data, 12);
					host.light4 = DataTransUtil.byteArrayToInt_Little(data, 16);

					getResources().getConfiguration().locale.getCountry();

					break;
				}
				// device stored time
				case 33029: {
					host.devstoretime = DataTransUtil.byteArrayToInt_Little(data, 0);
					break;
				}
				// image and stream parameters
				case 33033: {
					// Seven little-endian ints at offsets 0 through 24. The frame rate is also
					// passed to the P2P manager.
					host.h = DataTransUtil.byteArrayToInt_Little(data, 0);
					host.s = DataTransUtil.byteArrayToInt_Little(data, 4);
					host.b = DataTransUtil.byteArrayToInt_Little(data, 8);
					host.c = DataTransUtil.byteArrayToInt_Little(data, 12);
					host.fps = DataTransUtil.byteArrayToInt_Little(data, 16);
					host.bps = DataTransUtil.byteArrayToInt_Little(data, 20);
					host.envmode = DataTransUtil.byteArrayToInt_Little(data, 24);
					mIpCamManager.setfps(host.did, host.fps);
					break;
				}
				// power and LED temperature
				case 33041: {
					host.power = DataTransUtil.byteArrayToInt_Little(data, 0);
					host.led_temp = DataTransUtil.byteArrayToInt_Little(data, 4);
					break;
				}
				}
		}
	};

	@Override
	public void onConnect(P2p_Action_Response p2p_action_response) {
		if (p2p_action_response != null) {
			String did = p2p_action_response.did;
			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", null);

			HostDevBean host = getHost(did);
			if (host != null) {
				Message msg = new Message();
				Bundle data = new Bundle();
				// 0 and 1 only update the connection tip. For 2 with P2P type 1, the host waits in
				// state 1 while a login with its password is sent; the reply arrives in
				// `icareHandler`. Other types go straight to state 2.
				switch (p2p_action_response.ret_Connect) {
				case 0:
					SmartLog.logd(TAG, "Device Disconnected...");
					data.putString("connect", "error");
					msg.setData(data);
					uHandler.sendMessage(msg);
					break;
				case 1:
					SmartLog.logd(TAG, "Connecting...");
					data.putString("connect", "connecting");
					msg.setData(data);
					uHandler.sendMessage(msg);
					break;
				case 2:
					if (mIpCamManager.getP2PTypeByID(uid) == 1) {
						host.online = 1;
						CMD_Head cmd_head = new CMD_Head(did, 0, IoCtrl.IOCTRL_DEV_LOGIN, IoCtrl.SLOGINReq.createBuff(host.pw.getBytes()));
						mIpCamManager.sendCmd(cmd_head);
					} else {
						if (did.equals(uid)) {
							SmartLog.logi(TAG, "ONLINE...");
						}
						host.online = 2;
					}
					break;
				}
			}
		}
	}

	@Override
	public void onCmdOut(P2p_Action_Response p2p_action_response) {
	}

	@Override
	public void onCmdIn(P2p_Action_Response p2p_action_response) {
		if (p2p_action_response != null) {
			Ret_Cmd ret_cmd = p2p_action_response.ret_CmdIn;
			byte[] resp_data = ret_cmd.data;
			int[] cmd_id = ret_cmd.ioCtrlType;
			String did = p2p_action_response.did;

			Bundle bundle = new Bundle();
			bundle.putString("did", did);
			bundle.putByteArray("resp", resp_data);

			Message message = icareHandler.obtainMessage();
			// Only the first IO-control type is used as the message id.
			message.what = cmd_id[0];
			message.setData(bundle);
			icareHandler.sendMessage(message);
		}
	}

	@Override
	public void onLanSearch(ArrayList<LanSearchData> arrayList) {
	}

	@Override
	public void onVideo(P2p_Action_Response p2p_action_response) {
	}

	@Override
	public void onUpdateFpsAndOnlines(int fps, int onlines, int kbs) {
	}

	@Override
	public void onDecodFail(String id) {
		SmartLog.logi(TAG, id + "Decode failed !!!!!!!!!!!!!!!");
	}

	@Override
	public void onScale(float scale) {
		SmartLog.logi(TAG, "SCALE: " + scale);
	}

	@Override
	public void onScaleFinish() {
	}

	@Override
	public void onShowVideo(int v_width, int v_height) {

		// The size is stored before "livevideo" is posted, so the controls unlock only after
		// recording has a valid size.
		videoWidth = v_width;
		videoHeight = v_height;
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("connect", "livevideo");
		msg.setData(data);
		uHandler.sendMessage(msg);

		SmartLog.logi(TAG, "onShowVideo width: " + v_width + ", height: " + v_height);
	}

	@Override
	public void onSnapshot(Bitmap bitmap) {

		try {
			String fileName = PathSettings.saveSnapShotFt();
			BitmapUtil.save(fileName, bitmap);
			// Success is logged, and the gallery scan runs, only when a Bitmap is present and the
			// save in this condition returns true.
			if (bitmap != null && BitmapUtil.save(fileName, bitmap)) {
				SmartLog.logi(TAG, "Snapshot success");
				GalleryScanner.galleryAddPic(fileName, mContext);
			} else
				SmartLog.logi(TAG, "Snapshot fail");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onInitMp4Res(int res) {
		SmartLog.logi(TAG, "Initialize MP4");
		// Result 1 counts as success, and anything else is logged as a failure.
		if (res == 1) {
			SmartLog.logi(TAG, "Initialize mp4 success");
		} else {
			SmartLog.logi(TAG, "Initialize mp4 failed");
		}

	}



	@Override
	protected void onResume() {
		super.onResume();

		if (player == 0)
			mVlcVideoPlayer.createPlayer();
		if (player == 1 && mHicCamera != null){
			mHicCamera.startLiveShow(1, mMonitor);
        }
		if (player == 2 && mHicCamera != null)
			mHicCamera.registerIOSessionListener(this);
		if (player == 3) {

			mIpCamManager.setIpCamInterFace(this);
			// For P2P type 1, `liveStart` sends nothing until login has set online state 2; the
			// login reply then calls `liveStart` itself. Other types begin reading and showing
			// video immediately.
			if (mIpCamManager.getP2PTypeByID(uid) == 1) {
				liveStart();
			} else {
				mIpCamManager.readVideo(uid, true, (byte) 0, (byte) 0);
				glCameraView.startVideo(mIpCamManager.getP2pApi(uid), false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (player == 0)
			mVlcVideoPlayer.releasePlayer();

		if (player == 1 && mHicCamera != null) {
			// The live show is stopped only if it was confirmed playing, since play state 0 is
			// what cleared `isLocked`. Both listeners are removed, so paused screens get no
			// callbacks.
			if (!isLocked)
				mHicCamera.stopLiveShow();
			mHicCamera.unregisterPlayStateListener(this);
			mHicCamera.unregisterIOSessionListener(this);
		}

		if (player == 2 && mHicCamera != null)
			mHicCamera.unregisterIOSessionListener(this);

		if (player == 3) {
			stopLive();
			// Clearing the interface stops P2P callbacks while paused; `onResume` sets it again.
			mIpCamManager.setIpCamInterFace(null);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Modes 0, 1 and 3 destroy the base class web view; mode 2 does not.
		if ((player == 0) || (player == 1) || (player == 3))
			webView.destroy();
		releaseCameraPlayer();
	}

	public void releaseCameraPlayer() {

		// Mode 3 is not released here; its streams are stopped in `onPause` through `stopLive`.
		if (player == 0)
			mVlcVideoPlayer.releasePlayer();
		if (player == 1 && mHicCamera != null) {
			mHicCamera.stopLiveShow();
			mHicCamera.stopListening();
		}
		if (player == 2 && mHicCamera != null)
			mHicCamera.unregisterIOSessionListener(this);
	}

	@Override
	public void openGLClick(View v, String uid) {
		
	}

	@Override
	public void openGLLongClick(View v, String uid) {
		
	}

}

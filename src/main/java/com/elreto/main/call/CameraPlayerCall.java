/*
 * Shows an incoming camera-call prompt. On each resume it starts a ring and vibration, arms a
 * 30-second timer that stops them, and shows a non-cancelable dialog holding the message extra.
 * Cancel stops the alert, cancels the timer, dismisses the dialog and finishes. Confirm does the
 * same, but first opens CameraPlayer on the page extra. The Timer is made once in onCreate and
 * shared by every resume, while mTimerTask holds only the latest scheduled task.
 */
package com.elreto.main.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elreto.main.dialog.CamCallDialog;
import com.elreto.main.util.RingUtil;
import com.elreto.main.util.VibrateUtil;
import com.calroro.camplayer.CameraPlayer;
import com.elbefen.smarthic.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class CameraPlayerCall extends Activity {
	private String uri;
	private String msg;
	
	private Timer mTimer;
    private TimerTask mTimerTask;
    private CamCallDialog dialog;

	/**
	 * Resource URI built from the package name and the raw resource id; onCreate hands it to
	 * RingUtil.init.
	 */
	private String source = "android.resource://com.elbefen.smarthic.app/" + R.raw.voip_call;
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);        
        
        msg = getIntent().getStringExtra("message");
        uri = getIntent().getStringExtra("page");
        
        // The timer must exist before the first onResume, because startRingingAndVibrating skips
        // scheduling when it is null.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        
        RingUtil.init(this, source);
        VibrateUtil.init(this);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // Every resume restarts the alert and its 30-second limit.
        startRingingAndVibrating();
        
        View v = View.inflate(this, R.layout.cam_call_main, null);
    	
		TextView tv = v.findViewById(com.calroro.camplayer.R.id.message);
        TextView cancel = v.findViewById(com.calroro.camplayer.R.id.cancel);
        TextView confirm = v.findViewById(com.calroro.camplayer.R.id.confirm);

		tv.setText(msg);
		cancel.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				stopRingingAndVibrating();
				// Timer.cancel drops the pending stop task and ends the timer thread; the timer
				// accepts no further schedules after this.
				mTimer.cancel();
				dialog.dismiss();
				finish();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				stopRingingAndVibrating();
				mTimer.cancel();
				dialog.dismiss();
				
				Intent intent = new Intent();
		        // The player opens with isFirstDirectLaunch false, unlike the direct path in
		        // CameraPlayerEnter.
		        intent.setData(Uri.parse(uri));
		        intent.putExtra("isFirstDirectLaunch", false);
		        intent.setClass(getBaseContext(), CameraPlayer.class);
				
                startActivity(intent);

                finish();
			}
		});

		// A resume replaces the dialog of the earlier resume.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new CamCallDialog(this, 200, 100, v, R.style.CamCallTheme);
		// Back presses and outside taps can't close the prompt, so it ends only through cancel or
		// confirm, and both of them stop the alert.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }
	
    private void startRingingAndVibrating() {
        if (mTimer != null) {
            // A still-pending task from an earlier resume is cancelled first, so only the latest
            // 30-second stop stays armed.
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = new OpsTimerTask();
            // 30000 ms after this call, the task stops the ring and vibration but leaves the
            // dialog open.
            mTimer.schedule(mTimerTask, 30000l);
        }
        RingUtil.playRing();
        
        long[] pattern = {1000, 1000};
        VibrateUtil.vibrate(pattern, 0);
    }
    
    private void stopRingingAndVibrating() {
        RingUtil.stopRing();
        VibrateUtil.vibrateCancel();
    }
    
    /**
     * Runs on the Timer's background thread, not the main thread.
     */
    private class OpsTimerTask extends TimerTask {
        @Override
        public void run() {
           stopRingingAndVibrating();
        }
    }
}

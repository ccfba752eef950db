/*
 * Callbacks a camera view can report to a listener: video dimensions, a snapshot bitmap, decode
 * failure and clicks keyed by a device id string, and scale changes.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.view.View;

public interface OpenGLCameraInfterface {

	public void onShowVideo(int width, int height);
	
	public void onSnapshot(Bitmap bitmap);
	
	public void onScaleFinish();
	
	public void onDecodFail(String did);
	
	public void openGLClick(View view, String did);
	
	public void openGLLongClick(View view, String did);
	
	public void onScale(float scleSize);
}

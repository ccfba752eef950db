/*
 * Shows one shared stream URL in two surface views at once, one player object per view. onCreate
 * reads the URL from the launching intent and pairs each surface with a VlcVideoPlayer. onResume
 * then calls createPlayer on each player, and onPause and onDestroy call releasePlayer.
 */
package com.calroro.camplayer.vlc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.Window;

import com.calroro.camplayer.R;

@SuppressLint({ "ViewHolder", "NewApi" })
public class AllVlcsPlayer extends Activity
{
	// Size of both arrays and the bound of every loop below; index i of mSurfaceViews belongs to
	// index i of mVideoPlayers.
	private static final int VIDEONUMS = 2;
	private VlcVideoPlayer mVideoPlayers[] = new VlcVideoPlayer[VIDEONUMS];
	private SurfaceView mSurfaceViews[] = new SurfaceView[VIDEONUMS];
	private String videoSrc;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		videoSrc = getIntent().getExtras().getString("url");//URL passed in by the launching intent
		setContentView(R.layout.video_layout);
		mSurfaceViews[0] = (SurfaceView) findViewById(R.id.surface);
		mSurfaceViews[1] = (SurfaceView) findViewById(R.id.surface1);
		
		// Both players get the same videoSrc, so the two surfaces play the same source.
		mVideoPlayers[0] = new VlcVideoPlayer(mSurfaceViews[0], videoSrc, this);
		mVideoPlayers[1] = new VlcVideoPlayer(mSurfaceViews[1], videoSrc, this);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (int i = 0; i < VIDEONUMS; i++)
		{
			mVideoPlayers[i].createPlayer();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		for (int i = 0; i < VIDEONUMS; i++)
		{
			mVideoPlayers[i].releasePlayer();
		}
	}

	protected void onDestroy()
	{
		super.onDestroy();
		mVideoPlayers[0].releasePlayer();
		for (int i = 0; i < VIDEONUMS; i++)
		{
			mVideoPlayers[i].releasePlayer();
		}
	}
}

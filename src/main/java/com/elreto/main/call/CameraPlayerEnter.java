/*
 * Forwards straight to CameraPlayer. onCreate keeps the page extra, and onResume opens the player
 * on it with isFirstDirectLaunch true. It then finishes, so pressing back does not return to this
 * screen.
 */
package com.elreto.main.call;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calroro.camplayer.CameraPlayer;

public class CameraPlayerEnter extends Activity {
	private String uri;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
        uri = getIntent().getStringExtra("page");
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        Intent intent = new Intent();
        intent.setData(Uri.parse(uri));
        intent.putExtra("isFirstDirectLaunch", true);
        intent.setClass(getBaseContext(), CameraPlayer.class);
		
        startActivity(intent);

        finish();
    }
}

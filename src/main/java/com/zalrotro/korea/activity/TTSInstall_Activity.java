/*
 * Shows a dimmed, untitled prompt offering to install the Google text-to-speech engine: OK
 * registers the application's package receiver, opens the engine's store page and closes the
 * prompt, while Cancel only closes it.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.korean.relayi.R;

public class TTSInstall_Activity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, or Android throws; the
        // dim attributes also go on the window before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;

        getWindow().setAttributes(lp);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttsinstall_activity);
        
        ImageButton ib_cancel = (ImageButton)findViewById(R.id.ib_cancel);
        ImageButton ib_ok = (ImageButton)findViewById(R.id.ib_ok);
        
        ib_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZalrotroApplication.getInstance().registerPackageReceiver();
					// open the store page of the Google text-to-speech engine
					Intent go=new Intent();
					go.setAction(Intent.ACTION_VIEW);
					go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					go.setData(Uri.parse("market://details?id=com.google.android.tts"));
					// The market: link needs an installed store app; without one, startActivity
					// throws ActivityNotFoundException and the same intent is sent again with the
					// web address of that page.
					try {
						startActivity(go);
					} catch (ActivityNotFoundException e) {
						go.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"));
						startActivity(go);
					}
				finish();	
			}
		});
        
        ib_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}

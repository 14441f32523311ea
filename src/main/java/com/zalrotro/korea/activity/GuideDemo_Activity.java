/*
 * Runs a four-step animated tutorial by chaining timers and view animations. Each CountDownTimer's
 * onFinish starts one animation step, and each step's onAnimationEnd starts the next timer, so
 * steps follow about one second apart. All steps share the help background and message images, the
 * token image views and the animating flag, which the restart button checks. Clicks are played
 * through a SoundPool. onDestroy cancels the timers and releases the pool.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;

public class GuideDemo_Activity extends Activity
{
	/**
	 * helpImg's background moves through ihelp0 to ihelp7 as the steps run; helpMsgImg shows the
	 * message image for the finished step.
	 */
	private ImageView helpImg;
	/**
	 * Tokens come in pairs per step: the first of each pair is animated, and the second is made
	 * visible when that step ends.
	 */
	private ImageView tokImg0, tokImg1, tokImg01, tokImg11, tokImg02, tokImg22, tokImg03, tokImg33;
	private ImageView helpMsgImg;

	private CountDownTimer firstTimer, secondTimer, thirdTimer, fourthTimer, fifthTimer;
	/**
	 * Set true when the first animation starts and cleared only at the end of the fourth, so it
	 * stays true during the waits between steps; restart is refused while it is true.
	 */
	boolean			animating = false;
	SoundPool		soundPool;

	/**
	 * Must run after setContentView, because findViewById looks up these ids in the loaded layout.
	 */
	private void initViews()
	{
		helpImg = (ImageView) findViewById(R.id.help_img);
		helpMsgImg = (ImageView) findViewById(R.id.help_msgimg);
		tokImg0 = (ImageView) findViewById(R.id.tok_img0);
		tokImg1 = (ImageView) findViewById(R.id.tok_img1);
		tokImg01 = (ImageView) findViewById(R.id.tok_img01);
		tokImg11 = (ImageView) findViewById(R.id.tok_img11);
		tokImg02 = (ImageView) findViewById(R.id.tok_img02);
		tokImg22 = (ImageView) findViewById(R.id.tok_img22);
		tokImg03 = (ImageView) findViewById(R.id.tok_img03);
		tokImg33 = (ImageView) findViewById(R.id.tok_img33);
		
		Button btnFinish = (Button) findViewById(R.id.ib_finish);
		Button btnRestart = (Button) findViewById(R.id.ib_restart);
		
		btnFinish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onFinishClicked(v);
			}
		});

		btnRestart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRestartClicked(v);
			}
		});
	}

	/**
	 * Step one of the chain; its end handler starts secondTimer, so step two begins about a second
	 * after this animation finishes.
	 */
	private void startFirstAnim()
	{
		playSound(2); 

		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.help_up1);
		anim1.setAnimationListener(new AnimationListener()
		{			
			@Override
			public void onAnimationStart(Animation animation)
			{
				animating = true;
				tokImg0.setVisibility(View.VISIBLE);
				helpImg.setBackgroundResource(R.drawable.ihelp0);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				playSound(2); 
				helpImg.setBackgroundResource(R.drawable.ihelp1);
				helpMsgImg.setBackgroundResource(R.drawable.ihelp_msg1);
				tokImg0.setVisibility(View.INVISIBLE);
				tokImg1.setVisibility(View.VISIBLE);
				
				// The timers are nulled in onDestroy, so an animation that ends after the activity
				// is destroyed does not start the next step.
				if (secondTimer != null)
				{
					secondTimer.start();
				}
			}
		});

		tokImg0.startAnimation(anim1);
	}

	/**
	 * Step two; hideTokens clears the token that step one left visible before tokImg01 is
	 * animated.
	 */
	private void startSecondAnim()
	{
		playSound(2); 
		hideTokens();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.help_up2);
		anim.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				tokImg01.setVisibility(View.VISIBLE);
				helpImg.setBackgroundResource(R.drawable.ihelp2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				playSound(2); 
				helpImg.setBackgroundResource(R.drawable.ihelp3);
				helpMsgImg.setBackgroundResource(R.drawable.ihelp_msg2);
				tokImg01.setVisibility(View.INVISIBLE);
				tokImg11.setVisibility(View.VISIBLE);
				
				if (thirdTimer != null)
				{
					thirdTimer.start();
				}
			}
		});

		tokImg01.startAnimation(anim);
	}

	/**
	 * Step three, built the same way as step two but with its own tokens, drawables and help_up3
	 * animation; its end starts fourthTimer.
	 */
	private void startThirdAnim()
	{
		playSound(2); 
		hideTokens();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.help_up3);
		anim.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				tokImg02.setVisibility(View.VISIBLE);
				helpImg.setBackgroundResource(R.drawable.ihelp4);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				playSound(2); 
				helpImg.setBackgroundResource(R.drawable.ihelp5);
				helpMsgImg.setBackgroundResource(R.drawable.ihelp_msg3);
				tokImg02.setVisibility(View.INVISIBLE);
				tokImg22.setVisibility(View.VISIBLE);
				
				if (fourthTimer != null)
				{
					fourthTimer.start();
				}
			}
		});

		tokImg02.startAnimation(anim);
	}

	/**
	 * Last step: its end hides both of its tokens and clears animating, and it starts no timer, so
	 * the chain stops here and restart clicks are accepted again.
	 */
	private void startFourthAnim()
	{
		playSound(2); 
		hideTokens();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.help_up4);
		anim.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				tokImg03.setVisibility(View.VISIBLE);
				helpImg.setBackgroundResource(R.drawable.ihelp6);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				playSound(2); 
				helpImg.setBackgroundResource(R.drawable.ihelp7);
				helpMsgImg.setBackgroundResource(R.drawable.ihelp_msg4);
				
				tokImg33.setVisibility(View.INVISIBLE);
				tokImg03.setVisibility(View.INVISIBLE);
				animating = false;
			}	
		});

		tokImg03.startAnimation(anim);
	}
	
	/**
	 * Resets every token to INVISIBLE, which is the starting state for each step and for a
	 * restart.
	 */
	private void hideTokens()
	{
		tokImg0.setVisibility(View.INVISIBLE);
		tokImg1.setVisibility(View.INVISIBLE);
		tokImg01.setVisibility(View.INVISIBLE);
		tokImg11.setVisibility(View.INVISIBLE);
		tokImg02.setVisibility(View.INVISIBLE);
		tokImg22.setVisibility(View.INVISIBLE);
		tokImg03.setVisibility(View.INVISIBLE);
		tokImg33.setVisibility(View.INVISIBLE);	
	}

	/**
	 * Registered in onCreate as the pool's load-complete listener, so each finished load,
	 * including those started by playSound, plays that sample once with no loop and rate 1.
	 */
	private static void onSoundLoaded(SoundPool pool, int soundId, int status)
	{
		pool.play( soundId, 100, 100, 1, 0, 1 );
	}
	
	/**
	 * Records that the guide was seen before closing with RESULT_OK.
	 */
	private void onFinishClicked(View view)
	{
		setResult(Activity.RESULT_OK);
		GamePrefs.setGuideSeen(true);
		finish();
	}
	
	/**
	 * When a run is in progress, this only plays the ding sound. When idle, it restores the first
	 * message image, hides the tokens and restarts firstTimer, which replays all four steps.
	 */
	private void onRestartClicked(View view)
	{	
		if (animating)
		{
			playSound(0); 
			return;
		}
		else
		{
			helpMsgImg.setBackgroundResource(R.drawable.ihelp_msg);
			hideTokens();
			
			if (firstTimer != null)
			{				
				firstTimer.start();
			}
		}
	}

	/**
	 * The value chooses the raw resource: 0 is ding, 2 is click and 3 is spain. Value 1, or any
	 * other value, goes through default into case 1 and keeps id 0. Each call loads the sample
	 * again and then plays the returned id at half volume and rate 2; for example, playSound(2)
	 * loads click.
	 */
	private void playSound(int value)
	{
		int soundResID = 0;
		switch( value ) {
		case 0:
			{
				soundResID = soundPool.load(GuideDemo_Activity.this, R.raw.ding, 1);
			}
			break;
		default:
		case 1:
			{
				soundResID = 0;
			}
			break;
		case 2:
			{
				soundResID = soundPool.load(GuideDemo_Activity.this, R.raw.click, 1);
			}
			break;
		case 3:
			{
				soundResID = soundPool.load(GuideDemo_Activity.this, R.raw.spain, 1);
			}
			break;
		}
		soundPool.play(
				soundResID, 0.5f, 0.5f, 0, 0, 2 );
	}
	
	@Override
	protected void onDestroy()
	{
		// Each timer is cancelled and nulled so a pending onFinish cannot start a step, and the
		// null checks in the end handlers stop further starts; the pool is released last.
		super.onDestroy();
		
		if (firstTimer != null)
		{
			firstTimer.cancel();
			firstTimer = null;
		}
		
		if (secondTimer != null)
		{
			secondTimer.cancel();
			secondTimer = null;
		}
		
		if (thirdTimer != null)
		{
			thirdTimer.cancel();
			thirdTimer = null;
		}
		
		if (fourthTimer != null)
		{
			fourthTimer.cancel();
			fourthTimer = null;
		}
		
		if (fifthTimer != null)
		{
			fifthTimer.cancel();
			fifthTimer = null;
		}
		
		soundPool.release();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to be called before setContentView; the dim settings are
		// applied to the window before the content is created.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		// dimAmount 0.5 darkens the screen behind by half.
		layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layout.dimAmount = 0.5f;
		this.getWindow().setAttributes(layout);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidedemo_activity);
		// Up to 5 streams at the same time.
		soundPool = new SoundPool( 5, AudioManager.STREAM_MUSIC, 0 );
		
		initViews();

		soundPool.setOnLoadCompleteListener(
				(pool, soundId, status) -> onSoundLoaded(pool, soundId, status));
		
		// Runs 1000 ms with 500 ms ticks: onTick fires at start and about halfway, each time
		// resetting the background to ihelp0, and onFinish starts step one.
		firstTimer = new CountDownTimer(1000, 500) {
			
			@Override
			public void onTick(long millisUntilFinished)
			{
				helpImg.setBackgroundResource(R.drawable.ihelp0);
			}
			
			@Override
			public void onFinish()
			{				
				startFirstAnim();
			}
		};
		
		// Timers two to four do nothing on tick and only provide the one-second pause before their
		// step.
		secondTimer = new CountDownTimer(1000, 500) {
			
			@Override
			public void onTick(long millisUntilFinished)
			{
			}
			
			@Override
			public void onFinish()
			{				
				startSecondAnim();
			}
		};
		
		thirdTimer = new CountDownTimer(1000, 500) {
			
			@Override
			public void onTick(long millisUntilFinished)
			{
			}
			
			@Override
			public void onFinish()
			{				
				startThirdAnim();
			}
		};
		
		fourthTimer = new CountDownTimer(1000, 500) {
			
			@Override
			public void onTick(long millisUntilFinished)
			{
			}
			
			@Override
			public void onFinish()
			{				
				startFourthAnim();
			}
		};
		
		// The tutorial starts on its own when the activity opens.
		firstTimer.start();
	}
}

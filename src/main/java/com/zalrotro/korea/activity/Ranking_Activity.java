/*
 * Shows a dimmed popup after a game with the result title, the player's score and, in some modes,
 * a five-row ranking list, all read from the launching intent's extras. On a high score it shows a
 * new-record toast, and it offers a store-rating button if the player has not rated yet. Closing
 * by back or the finish button returns RESULT_CANCELED with "relay_finish" set to 0, while the
 * restart button returns RESULT_OK, so the caller must read the result code to know whether to
 * start again. The static instance field is set in onCreate and cleared in onDestroy.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.utils.WordDataUtils;

public class Ranking_Activity extends Activity{
	
	/**
	 * Holds the last created instance so other classes can reach it; onDestroy clears it, so it
	 * does not outlive the popup.
	 */
	public static Activity rankingActivity = null;
	/**
	 * Hidden until a high score arrives while the stored rate flag is still 0; after one tap it is
	 * hidden again and the flag is set to 1.
	 */
	private Button meritButton;
	/**
	 * Gives the same result as the finish button, so the caller cannot tell back from finish.
	 */
	public void onBackPressed(){
		Intent result = new Intent();
    	result.putExtra("relay_finish", 0);
    	setResult(RESULT_CANCELED, result);
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		// Replaces the window attributes with fresh ones whose only flag is the dim flag; 0.5
		// darkens the screen behind the popup by half.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = (float) 0.5;
		getWindow().setAttributes(lpWindow);
		
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ranking_activity);
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
        rankingActivity = this;
        
        ImageView imageGameSpeed = (ImageView)findViewById(R.id.iv_game_speed);
    	ImageView imageGameResult = (ImageView)findViewById(R.id.iv_game_result);
    	TextView textGameScore = (TextView)findViewById(R.id.tv_game_score);
    	meritButton = (Button)findViewById(R.id.merit);
    	ImageButton finish = (ImageButton)findViewById(R.id.ib_finish);
    	ImageButton restart = (ImageButton)findViewById(R.id.ib_restart);
    	meritButton.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
    			// The market scheme opens the store app; if no app handles it, startActivity
    			// throws ActivityNotFoundException and the web page is opened instead.
    			Intent goMarket = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName()));
    			try {
    				startActivity(goMarket);
    			} catch (ActivityNotFoundException e) {
    				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    			}
    			meritButton.setVisibility(View.INVISIBLE);
    			GamePrefs.setCheckRate(1);
    		}
    	});
        // getExtras() must not be null here. Result 0 shows the win title; 1 shows the speed image
        // and then falls into the ranking title; any other value shows only the ranking title.
        switch(getIntent().getExtras().getInt("extras_game_result")){
    	case 0 :
    		imageGameResult.setBackgroundResource(R.drawable.img_popup_ranking_title_win);
    		break;
    	case 1 :
    		// falls through to also show the ranking title
    		imageGameSpeed.setVisibility(View.VISIBLE);
    	default :
    		imageGameResult.setBackgroundResource(R.drawable.img_popup_ranking_title_ranking);
    		break;
    	}
    		textGameScore.setText(getIntent().getExtras().getString("extras_game_myscore"));
    		
        	// Modes 1 and 3 hide the ranking list; every other mode fills all five rows.
        	int rankMode = getIntent().getExtras().getInt("extras_dialog_ranking_mode");
        	
        	if(rankMode == 1 || rankMode == 3){
        		((LinearLayout)findViewById(R.id.ll_ranking_content)).setVisibility(View.GONE);
        	}
        	else{
        		// Any exception in this block ends it silently. For example, a missing
        		// "rank_2_name" extra makes trim() throw, so rows 2 to 4 stay unfilled and the
        		// high-score check never runs.
        		try {
        		RelativeLayout[] ranking_rl = new RelativeLayout[5];
        		TextView[] ranking_name_tv = new TextView[5];
        		TextView[] ranking_score_tv = new TextView[5];
        		for(int i=0;i<5;i++) {
        			final String str_rl = "rl_ranking_" + i;
        			final String str_name_tv = "tv_ranking_name_" + i;
        			final String str_score_tv = "tv_ranking_score_" + i;
        			// Row views are found by name, rl_ranking_0 to rl_ranking_4. getIdentifier
        			// returns 0 for an unknown name, findViewById then gives null, and
        			// setVisibility throws into the catch.
        			final int id_rl = getResources().getIdentifier(str_rl, "id", getPackageName());
        			final int id_name_tv = getResources().getIdentifier(str_name_tv, "id", getPackageName());
        			final int id_score_tv = getResources().getIdentifier(str_score_tv, "id", getPackageName());
        			ranking_rl[i] = (RelativeLayout)findViewById(id_rl);
        			ranking_rl[i].setVisibility(View.VISIBLE);
        			ranking_name_tv[i] = (TextView)findViewById(id_name_tv);
        			ranking_score_tv[i] = (TextView)findViewById(id_score_tv);
        		}
	        		ranking_name_tv[0].setText(getIntent().getExtras().getString("rank_0_name").trim());
	        		ranking_score_tv[0].setText(getIntent().getExtras().getString("rank_0_score").trim());
	        		ranking_name_tv[1].setText(getIntent().getExtras().getString("rank_1_name").trim());
	        		ranking_score_tv[1].setText(getIntent().getExtras().getString("rank_1_score").trim());
	        		ranking_name_tv[2].setText(getIntent().getExtras().getString("rank_2_name").trim());
	        		ranking_score_tv[2].setText(getIntent().getExtras().getString("rank_2_score").trim());
	        		ranking_name_tv[3].setText(getIntent().getExtras().getString("rank_3_name").trim());
	        		ranking_score_tv[3].setText(getIntent().getExtras().getString("rank_3_score").trim());
	        		ranking_name_tv[4].setText(getIntent().getExtras().getString("rank_4_name").trim());
	        		ranking_score_tv[4].setText(getIntent().getExtras().getString("rank_4_score").trim());
	        		// getBoolean gives false when the extra is absent, so no toast and no rate
	        		// button.
	        		if (getIntent().getExtras().getBoolean("high_score")) {
	        			WordDataUtils.makeToast(getString(R.string.newrecord), Toast.LENGTH_LONG).show();
	        			if(GamePrefs.getCheckRate()==0){
	        				meritButton.setVisibility(View.VISIBLE);
	        			}
	        		}
        		}catch(Exception e) {}
        	}

	    finish.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Intent result = new Intent();
	        	result.putExtra("relay_finish", 0);
	        	setResult(RESULT_CANCELED, result);
	            finish();
	            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	    		}
	    });
	    restart.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
				Intent result = new Intent();
		        setResult(RESULT_OK, result);
		        finish();
		        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	    	}
	    });
	}
	protected void onDestroy() {
		// Clears the field only if it still points at this instance, so a newer popup created
		// before this one is destroyed stays reachable.
		if (rankingActivity == this) {
			rankingActivity = null;
		}
		super.onDestroy();
	}
}

/*
 * Shows the settings screen. Cycle buttons step an index modulo the size of their label array,
 * show the new label and save the index to GamePrefs at once. Other buttons open the rule, word
 * and help screens, a share chooser or a web page. The nickname is saved on Enter or the OK button
 * and is limited to 24 characters by an input filter. One button shows a promotion overlay and
 * sets lock, which makes the other buttons do nothing until the promotion button is tapped or the
 * activity resumes. Cookie syncing is created in onCreate and started and stopped with resume and
 * pause.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.Locale;

public class Settings_Activity extends Activity {
    private ImageButton ruleButton;
    private TextView balloonText;
    private ImageButton balloonButton;
    private ImageButton myWordButton;
    private ImageButton gameModeButton;
    private TextView gameModeText;
    private ImageButton helpButton;
    private TextView startOrderText;
    private ImageButton startOrderButton;
    private TextView explainLangText;
    private ImageButton explainLangButton;
    private ImageButton backButton;
    private EditText nicknameInput;
    private ImageButton nicknameOkButton;
    private ImageView prImage;
    private ImageView prButton;
    /**
     * Replaced in bindViews by the game_mode array; the index cycles modulo 6, so the array needs
     * six entries.
     */
    private String gameModes[] = new String[6];
    /**
     * Each index mirrors the saved GamePrefs value behind the label shown next to its button.
     */
    private int balloonIndex;
    private int gameModeIndex;
    private int startOrderIndex;
    private int explainLangIndex;
    /**
     * The balloon index cycles modulo 3 over these labels.
     */
    private String[] balloonLabels = { "A", "B", "C" };
    /**
     * Replaced by the game_level array; its index cycles modulo 2.
     */
    private String[] startOrderNames=new String[2];
    /**
     * Replaced by the explain_lang array; its index cycles modulo 10.
     */
    private String[] explainLanguages=new String[10];
    private ImageButton exitButton;
    private Button inviteButton;
    private Button boardButton;
    // limits the nickname to 24 characters
    private InputFilter filterKorLength = new InputFilter() {
                // For example, with 23 characters, nothing selected and 2 typed, 23 - 0 + 2 = 25 >
                // 24, so the whole insertion is dropped. Replacing 3 selected characters of 20
                // with 6 gives 23, which is allowed.
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Rejects input that would make the text longer than 24 characters.
                        if(dest.length() - (dend - dstart) + (end - start) > 24) {
                                // An empty result discards the new characters entirely rather than
                                // keeping the part that fits.
                                return "";
                        }
                        // Null tells the framework to accept the source unchanged.
                        return null;
                }
        };
    // set while the promotion overlay is shown; blocks the other buttons
    private boolean lock=false;
    /**
     * Checks the mobile and Wi-Fi network types; any failure, such as a missing type, is treated as
     * online so the action is still tried.
     */
    private Boolean isNetworkAvailable(){
    	// Online means Wi-Fi or mobile is both available and connected or connecting; either
    	// network alone is enough.
    	try{
    		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        	boolean b_3g_available = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable();
        	boolean b_3g_connecting = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        	boolean b_wifi_available = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
        	boolean b_wifi_connecting = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        	if((b_wifi_available && b_wifi_connecting) || (b_3g_available && b_3g_connecting)) return true;
        	return false;
    	}catch(Exception e){return true;}
    }
    /**
     * Must run after setContentView. The label arrays are loaded before the explain label and
     * refreshValues index into them, and onCreate attaches its listeners only after this has set
     * the button fields.
     */
    private void bindViews() {
        ruleButton = (ImageButton) findViewById(R.id.img_rule);
        balloonText = (TextView) findViewById(R.id.main_ballon);
        balloonButton = (ImageButton) findViewById(R.id.img_ballon);
        myWordButton = (ImageButton) findViewById(R.id.img_language);
        gameModeText = (TextView) findViewById(R.id.main_level);
        gameModeButton = (ImageButton) findViewById(R.id.img_level);
        helpButton = (ImageButton) findViewById(R.id.img_help);
        startOrderText = (TextView) findViewById(R.id.main_word);
        startOrderButton = (ImageButton) findViewById(R.id.img_word);
        explainLangText = (TextView) findViewById(R.id.main_time);
        explainLangButton = (ImageButton) findViewById(R.id.img_time);
        backButton = (ImageButton) findViewById(R.id.img_back);
        nicknameInput = (EditText) findViewById(R.id.et_settings_input_nickname);
        nicknameOkButton = (ImageButton) findViewById(R.id.ib_settings_nickname_ok);
        gameModes = this.getResources().getStringArray(R.array.game_mode);
        startOrderNames = this.getResources().getStringArray(R.array.game_level);
		explainLanguages = getResources().getStringArray(R.array.explain_lang);
        // The stored word level is used directly as an index, so it must be 0 to 9.
        explainLangIndex = GamePrefs.getWordLevel();
        explainLangText.setText(explainLanguages[explainLangIndex]);
        exitButton = (ImageButton) findViewById(R.id.g_ib_title_exit);
        nicknameInput.setText(GamePrefs.getNickName().toString());
        // A private option string that some keyboards read to start in English input.
        nicknameInput.setPrivateImeOptions("defaultInputmode=english;");
        nicknameInput.setFilters(new InputFilter[] { filterKorLength });
        nicknameInput.setOnKeyListener(nicknameKeyListener);
        nicknameOkButton.setOnClickListener(nicknameClickListener);
        prImage = (ImageView)findViewById(R.id.jmiropr_img);
        prButton = (ImageView)findViewById(R.id.jmiropr_btn);
        exitButton.setOnClickListener(backClickListener);
        refreshValues();
        inviteButton = (Button) findViewById(R.id.bt_invite);
        boardButton  = (Button)findViewById(R.id.bt_board);
    }
    /**
     * Enter saves the nickname, hides the keyboard and consumes the key; other keys return false
     * and reach the field normally.
     */
    View.OnKeyListener nicknameKeyListener = new View.OnKeyListener(){
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                        GamePrefs.setNickName(nicknameInput.getText().toString());
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
                        result = true;
                }
                return result;
        }
    };
    /**
     * Same save-and-hide as Enter, for users who tap OK instead.
     */
    View.OnClickListener nicknameClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	GamePrefs.setNickName(nicknameInput.getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
        }
    };
    /**
     * Attached to the title exit button; it closes with the right-out animation.
     */
    View.OnClickListener backClickListener = new View.OnClickListener(){
        public void onClick(View v) {
        	finish();
            overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
        }
    };
    
    /**
     * Reloads saved values into the labels. The start order and game mode are reduced modulo 2 and
     * 6 before use, so a stored mode of 11 shows mode 5. The balloon index is not reduced and must
     * already be 0 to 2.
     */
    private void refreshValues() {
        String str;
        
		nicknameInput.setText(GamePrefs.getNickName());
		// Places the cursor after the last character.
		nicknameInput.setSelection(nicknameInput.length());
		
		balloonIndex = GamePrefs.getRelayBalloon();
		gameModeIndex = GamePrefs.getGameMode();
    	startOrderIndex = GamePrefs.getStartMan();
    	startOrderIndex%=2;
    	startOrderText.setText(startOrderNames[startOrderIndex]);
		str = balloonLabels[balloonIndex];
		balloonText.setText(str);
        gameModeIndex = gameModeIndex%(6);
        gameModeText.setText(gameModes[gameModeIndex]);
        // Mode 5 gets its own text color here; other modes keep the layout's color.
        if(gameModeIndex==5) {
        	gameModeText.setTextColor(0xffb00082);
        }
    }
    public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.rightout_activity);
		super.onBackPressed();
	}
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the cookie sync manager that onPause and onResume later fetch with getInstance.
        CookieSyncManager.createInstance(this);
        setContentView(R.layout.settings_activity);
        bindViews();
        ruleButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			public void onClick(View v) {
                // While the promotion overlay is up, each button handler returns without acting.
                if(lock){
                	return;
                }      
					Intent intent = new Intent(Settings_Activity.this,
					Select_Rule_Activity.class);
					startActivity(intent);
			}
		});
		balloonButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(lock){
                	return;
                }
				// Cycles A, B, C, A and saves each step at once.
				balloonIndex = (balloonIndex + 1) % 3;
				balloonText.setText(balloonLabels[balloonIndex]);
				GamePrefs.setRelayBalloon(balloonIndex);
			}
		});
        myWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lock){
                	return;
                }        	
                    Intent intent = new Intent(Settings_Activity.this, MyWord_Activity.class);
                    startActivity(intent);
            }
        });
        gameModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lock){
                	return;
                }
                // For example, 4 becomes 5 with the special color, and 5 wraps to 0 with the
                // normal color; every step is saved.
                gameModeIndex = (gameModeIndex + 1) % (6);
                if(gameModeIndex==5) {
                	gameModeText.setTextColor(0xffb00082);
                } else {
                	gameModeText.setTextColor(0xff4169e1);
                }
                gameModeText.setText(gameModes[gameModeIndex]);
                GamePrefs.setGameMode(gameModeIndex);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
                if(lock){
                	return;
                }                
				Intent intent = new Intent(Settings_Activity.this,Guide_Activity.class);
				// Opens the guide at page 0.
				intent.putExtra("startnum", 0);
				startActivity(intent);
			}
		});
        startOrderButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(lock){
                	return;
                }
            	// Toggles between the two start-order names.
            	startOrderIndex = (startOrderIndex+1)%2;
            	startOrderText.setText(startOrderNames[startOrderIndex]);
            	GamePrefs.setStartMan(startOrderIndex);
            	
            }
        });
        explainLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lock){
                	return;
                }            	
                // Steps 0 to 9 and then wraps back to 0.
                explainLangIndex = (explainLangIndex+1)%10;
                explainLangText.setText(explainLanguages[explainLangIndex]);
                GamePrefs.setWordLevel(explainLangIndex);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // This button does not leave the screen: it shows the promotion image and
                    // button and locks the rest.
                    lock=true;
                    prImage.setVisibility(View.VISIBLE);
                    prButton.setVisibility(View.VISIBLE);
            }
        });
        prButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                    // Opens another package's store page, falling back to the web page if no store
                    // app handles the market scheme.
                    Intent goMarket = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.zalrotro.korea.phone.total.ia"));
                    try {
                        startActivity(goMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.zalrotro.korea.phone.total.ia")));
                    }
                    // Unlocks the buttons; the overlay stays visible until onResume hides it after
                    // the user comes back.
                    lock=false;
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {        
        		String msg = null;
                if(lock){
                	return;
                }            	
				if(isNetworkAvailable()){	
					// Checks whether one specific messenger package is installed;
					// NameNotFoundException means it is not.
					boolean flagKakao=true;
					try{
						getPackageManager().getPackageInfo("com.kakao.talk", PackageManager.GET_ACTIVITIES);
					}catch(PackageManager.NameNotFoundException e){
						flagKakao=false;
					}
					// True only for the exact Korean-in-Korea locale, not for other Korean
					// locales.
					boolean flagKorea=Locale.getDefault().equals(Locale.KOREA);	
					try {		
						// When both hold, the share is limited to that messenger; otherwise any
						// app that takes plain text may be chosen. Both send the invite message
						// and the app's store link.
						if(flagKorea&&flagKakao){
							   String title = getResources().getString(R.string.invite_msg);
							   String link = "https://play.google.com/store/apps/details?id=" + getPackageName();							   			 
							   Intent linkintent = new Intent();
							   linkintent.setAction(Intent.ACTION_SEND);
							   linkintent.setPackage("com.kakao.talk");							   
							   linkintent.putExtra(Intent.EXTRA_SUBJECT, title);
							   linkintent.putExtra(Intent.EXTRA_TEXT, link);
							   linkintent.setType("text/plain");
							   startActivity(Intent.createChooser(linkintent, "Invite"));	   
						}else{
							   String title = getResources().getString(R.string.invite_msg);
							   String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
							   			 
							   Intent linkintent = new Intent();
							   linkintent.setAction(Intent.ACTION_SEND);
							   linkintent.addCategory(Intent.CATEGORY_DEFAULT);							   
							   linkintent.putExtra(Intent.EXTRA_SUBJECT, title);
							   linkintent.putExtra(Intent.EXTRA_TEXT, link);
							   linkintent.setType("text/plain");
							   startActivity(Intent.createChooser(linkintent, "Invite"));
						} 
				    }catch (Exception e) {
				    	// Any failure to start the share shows the retry toast.
				    	msg = getResources().getString(R.string.retry_msg);
					    WordDataUtils.makeToast(msg,Toast.LENGTH_SHORT).show();
				    }
				}else {
					// When offline, nothing is shared and a network toast is shown.
					msg = getResources().getString(R.string.network_off);
					WordDataUtils.makeToast(msg,Toast.LENGTH_SHORT).show();
			   }
        	}
        });
        boardButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {           
                String msg = null;
                if(lock){
                	return;
                }
            	// When offline this shows the internet-off toast; otherwise it opens a fixed web
            	// page in a browser.
            	boolean networkon=isNetworkAvailable();
            	msg=getResources().getString(R.string.internet_off);
            	Intent intent = null;
            	if(!networkon){
	            	WordDataUtils.makeToast(msg,Toast.LENGTH_SHORT).show();	            
            	}else{
            		intent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://cafe.naver.com/koreanrelay"));
            		startActivity(intent);
            	}
        	}
        });
    }
    protected void onPause(){
    	super.onPause();
    	// Stops syncing while the screen is hidden; onResume starts it again.
    	CookieSyncManager.getInstance().stopSync();
    }
    protected void onResume(){
    	super.onResume();
    	CookieSyncManager.getInstance().startSync();
        // Resuming always hides the promotion overlay, and with it its lock.
        prImage.setVisibility(View.GONE);
        prButton.setVisibility(View.GONE);    	
        lock=false;
    }
}

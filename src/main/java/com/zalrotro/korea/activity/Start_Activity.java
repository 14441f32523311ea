/*
 * Main menu screen of a Korean word game: it shows the player's coins, best score, level name and
 * stage, and a swipeable animal picture that unlocks as the saved stage score reaches a threshold.
 * Values come from GamePrefs and AppPrefs in initViews, and are reread in onActivityResult when a
 * child screen returns. In-app point purchases pass through three BillingHelper listeners: the
 * purchase flow calls consumeListener, which hands point items to consumeAsync with
 * purchaseListener, and purchaseListener credits coins. Swipes in onTouchEvent move currentAnimal
 * between 0 and currentStage and redraw the front and back image layers.
 */
package com.zalrotro.korea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.dialog.BuyInfoDialog;
import com.zalrotro.korea.dialog.BuyListDialog;
import com.zalrotro.korea.error.BillingHelper;
import com.zalrotro.korea.error.BillingResult;
import com.zalrotro.korea.error.Inventory;
import com.zalrotro.korea.error.Purchase;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.TtsHelper;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class Start_Activity extends Activity {

	protected Context context;
    private Button coinButton;
    private ImageButton soundButton;
	private Button freeCoinButton;
    private Button  relayButton;
	private Button quizWordButton;
	private Button firstButton;
	private Button insectButton;

	private RelativeLayout startBody;

	private TextView levelText;
	
	/**
	 * Relay game level from GamePrefs; 0 or 1 paints the relay button text white and any other
	 * value paints it yellow.
	 */
	private int relayState = 0;
	private int levelPoint;
	private int coins = 0;

    private int relayMode = 0;

	/**
	 * When true, character comments and prompts are spoken through TtsHelper instead of shown as
	 * toasts; persisted by the sound button.
	 */
	private boolean soundOn = false;
    /**
     * Limits the first-animal and last-animal toasts so repeated swipes past either end show the
     * message once.
     */
    private boolean warningShown = false;
	
	private BillingHelper billingHelper;
	
	private TextView newWordPointText;
	private TextView bestPointText;

	private int bestScore = 0;
	/**
	 * Touch position recorded on ACTION_DOWN and compared on ACTION_UP to detect a swipe.
	 */
	float touchStartX = 0;
	float touchStartY = 0;
	/**
	 * Saved score for the current stage; it is reread from GamePrefs before each use because child
	 * screens change it.
	 */
	private int stagePoint;
	/**
	 * Score needed to unlock the next animal. The remaining-points text shows 50 minus stagePoint,
	 * floored at 0, so a saved 35 shows 15. Above 30 the stage is drawn as nearly done.
	 */
	private static int requiredPoints = 50;
	/**
	 * Index of the animal currently displayed; swipes keep it between 0 and currentStage.
	 */
	private int currentAnimal = 0;
	/**
	 * Number of images the player may unlock; advanceAnimal stops currentStage here, a point_200
	 * purchase adds 5, and that purchase is refused above 95.
	 */
	private int unlockedCount;

	/**
	 * Highest reached stage, persisted through GamePrefs.setImageSolve in advanceAnimal.
	 */
	private int currentStage;

	private RelativeLayout titleLayout;
	private ImageView basicImage;
	private ImageView basicImageBack;

	private ImageView selectImage;
    private ImageView selectImageBack;

	private CountDownTimer stageTimer;
	private CountDownTimer idleTimer;
	
	private RelativeLayout stageImageLayout;
	private RelativeLayout stageImageBackLayout;
	
	private Animation animLeft;
	private Animation animRight;
	private Animation animDisLeft;
	private Animation animDisRight;

	/**
	 * Background drawables indexed by currentIndex % 11 in updateBackground, paired with
	 * buttonColors at the same index.
	 */
	private int[] gradientIds = { R.drawable.gradient0,
		R.drawable.gradient1, R.drawable.gradient2,
		R.drawable.gradient3, R.drawable.gradient4,
		R.drawable.gradient5, R.drawable.gradient6,
		R.drawable.gradient7, R.drawable.gradient8,
		R.drawable.gradient9, R.drawable.gradient10,
		R.drawable.gradient30 };

	private int[] buttonColors = new int[]{
			R.color.button0, R.color.button1, R.color.button2,
			R.color.button3, R.color.button4, R.color.button5,
			R.color.button6, R.color.button7, R.color.button8,
			R.color.button9, R.color.button10, R.color.button30};
	/**
	 * Colour-theme index; a title tap and swipes change it, and updateBackground saves its
	 * modulo-11 value as the start colour.
	 */
	private int currentIndex;
	
	/**
	 * Level names from R.array.level_list; updateLevel reads indices 0 to 9.
	 */
	private String[] levelNames = new String[10];
	
	private BuyListDialog optionDialog;
	private BuyInfoDialog pointDialog;
	
	private LinearLayout backgroundLayout;

	private Button quizButton;

	private ImageButton searchButton;

	private ImageButton settingsButton;
	/**
	 * Menu choice set from outside through setPendingItem: 0 and 1 start a purchase, 2 opens the
	 * store page and 3 opens FreePoint_Activity.
	 */
	private int pendingItem = 0;
	
	private int sdkVersion = 0;

	/**
	 * Result of WordDataUtils.checkStudyStatus(1); any value above 0 makes showCharacterComment
	 * speak or toast a comment.
	 */
	private int insectState = 0;
	/**
	 * Comment set chosen by updateInsectButton; showCharacterComment reads index 0, 1 or 2, so
	 * each resource array needs at least three entries.
	 */
	private String[] comments = new String[3];
	
	/**
	 * Matches the developer payload, not the SKU; the two payload strings are the ones
	 * startPurchase passes to launchPurchaseFlow.
	 */
	private boolean isPointItem(Purchase purchase){
		String purchaseSku = purchase.getPayload();
		if(purchaseSku.equals("item_200point")) return true;
		if(purchaseSku.equals("item_100point")) return true;
		return false;
	}
	    
	/**
	 * Runs after billing setup succeeds. Any owned point_100 or point_200 is passed to
	 * consumeAsync with purchaseListener, so a purchase still held in the inventory is credited as
	 * coins.
	 */
	BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener(){
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
			// On a failed query nothing is consumed or credited.
			if (result.isFailure()) {
				return;
		     }
		    List<String> list = inventory.getOwnedSkus("inapp");
		    if(list.size()!=0){
		    	Iterator<String> iterator = list.iterator();
		    	while(iterator.hasNext()){
		    		String sku = iterator.next();
		    		Purchase purchase = inventory.getPurchase(sku);
		    		
		    		if(purchase.getSku().equals("point_100") || purchase.getSku().equals("point_200")){
			    	    billingHelper.consumeAsync(purchase, purchaseListener);
		    		}
		    	}
	    	}	
		}
	};
	
	/**
	 * Credits a finished point purchase: point_100 adds 200 coins, and point_200 adds 100 coins
	 * plus five unlockable images. For example, 30 coins become 230 after point_100. Each credit
	 * is written to both AppPrefs and SecurityFileManager.
	 */
	BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener(){
		@Override
		public void onPurchaseFinished(Purchase purchase, BillingResult result) {
			// onDestroy sets billingHelper to null, so callbacks arriving after the activity is
			// gone change nothing.
			if(billingHelper==null){
				return;
			}

			if (result.isFailure()) {
			    return;
			}
			    
			if (purchase.getSku().equals("point_100")) {
				coins = coins + 200;
				AppPrefs.setRelayPoint(coins);
                SecurityFileManager.saveLevel(coins);
			}
			else if (purchase.getSku().equals("point_200")) {		
				coins = coins + 100;
				AppPrefs.setRelayPoint(coins);
                SecurityFileManager.saveLevel(coins);
				unlockedCount = unlockedCount + 5;
				GamePrefs.setImageNumber(unlockedCount);

			}
			// The coin label is updated through runOnUiThread because the callback may not arrive
			// on the UI thread.
			refreshCoinText();
		}
	};
	
	/**
	 * Passed to launchPurchaseFlow by startPurchase; it forwards only point-payload purchases to
	 * buyItem for consumption.
	 */
	BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener(){
		@Override
		public void onConsumeFinished(BillingResult result, Purchase purchase) {
			// On response code -1005 the in-memory coin count is raised to at least 1 and nothing
			// is consumed.
			if(result.getResponse()==-1005){
				if(coins < 1){
					coins = 1;
				}
				return;
			}
			if(billingHelper==null){
				return;
			}
			if(!isPointItem(purchase))return;
			buyItem(purchase);
		}
	};
	
	private void buyItem(Purchase purchase){
		billingHelper.consumeAsync(purchase, purchaseListener);
	}

	/**
	 * Picks one of three comments at random when the character needs attention and shakes the
	 * character button; it does nothing while insectState is 0 or below.
	 */
	private void showCharacterComment(){
		Random random = new Random();
		int randomInt = random.nextInt(3); 
		if(insectState > 0){
			if (soundOn) {
				TtsHelper.speak(comments[randomInt], 1, 1);
			}
			else {
				final Toast toast = WordDataUtils.makeToast(comments[randomInt], Toast.LENGTH_LONG);
				toast.show();
			}
			Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.image_shake);
			insectButton.startAnimation(animation);
		}
	}

	/**
	 * Maps the study status to a comment set and a face: 1 and 2 show the angry face and 3 the
	 * crying face. States 1 and 3 also reset the saved food number to 0.
	 */
	private void updateInsectButton(){
		insectState = WordDataUtils.checkStudyStatus(1);
		switch(insectState){
		case 1:
			GamePrefs.setFoodNumber(0);
			comments = getResources().getStringArray(R.array.hungry_comment);
			insectButton.setBackgroundResource(R.drawable.btn_angry);
			break;
		case 2:
			comments = getResources().getStringArray(R.array.clean_comment);
			insectButton.setBackgroundResource(R.drawable.btn_angry);
			break;
		case 3:
			GamePrefs.setFoodNumber(0);
			comments = getResources().getStringArray(R.array.clean_hungry_comment);
			insectButton.setBackgroundResource(R.drawable.btn_cry);
			break;
		default:
			insectButton.setBackgroundResource(R.drawable.btn_happy);
		}
	}
	
	/**
	 * Draws the front animal for stage index. Flag 2 selects the finished picture when index is
	 * below currentStage, or when it is the current stage with more than 30 points. For example,
	 * 31 points gives flag 2, and 50 or more also prompts the player to click the animal.
	 */
	private void updateStageImage(int index){
		int flag = 1;
		stagePoint = GamePrefs.getSaveScore();
		String idStr = "stage_color0";
		if(index < currentStage){
			idStr = "stage_color1";
			flag = 2;
		}
		else{
			if(index==currentStage&&stagePoint > (requiredPoints-20)){
				idStr = "stage_color1";
				flag = 2;
				if(stagePoint >= requiredPoints){
                    final String messegeStr = " Click Animal !";
					TtsHelper.speak(messegeStr, 1, 0);
					final Toast toast = WordDataUtils.makeToast("Click Animal !", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
		
		// The drawable is looked up by name, so stage_color0 and stage_color1 must exist as
		// drawables in this package.
		int id =  getResources().getIdentifier(idStr, "drawable", getPackageName());
		basicImage.setBackgroundResource(id);
		
		// Stages above 9 always get the flag-1 picture, though the background can still be
		// stage_color1.
		if(index > 9) flag = 1;	
		String src = "-1";
		// While currentStage exceeds unlockedCount, clip slot 2 is used instead of index + 3. A
		// returned path of "-1" means there is no image.
		if(currentStage > unlockedCount){
			src = WordDataUtils.copySoundClip(2, flag);
		}
		else{
			src = WordDataUtils.copySoundClip(index+3, flag);
		}
		// A missing or undecodable file hides the image instead of ending the activity.
		try{
			if(src.equals("-1")){
				selectImage.setVisibility(View.INVISIBLE);
			}
			else {
				Bitmap bmp = BitmapFactory.decodeFile(src);
				selectImage.setScaleType(ImageView.ScaleType.FIT_XY);
                selectImage.setImageBitmap(null);
                selectImage.setImageBitmap(bmp);
			}
		} catch(Exception e){
			selectImage.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Prepares the back image layer that slides out during a swipe, using the same flag and clip
	 * choice as updateStageImage. It always shows the stage_color1 background and ignores negative
	 * indices.
	 */
	private void updatePrevImage(int index){
		int flag = 1;
		if(index < 0){
			return;
		}
		stagePoint = GamePrefs.getSaveScore();
		if(index < currentStage){
			flag = 2;
		}
		else{
			if(index == currentStage && stagePoint > (requiredPoints-20)){
				flag = 2;
			}
		}
		int id =  getResources().getIdentifier("stage_color1", "drawable", getPackageName());
		basicImageBack.setBackgroundResource(id);
	
		String src = "-1";
		if(currentStage > unlockedCount){
			src = WordDataUtils.copySoundClip(2, flag);
		}
		else{
			src = WordDataUtils.copySoundClip(index+3, flag);
		}
		try{
			if(src.equals("-1")){
				stageImageBackLayout.setVisibility(View.INVISIBLE);
			}
			else {
				Bitmap bmp = BitmapFactory.decodeFile(src);
				selectImageBack.setScaleType(ImageView.ScaleType.FIT_XY);
                selectImageBack.setImageBitmap(null);
                selectImageBack.setImageBitmap(bmp);
			}
		} catch(Exception e){
			stageImageBackLayout.setVisibility(View.INVISIBLE);
		}
	}


	
	/**
	 * Applies the gradient and button colour for currentIndex % 11, a range of 0 to 10, and saves
	 * that value so the next launch starts with the same colours.
	 */
	private void updateBackground(){
		int scale = (currentIndex %11);
		int gradientId = gradientIds[scale];
		startBody.setBackgroundResource(gradientId);
		startBody.setBackgroundResource(gradientId);
		int buttonId = buttonColors[scale];
		backgroundLayout.setBackgroundResource(buttonId);
		GamePrefs.setStartColor(scale);
	}



	/**
	 * Called only once stagePoint reaches requiredPoints. It moves to the next stage unless
	 * unlockedCount is reached, resets the saved score to 0 so the label shows 50 again, and
	 * starts stageTimer so the new picture appears after the slide-out animation.
	 */
	private void advanceAnimal(){
		final Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.translate_disrightm_slow);
        selectImage.startAnimation(animation);
	
		if(currentStage < unlockedCount){
			currentStage = currentStage + 1;
		}
		GamePrefs.setImageSolve(currentStage);
		stagePoint = 0;
		GamePrefs.setSaveScore(stagePoint);
		final String messegeStr = "olleh";
		TtsHelper.speak(messegeStr, 0.8f, 0);
		int leftPoint = requiredPoints - stagePoint;
		if(leftPoint < 0) leftPoint = 0;
		newWordPointText.setText(String.valueOf(leftPoint));
		stageTimer.start();
	}
	
	/**
	 * Binds the views and loads saved state. Must run after setContentView; unlockedCount and
	 * currentStage are loaded before updateStageImage because it reads both.
	 */
	private void initViews(){
		stageImageLayout = (RelativeLayout) findViewById(R.id.g_rl_stage_image);
		stageImageBackLayout = (RelativeLayout) findViewById(R.id.g_rl_stage_image_back);
		backgroundLayout = (LinearLayout)findViewById(R.id.tb_settings_start_background);
		 
		// Forwarded to the relay game screens as the "version" extra.
		sdkVersion = Build.VERSION.SDK_INT;
		
		// Point total used by updateLevel to pick the level name.
		levelPoint = GamePrefs.getRelayMode();
		context = AppContextHolder.getContext();
		
		basicImage = (ImageView) findViewById(R.id.g_rl_basic_image);
		basicImageBack = (ImageView) findViewById(R.id.g_rl_basic_image_back);
		
		selectImage = (ImageView) findViewById(R.id.select_image);
		selectImageBack = (ImageView) findViewById(R.id.select_image_back);

		startBody = (RelativeLayout) findViewById(R.id.start_body);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		levelText = (TextView) findViewById(R.id.ib_main_level);
		// Main Background
		currentIndex = GamePrefs.getStartColor();
		updateBackground();
		
			

		searchButton = (ImageButton) findViewById(R.id.g_dic_search);
		settingsButton = (ImageButton) findViewById(R.id.ib_main_setting);

		relayButton = (Button) findViewById(R.id.ib_main_relay);
		relayState = GamePrefs.getRelayGameLevel();
		
		int color = Color.WHITE;
		switch(relayState){
		case 0:
		case 1:
			color = Color.WHITE;
			break;
		default:
			color = Color.YELLOW;
		}
		relayButton.setTextColor(color);
		
		freeCoinButton = (Button) findViewById(R.id.freecoin);
		soundButton = (ImageButton) findViewById(R.id.g_dic_sound);
        coinButton = (Button) findViewById(R.id.hint_point);

		// Best & New Check
		bestScore = GamePrefs.getBestScore();
		bestPointText = (TextView) findViewById(R.id.best_point);
		bestPointText.setText(String.valueOf(bestScore));

		// A negative saved score is clamped to 0 and written back.
		stagePoint = GamePrefs.getSaveScore();
		if(stagePoint < 0) {
			stagePoint = 0;
			GamePrefs.setSaveScore(stagePoint);
		}
		newWordPointText = (TextView) findViewById(R.id.newword_point);
		int leftPoint = requiredPoints - stagePoint;
		if(leftPoint < 0) leftPoint = 0;
		newWordPointText.setText(String.valueOf(leftPoint));
		unlockedCount = GamePrefs.getImageNumber();

		searchButton.setOnClickListener(cafeClickListener);
		settingsButton.setOnClickListener(settingsClickListener);
		relayButton.setOnClickListener(relayClickListener);
		
		soundButton.setOnClickListener(soundClickListener);

		coins = AppPrefs.getRelayPoint();
		// Below 10 coins the button shows the buy label instead of the count, and the session
		// check is reset.
		if(coins < 10)
		{
			coinButton.setText(getResources().getString(R.string.buycoins));	
			WordDataUtils.checkAndResetSession(0);
		}
		else{
			coinButton.setText(String.valueOf(coins));
		}
		
		soundOn = GamePrefs.isUseSound();
		if(soundOn == false){
			soundButton.setBackgroundResource(R.drawable.n_sound_off);
		}
		else{
			soundButton.setBackgroundResource(R.drawable.n_sound_on);
		}

		levelNames = getResources().getStringArray(R.array.level_list);
		insectButton = (Button)findViewById(R.id.tb_settings_insect);
		
		quizWordButton = (Button)findViewById(R.id.tb_settings_quiz_word);
		quizButton = (Button)findViewById(R.id.tb_settings_relay_quiz);

		firstButton = (Button)findViewById(R.id.tb_settings_relay_first);
		firstButton.setOnClickListener(menuClickListener);
		
		insectButton.setOnClickListener(menuClickListener);
		quizWordButton.setOnClickListener(menuClickListener);

		quizButton.setOnClickListener(menuClickListener);
		
		currentStage = GamePrefs.getStageNum();
		currentAnimal = currentStage;
		updateStageImage(currentAnimal);
		
		updateLevel();
		updateInsectButton();
	}
	
	/**
	 * Billing setup is asynchronous. Only a successful setup queries the inventory; a failure
	 * shows a toast and leaves purchases unqueried.
	 */
	private void initBilling(){
		billingHelper = new BillingHelper(this, ConfigConstants.publicKey);
		billingHelper.setDebugLogging(true);	
		
		 billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
	         @Override
			public void onSetupFinished(BillingResult result) {
	        	 if (!result.isSuccess()) {
	                String purchaseMsg = getString(R.string.inapp_init_failed);
	                WordDataUtils.makeToast(purchaseMsg, Toast.LENGTH_SHORT).show();
	                new Handler().postDelayed(new Runnable() {
						public void run() {
						}
					}, 2000);
	                return;
	            }
	            billingHelper.queryInventoryAsync(inventoryListener);
	        }});
	}


	/**
	 * Picks the highest threshold strictly below levelPoint among the first ten entries. For
	 * example, 1200 passes 1000 at i=3 to give level 3, while exactly 100 stays at level 0.
	 */
	private void updateLevel(){

		// minimum points needed for each level name
		int[] point = new int[11];
		point[0] = 0;
		point[1] = 100;
		point[2] = 500;
		point[3] = 1000;
		point[4] = 2000;
		point[5] = 3000;
		point[6] = 5000;
		point[7] = 10000;
		point[8] = 15000;
		point[9] = 20000;
		point[10] = 25000;
		
		int level = 0;
		for(int i=0; i<10; i++)
		{
			if(levelPoint > point[i])
			{
				level = i;
			}	
		}
		
		if(level > 9)
		{
			level = 9;
		}
		
		int stage = 0;
		stage = GamePrefs.getWordStageNum();
		levelText.setText(levelNames[level]);
		
		TextView levelLabel = (TextView) findViewById(R.id.ib_main_levelnum);
		String stageLabel = null;
		// The stage label wraps modulo 51, so a saved stage of 53 shows "STAGE 2".
		stage = (stage % 51);
		stageLabel = "STAGE "+String.valueOf(stage);
		levelLabel.setText(stageLabel);
	}
	
	/**
	 * Keeps at least one stored coin: a stored value below 2 is rewritten as 1 in both stores.
	 */
	private void saveCoins(){
        coins = AppPrefs.getRelayPoint();
		if(coins < 2){
			coins = 1;
			AppPrefs.setRelayPoint(coins);
            SecurityFileManager.saveLevel(coins);
		}
	} 
	
	/**
	 * Routes by request code: 1111 returns from the character screen, 1234 from settings, and 1024
	 * from the game and free-point screens. Any other code goes to the billing helper. Only the
	 * 1111 and 1024 paths reach the coin refresh at the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1111){
			updateInsectButton();
		}
		else if(requestCode==1234){
			relayState = GamePrefs.getRelayGameLevel();
			int color = Color.WHITE;
			switch(relayState){
			case 0:
			case 1:
				color = Color.WHITE;
				break;
			default:
				color = Color.YELLOW;
			}
			relayButton.setTextColor(color);
			return;
		}
		else if(requestCode != 1024){
			if(billingHelper == null){
				return;
			}
				
			// Results the helper does not handle go to the superclass. A cancelled result that
			// carries the point_dialog flag opens the free-point info dialog.
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
		        super.onActivityResult(requestCode, resultCode, data);
		        if(resultCode == RESULT_CANCELED){
		        	if(data != null && data.getBooleanExtra("point_dialog", false)){
		        		showFreePointDialog();
		        	}
		        }
			} 
			else {
				if(resultCode == RESULT_OK){
					// Request 1001 is the code startPurchase uses for point_200, and its success
					// marks the player as premium in both stores.
					if(requestCode==1001){
						AppPrefs.setPremiumUser(true);
                        SecurityFileManager.saveFlag(true);
					}
				}
			} 
			return;
		}
		else{			
			// A game screen may have changed the best score, the stage score and the level, so all
			// three are reread and redrawn.
			bestScore = GamePrefs.getBestScore();
			bestPointText.setText(String.valueOf(bestScore));
			updateStageImage(currentStage);
			stagePoint = GamePrefs.getSaveScore();
			int leftPoint = requiredPoints - stagePoint;
			if(leftPoint < 0){
				leftPoint = 0;
			}
	
			newWordPointText.setText(String.valueOf(leftPoint));
			updateLevel();
		}
		coins = AppPrefs.getRelayPoint();
		coinButton.setText(String.valueOf(coins));
		
	}

	private void refreshCoinText(){
		Runnable r = new Runnable() { 
			  @Override
			  public void run() { 
			  coinButton.setText(String.valueOf(coins));
			  } 
		}; 
		this.runOnUiThread(r); 
	}
	
	private void showPointDialog(){
		optionDialog = new BuyListDialog(Start_Activity.this, dialogCancelListener, freePointListener);
		optionDialog.show();
	}		
	
	private void showFreePointDialog(){
		pointDialog = new BuyInfoDialog(Start_Activity.this, pointDialogCloseListener, pointDialogBuyListener);
		pointDialog.show();
		
	}
	
	/**
	 * Lets code outside this activity choose which option freePointListener acts on.
	 */
	public void setPendingItem(int index){
		pendingItem = index;
	}
	
	/**
	 * Launches the purchase for pendingItem 0 or 1, using request codes 1000 and 1001 and the
	 * payloads isPointItem recognizes; other values do nothing.
	 */
	private void startPurchase(){
		switch (pendingItem) {
        case 0:
        	billingHelper.launchPurchaseFlow(Start_Activity.this, 
            		"point_100", 1000,
            		consumeListener, "item_100point");
        	break;
        case 1:
        	if(unlockedCount > 95){
                String messegeStr = getString(R.string.no_image);
				Toast toast = WordDataUtils.makeToast(messegeStr, Toast.LENGTH_LONG);
				toast.show();
        		return;
        	}
        	billingHelper.launchPurchaseFlow(Start_Activity.this, 
            		"point_200", 1001,
            		consumeListener, "item_200point");	
        	break;
        default:
            break;
		}	
	}
	
	/**
	 * Opens the forum page in a browser only when WordDataUtils reports a network; otherwise it
	 * shows the offline toast.
	 */
	OnClickListener cafeClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			boolean isInternetOn = WordDataUtils.isNetworkAvailable();
			String str = getResources().getString(R.string.internet_off);
			if(!isInternetOn){
				final Toast toast = WordDataUtils.makeToast(str, Toast.LENGTH_SHORT);
				toast.show();
			}
			else{
				final String uriStr = "http://forum.example/board/338";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Opens the screen for the tapped menu button. Game screens use request 1024 so scores refresh
	 * on return, and the character screen uses 1111 and receives insectState.
	 */
	OnClickListener menuClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId()){
			case R.id.tb_settings_insect:
				intent = new Intent(Start_Activity.this, Insect_Activity.class);
				intent.putExtra("istate", insectState);
				startActivityForResult(intent, 1111);					
				break;
			case R.id.tb_settings_quiz_word:
				intent = new Intent(Start_Activity.this, QuizWord_Activity.class);
				startActivityForResult(intent, 1024);	
				break;
			case R.id.tb_settings_relay_first:
				intent = new Intent(Start_Activity.this, QuizChoseng_Activity.class);
				startActivityForResult(intent, 1024);	
				break;
			case R.id.tb_settings_relay_quiz:
				intent = new Intent(Start_Activity.this, QuizSaja_Activity.class);
				startActivityForResult(intent, 1024);
				break;
			default:
				return;
			}
			overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
		}
	};
	
	
	OnClickListener settingsClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Start_Activity.this, Settings_Activity.class);
			startActivityForResult(intent, 1234);
			
			overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
		}
	};
	
	/**
	 * Starts the relay game variant chosen in settings: mode 2 speed relay, mode 5 voice relay,
	 * and mode 1 or any other value the plain relay.
	 */
	OnClickListener relayClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			relayMode = GamePrefs.getGameMode();
			Intent intent = null;
			switch(relayMode){
			case 1:	
				intent = new Intent(Start_Activity.this, Relay_Activity.class);
				break;	
			case 2:
                intent = new Intent(Start_Activity.this, SpeedRelay_Activity.class);
				break;
			case 5:
                intent = new Intent(Start_Activity.this, RelayVoice_Activity.class);
				break;
			default:
			 	intent = new Intent(Start_Activity.this, Relay_Activity.class);
			}
			intent.putExtra("version", sdkVersion);
			startActivityForResult(intent, 1024);	
			overridePendingTransition(R.anim.appear, R.anim.normal_activity);
		}
	};	
	
	/**
	 * Toggles sound, updates the icon and persists the choice.
	 */
	OnClickListener soundClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(soundOn == false){
				 soundOn = true;
				 soundButton.setBackgroundResource(R.drawable.n_sound_on);	
			}
			else{
				soundOn = false;
				soundButton.setBackgroundResource(R.drawable.n_sound_off);		
			}
			GamePrefs.setUseSound(soundOn);
		}
	};

	OnClickListener dialogCancelListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			optionDialog.cancel();
		}
	};
	
	/**
	 * Closes the option list and acts on pendingItem. The premium store page falls back to a web
	 * URL when no app handles the market scheme.
	 */
	OnClickListener freePointListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			optionDialog.cancel();
			switch (pendingItem) {
	        case 2:
	        	// Premium
	        	try {
	        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.premium")));
	        	} catch (ActivityNotFoundException e) {
	        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.premium")));
	        	}
	            break;
	        case 3:
	        {
	            Intent intent = new Intent(Start_Activity.this, FreePoint_Activity.class);
	            int currentstate = 0;
	            intent.putExtra("currentstate", currentstate);
	            startActivityForResult(intent, 1024);	
	        }	
	            break;
	        default:
				startPurchase();
	            break;
			}
		}
	};
	
	
	OnClickListener pointDialogCloseListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			pointDialog.dismiss();
		}
	};
	
	/**
	 * Leads from the info dialog to the purchase option list.
	 */
	OnClickListener pointDialogBuyListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			pointDialog.dismiss();
			showPointDialog();
		}
	};

	/**
	 * Coins are floored at one before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		saveCoins();
		this.finish();

		super.onBackPressed();	
	}

	/**
	 * Sets up views and state, billing, animations, timers and click handlers in that order;
	 * initViews must come before the handlers because they use the views it binds.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {	
		setTheme(R.style.Theme_MainA); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		
		initViews();
        // Replaces the application context that initViews stored with this activity.
        context = Start_Activity.this;	
        if(GamePrefs.getStartDate() < 100){
        	WordDataUtils.checkStudyStatus(0);
        }
        else{
        	showCharacterComment();
        }
        animLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left);
        animDisLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disleftm);
        
        animRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_right);
        animDisRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_disrightm);
        
		initBilling();

		long days = GamePrefs.getStartDateValue();
		if(days < 100){
			WordDataUtils.checkAndResetSession(0);
		}

		// One-shot one-second timer started by advanceAnimal; when it finishes it redraws the
		// current stage image.
		stageTimer = new CountDownTimer(1000, 500) {
			public void onTick(long millisUntilFinished) {
			}
			public void onFinish() {
				updateStageImage(currentStage);
			} 
		};

        coinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointDialog();
            }
        });
		
		freeCoinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(Start_Activity.this, FreePoint_Activity.class);
					intent.putExtra("currentstate", 0);
					startActivityForResult(intent, 1024);	
			}
		});
		
        // At or above the required score a tap unlocks the next animal. Otherwise the picture
        // shakes, speaks a line and opens Animal_Activity to earn points.
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stagePoint = GamePrefs.getSaveScore();
                        
                if(stagePoint >= requiredPoints){
                    advanceAnimal();
                }
                else {
                    String messegeStr = null;
                    final Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.image_shake);
                    selectImage.startAnimation(animation);
                     
                    // An already-finished animal speaks a greeting, and the current one asks for
                    // help.
                    if(currentAnimal < currentStage)
                    {
                        messegeStr = " olleh !";
                    }
                    else
                    {
                        messegeStr = " help me !";	
                    }
                    TtsHelper.speak(messegeStr, 0.8f, 0);

                    Intent intent = new Intent(Start_Activity.this, Animal_Activity.class);
                    intent.putExtra("istate", 0);	
                    startActivityForResult(intent, 1024);	
                    overridePendingTransition(R.anim.translate_right, R.anim.normal_activity);
                }	
            }
        });
		   	

		// Each title tap steps the colour theme, wrapping after index 10 back to 0.
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentIndex = (currentIndex + 1) % 11;
				updateBackground();				
			}
		});

		idleTimer = new CountDownTimer(500, 100){
			@Override
			public void onFinish() {	
			}
			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}
	/**
	 * Disposing billing and nulling the field makes late billing callbacks return early; both
	 * timers are cancelled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(billingHelper != null){
			billingHelper.dispose();
			billingHelper = null;
		}
		
		if(stageTimer != null){
			stageTimer.cancel();
			stageTimer = null;
		}
		if(idleTimer != null){
			idleTimer.cancel();
			idleTimer = null;
		}
	
	}
	
	/**
	 * With no coins left the purchase list opens, and the in-memory count is raised to 1.
	 */
	@Override
	protected void onResume() {
        coins = AppPrefs.getRelayPoint();
		if(coins < 1){
			showPointDialog();
			coins = 1;
		}
		super.onResume();
	}
	
	/**
	 * Handles a horizontal swipe of at least 25 pixels that is wider than it is tall. A right
	 * swipe shows the previous animal and a left swipe the next. Every path returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX(), y = event.getY();
			touchStartX = x;
			touchStartY = y;
		}		
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = 0; 
			float y = 0;
			x = event.getX();
			y = event.getY();
			float diffMoveX = Math.abs(touchStartX - x);
			float diffMoveY = Math.abs(touchStartY - y);
			if (25 > diffMoveX) {
				return false;
			}
			// a horizontal swipe switches between the unlocked animals
			if (diffMoveX > diffMoveY) {
				if (x > touchStartX) {		
					
					// At animal 0 a right swipe only shows the first-animal toast, once per
					// streak.
					if(currentAnimal <= 0){
						if(warningShown == false){
							final Toast toast = WordDataUtils.makeToast(getString(R.string.first_animal), Toast.LENGTH_SHORT);
							toast.show();
                            warningShown = true;
						}
						return false;
					}
					warningShown = false;
					updatePrevImage(currentAnimal);
					stageImageBackLayout.setVisibility(View.VISIBLE);
					stageImageBackLayout.startAnimation(animDisRight);
					currentAnimal = currentAnimal - 1;	
					// The colour index steps back with the animal but stops at 0.
					currentIndex = currentIndex - 1;
					if(currentIndex < 0 ){
						currentIndex = 0;
					}

					updateStageImage(currentAnimal);
					stageImageBackLayout.setVisibility(View.VISIBLE);
					stageImageLayout.startAnimation(animRight);
				} else {
					updatePrevImage(currentAnimal);
					stageImageBackLayout.setVisibility(View.VISIBLE);
					stageImageBackLayout.startAnimation(animDisRight);
					currentAnimal = currentAnimal + 1;
					
					// Stepping forward past currentStage is undone below, but the colour index
					// still advances, wrapping after 10.
					currentIndex = (currentIndex + 1) % 11;
					if(currentAnimal > currentStage){
						if(warningShown==false){
							final Toast toast = WordDataUtils.makeToast(getString(R.string.last_animal), Toast.LENGTH_SHORT);
							toast.show();
                            warningShown = true;
						}
						currentAnimal = currentAnimal - 1;
					}
                    warningShown = false;
					updateStageImage(currentAnimal);	
					stageImageBackLayout.startAnimation(animDisLeft);
					stageImageLayout.startAnimation(animLeft);
				}
				// The back layer is hidden again after its slide animation starts, then the new
				// colours are applied.
				stageImageBackLayout.setVisibility(View.INVISIBLE);
				updateBackground();
			}
		}
		return false;
	}
}

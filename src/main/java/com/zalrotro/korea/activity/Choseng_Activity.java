/*
 * Runs a timed quiz in which each round shows the initial consonants of a Korean answer word plus
 * a clue, and the player spells the word by tapping syllable keys. onCreate picks mission or timed
 * mode, initLayout loads and shuffles the word index and binds the views, and loadNext chooses the
 * next word and fills the 14-key keyboard. Key taps push onto the selectedkeys stack and append to
 * input, while back, clear, hint and pass edit that same state. The ok button runs checkanswer,
 * whose result animation in showResult moves to the next word after a correct answer. A
 * CountDownTimer advances the progress bar each second and, when it ends, either stores the score
 * and closes or shows the restart and finish buttons.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordDataUtils;
import com.zalrotro.korea.utils.ViewCleaner;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class Choseng_Activity extends Activity {
	
	/**
	 * The 19 initial-consonant jamo, in the order Unicode uses when it composes Hangul syllables,
	 * so getInitial can index this table directly.
	 */
	private static final char[] initialConsonants= {0x3131, 0x3132, 0x3134, 0x3137,
		      0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146,
		      0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d,
		      0x314e };
	/**
	 * Points added for each correct answer; hints cost scoreStep/answerLength and a pass costs
	 * scoreStep/2, which is 100.
	 */
	private static int scoreStep=200;
	private String[] typeNames=new String[7];
	private String answer="";
	private int answerLength=0;
	private int wordType=0;
	private String input="";
	private String answerDisplay="";
	private TextView missionText,scoreText,titleText;
	private TextView[] choiceViews=new TextView[10];
	private TextView[] keyViews=new TextView[14];
	private int[] idViews={R.id.g_ib_keyboard_key_0,R.id.g_ib_keyboard_key_1,R.id.g_ib_keyboard_key_2
							,R.id.g_ib_keyboard_key_3,R.id.g_ib_keyboard_key_4,R.id.g_ib_keyboard_key_5
							,R.id.g_ib_keyboard_key_6,R.id.g_ib_keyboard_key_7,R.id.g_ib_keyboard_key_8
							,R.id.g_ib_keyboard_key_9,R.id.g_ib_keyboard_key_10,R.id.g_ib_keyboard_key_11
							,R.id.g_ib_keyboard_key_12,R.id.g_ib_keyboard_key_13 };
	private String[] keys=new String[14];
	/**
	 * Stack of pressed key positions, filled from slot 1 upward; slot 0 is never used, and
	 * keysSelected is both the top slot and the count.
	 */
	private int[] selectedkeys=new int[14];
	private char[] initials=new char[10];
	private String[] answerAry=new String[10];
	/**
	 * Replaced in initLayout by the loaded word index list, which is then shuffled so each game
	 * visits the words in a new order.
	 */
	private int[] index=new int[5000];
	private int keysSelected=0;
	private int score=0;
	private int time=0;
	private int timeProgress=0;
	private int soundOn=0;
	private TextView inputText;
	private int wordIndex=0;
	/**
	 * Position most recently revealed by the hint button; loadNext resets it to -1 so the first
	 * hint of a word may pick any position.
	 */
	private int hint=-1;
	/**
	 * Set while a result animation is showing, so the ok button is ignored until showResult's end
	 * callback clears it.
	 */
	private boolean checking=false;
	private boolean isCorrect=false;
	private ProgressBar timeBar;
	private CountDownTimer mytimer;
	private int[] grayBackground={R.drawable.null_null,R.drawable.n_img_puzzle_cell01,R.drawable.n_img_cell_blue01};
	private boolean isMission=false;
	private ImageButton backButton,passButton,hintButton,clearButton,okButton,restartMinigameButton,finishButton;
	private ImageView resultImage,imageView;
	private LinearLayout minibuttonslayout, keyboardLayout;
	/**
	 * Hangul syllables start at 0xAC00, with 21*28 = 588 code points for each initial consonant.
	 * For example, 0xB098 - 0xAC00 = 1176 and 1176 / 588 = 2, which selects 0x3134. A character
	 * outside the syllable block gives an out-of-range index and throws.
	 */
	private char getInitial(char syllable) {
		    return initialConsonants[(syllable - 0xac00) / (21 * 28)];
		}
	private void showPicture(int index) {
		// Only words of type 5 have a picture; for every other type this method does nothing, so
		// callers can use it freely.
		if (wordType != 5) return;
		String path=WordDataUtils.copySoundClip(WordDataUtils.readUseIndex(index, 0),3);
		try{
		// A path of "-1" means no picture is available, so the clue text stays visible in its
		// place; a failed decode also falls back to the text.
		if(path.equals("-1")) {
			imageView.setVisibility(View.INVISIBLE);
			inputText.setVisibility(View.VISIBLE);
		}
		else{
			inputText.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			Bitmap bm= BitmapFactory.decodeFile(path);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageBitmap(null);
			imageView.setImageBitmap(bm);
		}}
		catch(Exception e){
			imageView.setVisibility(View.INVISIBLE);
			inputText.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A nonzero way pushes key and greys it out. Zero pops the top entry, and callers always pass
	 * selectedkeys[keysSelected] as key, so the key reset and the key re-enabled are the same one.
	 */
	private void updateKey(int key,int way) {
		if (way != 0) {
			keysSelected++;
			selectedkeys[keysSelected] = key;
			keyViews[key].setBackgroundResource(grayBackground[2]);
			keyViews[key].setClickable(false);
		} else {
			keyViews[key].setBackgroundResource(grayBackground[1]);
			keyViews[selectedkeys[keysSelected]].setClickable(true);
			selectedkeys[keysSelected] = 0;
			keysSelected--;
		}
	}
	/**
	 * Inputs shorter than two characters after trimming are ignored, with no penalty and no
	 * animation. Both outcomes finish through showResult, which clears checking and loads the next
	 * word only when isCorrect is set.
	 */
	private void checkanswer(String answer){
		answer=answer.trim();
		if(answer.length()<2)
			return;
		checking=true;
		int result=R.drawable.word_false;
		boolean isfinish=false;
		// Besides the exact answer, findWordbyWord accepts any indexed word of the same length,
		// and it also replaces answerDisplay with that word's text.
		if (answer.equals(this.answer))
			isfinish=true;
		else
			isfinish=this.findWordbyWord(answer);
		if(isfinish){
			// Emptying the stack here matters because loadNext resets the key views and
			// selectedkeys but not keysSelected.
			keysSelected=0;
			isCorrect=true;
			inputText.setText(answerDisplay);
			result=R.drawable.word_true;
			score+=scoreStep;
			scoreText.setText(String.valueOf(score));
		}
		else{
			isCorrect=false;
			WordDataUtils.playSoundClip(3, soundOn,1);
		}
		resultImage.setImageBitmap(null);
		resultImage.setImageResource(result);
		showResult();
		
	}
	/**
	 * Reads the one-byte type digit for a 1-based word index at offset index-1, so index 1 reads
	 * byte 0. Any read or parse failure yields type 0.
	 */
	private int readMission(int index){
		String path =AppContextHolder.getContext().getFilesDir().getPath()+ "/Zalrotro/korData/missiontype.idx";
		int result=0;
		byte[] buffer=new byte[1];
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path,"r");
			file.seek(index-1);
			file.read(buffer, 0, 1);
			result=Integer.valueOf(new String(buffer, "KSC5601"));			
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
			result=0;
			if (file != null) {
				try {
					file.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return result;
}

	/**
	 * Runs on each timer tick and stops at time. The warning sound plays once, when ten ticks
	 * remain; with time 120 that is at progress 110.
	 */
	private void updatetime() {
		if(timeProgress<time)
		{timeProgress++;
		timeBar.setProgress(timeProgress);
		if(timeProgress==time-10)
			WordDataUtils.playSoundClip(2, soundOn,1);}

	}

	/**
	 * Scans the whole index and reads one relay line per entry, so its cost grows with the number
	 * of words. The length test first rejects most inputs without any file reads.
	 */
	private boolean findWordbyWord(String answer) {
		if (answer.length()!=this.answerLength) return false;
		for(int i=0;i<index.length;i++)
		{
			if(answer.compareTo(WordDataUtils.readRelayLine(index[i],1))==0)
			{
				this.answerDisplay="  "+WordDataUtils.readWordData(index[i],3)+"  ";
				return true;
				}
		}
		return false;
	}
	private void initLayout(){
		
		
		Random rand=new Random();
		soundOn=GamePrefs.isUseSound()?1:0;
		GamePrefs.setBonusNum(0);
		this.typeNames = this.getResources().getStringArray(R.array.choseng_type);
		// The list must be non-empty, because nextInt(0) on the next line would throw.
		index = WordDataUtils.readIndexList(9);
		// A random start is picked because loadNext steps forward by one before it reads, so the
		// first word shown is the one after wordIndex.
		wordIndex=rand.nextInt(index.length);
		ArrayList<Integer> indexlist=new ArrayList<Integer>();
		for(int i=0;i<index.length;i++)
			indexlist.add(index[i]);
		Collections.shuffle(indexlist);
		for(int i=0;i<index.length;i++)
			index[i]=indexlist.get(i);//for random of a new game
		this.missionText = (TextView) this.findViewById(R.id.display_mission);
		backButton=(ImageButton)findViewById(R.id.g_ib_keyboard_key_back);
		hintButton=(ImageButton)findViewById(R.id.g_ib_keyboard_key_hint);
		clearButton=(ImageButton)findViewById(R.id.g_ib_keyboard_key_clear);
		passButton=(ImageButton)findViewById(R.id.g_ib_keyboard_key_pass);
		resultImage=(ImageView)findViewById(R.id.answercheck);
		imageView=(ImageView)findViewById(R.id.g_tv_word_image);
		inputText=(TextView)findViewById(R.id.g_tv_keyboard_input);
		// The title view is looked up and relabelled only in mission mode.
		if(isMission){
			titleText=(TextView)findViewById(R.id.title);
			titleText.setText(getString(R.string.miniquiz));
		}
		scoreText = (TextView) findViewById(R.id.score);
		scoreText.setText(String.valueOf(score));
		keyViews[0]= (TextView) findViewById(R.id.g_ib_keyboard_key_0);
		keyViews[1]= (TextView) findViewById(R.id.g_ib_keyboard_key_1);
		keyViews[2]= (TextView) findViewById(R.id.g_ib_keyboard_key_2);
		keyViews[3]= (TextView) findViewById(R.id.g_ib_keyboard_key_3);
		keyViews[4]= (TextView) findViewById(R.id.g_ib_keyboard_key_4);
		keyViews[5]= (TextView) findViewById(R.id.g_ib_keyboard_key_5);
		keyViews[6]= (TextView) findViewById(R.id.g_ib_keyboard_key_6);
		keyViews[7]= (TextView) findViewById(R.id.g_ib_keyboard_key_7);
		keyViews[8]= (TextView) findViewById(R.id.g_ib_keyboard_key_8);
		keyViews[9]= (TextView) findViewById(R.id.g_ib_keyboard_key_9);
		keyViews[10]= (TextView) findViewById(R.id.g_ib_keyboard_key_10);
		keyViews[11]= (TextView) findViewById(R.id.g_ib_keyboard_key_11);
		keyViews[12]= (TextView) findViewById(R.id.g_ib_keyboard_key_12);
		keyViews[13]= (TextView) findViewById(R.id.g_ib_keyboard_key_13);
		// Only nine choice slots are bound, which matches loadNext accepting answers of at most
		// nine syllables.
		choiceViews[0] = (TextView) findViewById(R.id.keyboard0);
		choiceViews[1] = (TextView) findViewById(R.id.keyboard1);
		choiceViews[2] = (TextView) findViewById(R.id.keyboard2);
		choiceViews[3] = (TextView) findViewById(R.id.keyboard3);
		choiceViews[4] = (TextView) findViewById(R.id.keyboard4);
		choiceViews[5] = (TextView) findViewById(R.id.keyboard5);
		choiceViews[6] = (TextView) findViewById(R.id.keyboard6);
		choiceViews[7] = (TextView) findViewById(R.id.keyboard7);
		choiceViews[8] = (TextView) findViewById(R.id.keyboard8);
		okButton=(ImageButton)findViewById(R.id.g_ib_ok);
		minibuttonslayout=(LinearLayout)findViewById(R.id.mini_button);
		keyboardLayout=(LinearLayout)findViewById(R.id.g_ib_keyboard);
		finishButton=(ImageButton)findViewById(R.id.ib_finish);
		restartMinigameButton=(ImageButton)findViewById(R.id.ib_restart);
		timeBar=(ProgressBar)findViewById(R.id.g_pb_keyboard_limited_time);
		// onCreate sets the same maximum again after this call returns.
		timeBar.setMax(time);
	}

	private void loadNext() {
		String[] chars = new String[]{"각","나","대","론","물","바","수","이","자","차","통","포","화","가","농","도","마","비","상","아","지","정"};
		
		
		String inithint = "";
		Random rand=new Random();
		int type=rand.nextInt(3);
		this.imageView.setVisibility(View.INVISIBLE);
		this.inputText.setVisibility(View.VISIBLE);
		ArrayList<String> wordlist=new ArrayList<String>();
		// The shuffled list gives 14 random decoy syllables; the answer's syllables later
		// overwrite the first answerLength of them.
		for (int i = 0; i < 21; i++)
			wordlist.add(chars[i]);
		Collections.shuffle(wordlist);
		for (int i = 0; i < 14; i++){
			this.keys[i] = wordlist.get(i);
			this.selectedkeys[i]=0;
		}
		for (int i=0;i<9;i++)
		this.choiceViews[i].setVisibility(View.GONE);
		// Starting at 10 forces at least one pass; the loop keeps stepping through the index until
		// it finds an answer of at most nine syllables, so 9 choice slots always suffice.
		this.answerLength = 10;
		while (this.answerLength > 9) {
			this.wordIndex = (this.wordIndex + 1) % this.index.length;
			this.wordType = readMission(this.index[this.wordIndex]);
			// Type-4 words use field 3 as the clue only when type is 0, one time in three.
			// Otherwise the inner loop skips ahead to the next word of another type and uses its
			// field 4.
			if (this.wordType != 4){
				inithint = WordDataUtils.readWordData(this.index[this.wordIndex],4);
			}else {
				if (type == 0)
					inithint = WordDataUtils.readWordData(this.index[this.wordIndex],3);
				else {
					while (true) {
						if (this.wordType != 4)
							break;
						this.wordIndex = (this.wordIndex + 1) % this.index.length;
						this.wordType = this.readMission(this.index[this.wordIndex]);
					}
					inithint = WordDataUtils.readWordData(this.index[this.wordIndex],4);
				}
			}

			this.answer = WordDataUtils.readRelayLine(this.index[this.wordIndex],1);
			this.answerDisplay = "  " + WordDataUtils.readWordData(this.index[this.wordIndex],3) + "  ";
			this.answerLength = this.answer.length();
		}
		this.missionText.setText(this.typeNames[wordType]);
		// The clue must not give the answer away, so any copy of it is shown as "(   )".
		if(inithint.contains(answer))//如果提示中包括答案的内容，将答案内容隐藏掉
			inithint=inithint.replace(answer, "(   )");
		inithint="  "+inithint+"  ";
		if(this.wordType==5)
			this.showPicture(this.index[wordIndex]);
		else
			this.inputText.setHint(inithint);
		this.input="";
		this.inputText.setText(this.input);
		this.hint=-1;		
		try{
			// Each answer syllable is copied into keys, so every syllable needed is present on the
			// keyboard, and into answerAry, which the hint and pass buttons reveal from.
			for (int i = 0; i < this.answerLength; i++) {
			this.keys[i] = this.answer.substring(i, i + 1).trim();
			this.answerAry[i] =  this.keys[i];
			}
			for (int i = 0; i < this.answerLength; i++) {
				this.initials[i] = this.getInitial(this.keys[i].charAt(0));
				this.choiceViews[i].setVisibility(View.VISIBLE);
				this.choiceViews[i].setText(String.valueOf(this.initials[i]));
			}
			// Longer words get free letters: one random syllable when the length is above 3, and a
			// second one two places later when it is above 4. For example, with length 5 and a
			// first pick of 4, the second pick is (4+2)%5 = 1.
			if (this.answerLength>3){
				// This local variable hides the hint field, which stays -1.
				int hint = rand.nextInt(this.answerLength);
				this.choiceViews[hint].setText(this.keys[hint]);
				if (this.answerLength>4){
					hint=(hint+2)%this.answerLength;
					this.choiceViews[hint].setText(this.keys[hint]);
				}
			}
			// The keys are sorted after the initials are taken, so the answer syllables no longer
			// sit at the first positions. Key taps read keys[nowkey], which matches the sorted
			// text shown on each key.
			Arrays.sort(keys);
			for (int i = 0; i < 14; i++) {
				keyViews[i].setText(keys[i]);
				keyViews[i].setClickable(true);
				keyViews[i].setBackgroundResource(grayBackground[1]);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "-411-", Toast.LENGTH_LONG).show();
		}
		LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_random_start_fade);
		keyboardLayout.setLayoutAnimation(anim);
		keyboardLayout.setLayoutAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
		});
	}
	/**
	 * The appear animation drives the result feedback: on start it shows the result image and,
	 * after a correct answer, the answer text. On end it clears checking, hides the image and
	 * moves on only if the answer was correct.
	 */
	private void showResult(){
		Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.appear);
		anim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationEnd(Animation animation)
			{
				checking=false;
				resultImage.setVisibility(View.INVISIBLE);
				inputText.setSelected(false);
				if (isCorrect) loadNext();
			}
			@Override
			public void onAnimationRepeat(Animation animation)
			{}
			@Override
			public void onAnimationStart(Animation animation)
			{
				try {
					resultImage.setVisibility(View.VISIBLE);
					if (isCorrect){
						inputText.setText(answerDisplay);
						inputText.setSelected(true);
					}
				} catch (Exception e) {
					 e.printStackTrace();
				}
			
			}
		}
				);
		resultImage.startAnimation(anim);
	}

@Override
protected void onDestroy() {
	// The timer is cancelled here so no tick or finish callback touches views after the activity
	// is destroyed.
	ViewCleaner.clean(getWindow().getDecorView());
	if(mytimer!=null) {
		mytimer.cancel();
		mytimer=null;
	}
	System.gc();
	super.onDestroy();
	
}
@Override
public void finish() {
	super.finish();
}

@Override
public void onBackPressed() {
	// Finishes with the same slide transition used everywhere else in this activity before the
	// default back handling runs.
	finish();
	overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_up);
	super.onBackPressed();
	

}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key gets the same finish and transition before the default key handling runs.
	if(keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_up);
	}
	return super.onKeyDown(keyCode, event);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	lp.dimAmount = 0.5f;
	getWindow().setAttributes(lp);
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.choseng_activity);
	overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_up);
	// getExtras must not be null. Mission mode, "imission" equal to 9, always lasts 120 seconds;
	// any other launch reads its length from "itime".
	if (this.getIntent().getExtras().getInt("imission")==9){
		time=120;
		isMission=true;}
	else
		time=this.getIntent().getExtras().getInt("itime");
	this.initLayout();
	this.timeBar.setMax(time);
	this.loadNext();
	// Ticks once per second for time seconds, and each tick moves the progress bar forward by one
	// step.
	mytimer=new CountDownTimer(time*1000,1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			updatetime();
		}
		@Override
		public void onFinish() {
			if(isMission){
				okButton.setVisibility(View.GONE);
				minibuttonslayout.setVisibility(View.VISIBLE);
				keyboardLayout.setVisibility(View.INVISIBLE);
				timeBar.setProgress(0);
				// Mission mode adds score/(10*time) to the saved score with integer division; for
				// example, 1200 points over 120 seconds adds 1200/1200 = 1, and any score under
				// 1200 adds 0.
				GamePrefs.setSaveScore(GamePrefs.getSaveScore()+score/(10*time));
			}else{
				// Timed mode hands the score back as the bonus number and closes immediately.
				GamePrefs.setBonusNum(score);
				Choseng_Activity.this.finish();
				overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_up);
			}
		}
		
	};
	mytimer.start();
	backButton.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// With nothing selected there is nothing to undo; the call only redraws a type-5
			// picture.
			if (Choseng_Activity.this.keysSelected<1){
				showPicture(index[wordIndex]);
				return;
			}
			if (wordType!=5)
				updateKey(selectedkeys[keysSelected], 0);
			else{
				// Removing the last selected key on a picture word brings the picture back, since
				// key taps hide it.
				if (keysSelected==1) showPicture(index[wordIndex]);
				updateKey(selectedkeys[keysSelected], 0);
			}
				try {
					// Every key holds a single syllable, so removing one character from input
					// undoes one key press.
					if (input.length()>0) input = input.substring(0, input.length()-1);
				} catch (Exception e) {
					 e.printStackTrace();
				}
			inputText.setText(input);
			
		}
		
	});
	okButton.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// checking stays true until the result animation ends. This blocks a second check of
			// the same input while loadNext is still pending.
			if (checking) return;
			checkanswer(input);
			
		}
		
	});
	finishButton.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			Choseng_Activity.this.finish();
			overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_up);
		}
		
	});
	restartMinigameButton.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Restoring the keyboard and calling start again restarts the countdown from the full
			// time with a zeroed score and progress bar.
			okButton.setVisibility(View.VISIBLE);
			keyboardLayout.setVisibility(View.VISIBLE);
			minibuttonslayout.setVisibility(View.GONE);
			timeProgress=0;
			if(mytimer!=null) mytimer.start();	
			score=0;
			scoreText.setText(String.valueOf(score));
			loadNext();
		}
		
	});
	clearButton.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Resets all 14 keys and the selection stack in one step, then shows the picture again
			// for type-5 words.
			int num=14;
			for(int i=0;i<num;i++)
			{keyViews[i].setBackgroundResource( grayBackground[1]);
			keyViews[i].setClickable(true);
			selectedkeys[i]=0;}
			keysSelected=0;
			showPicture(index[wordIndex]);
			input="";
			inputText.setText(input);
			
		}});
	hintButton.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			Random r=new Random();
			// A pick equal to the previous hint moves to the next position, so two presses in a
			// row reveal different syllables. Each press costs scoreStep/answerLength in integer
			// division; for example, a length of 4 costs 50.
			int pick = r.nextInt(answerLength);
				if (hint==pick) pick = (pick+1)%answerLength;
			
				choiceViews[pick].setText(answerAry[pick]);
				score-=scoreStep/answerLength;
				scoreText.setText(String.valueOf(score));
				hint=pick;
			}});
				
	passButton.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The first syllable is revealed only until loadNext redraws the choices, and the pass
			// costs 100 points.
			choiceViews[0].setText(answerAry[0]);
			keysSelected=0;
			score-=scoreStep/2;
			scoreText.setText(String.valueOf(score));
			WordDataUtils.playSoundClip(2, soundOn,1);
			loadNext();
		}});
	for (int i=0;i<14;i++)
	keyViews[i].setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			imageView.setVisibility(View.INVISIBLE);
			inputText.setVisibility(View.VISIBLE);
			// At most ten keys can be pushed, which keeps the selection stack within its 14 slots.
			if (keysSelected>9) return;
			int nowkey=0;
			// The pressed view is matched to its key position by resource id, because every key
			// shares this listener code.
			for (int i = 0; i< idViews.length; i++){
				if (v.getId() == idViews[i]) {
					nowkey=i;
					updateKey(i, 1);}}
			
			input+=keys[nowkey];
			
			inputText.setText(input);
		}
	});
	

}

@Override
protected void onPause() {
	super.onPause();
}

@Override
protected void onResume() {
	super.onResume();
}
}

/*
 * Runs a multiple-choice vocabulary quiz: each question shows one word, in romanized or Hangul
 * form, and four options that pair a translation with a key line, one of them right. onCreate
 * wires views, sounds, animations and a 500 ms timer, then loadFirstWord picks the first
 * unanswered position in a shuffled list of word ids. Each step runs loadWord to read the word and
 * three distractors from WordDataUtils, then presentQuestionForward or presentQuestionBackward
 * puts the answer in a random slot and draws it. A right pick marks the position seen and starts
 * the timer, whose finish calls goNext. goNext and goPrevious share currentIndex, count, seenFlags
 * and answeredCorrectly.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Quiz_Activity extends Activity {
	private Animation leftEnterAnimation;
	private Animation rightEnterAnimation;
	private Animation leftExitAnimation;
	private Animation rightExitAnimation;
	private ImageButton nextButton;
	private ImageButton prevButton;
	private TextView countView;
	private TextView scoreView;
	private RelativeLayout frame;
	private RelativeLayout frameBack;
	private CountDownTimer timer;
	/**
	 * Drawable resource ids set in initBackgrounds: default for idle option views, wrong for a
	 * wrong pick, correct for the answer.
	 */
	private int defaultBackground;
	private int wrongBackground;
	private int correctBackground;
	String romanText = null;
	String hangulText = null;
	private String translation = " ";
	/**
	 * Slots 0 to 3 hold the four option texts, and optionWords holds the matching key lines;
	 * loadWord fills slot 0 with the answer and the present methods swap it into a random slot.
	 * Slot 4 is not used.
	 */
	private String[] optionTexts = new String[5];
	private String[] optionWords = new String[5];
	private int wordCount = 1;
	private int startIndex = 0;
	/**
	 * Position in wordIds of the current word; loadFirstWord replaces the starting 2 before any
	 * question shows.
	 */
	private int currentIndex = 2;
	/**
	 * Slot 0 to 3 of the right option, shown in optionViews[answerIndex + 2].
	 */
	private int answerIndex = 0;
	String[] modeNames = new String[2];
	/**
	 * Indexed by position in wordIds, not by word id; 1 means answered right. initViews replaces
	 * wordIds with the list from WordDataUtils, but seenFlags stays 10000 long, so the list must
	 * not exceed 10000 entries.
	 */
	private byte[] seenFlags = new byte[10000];
	private int[] wordIds = new int[10000];
	private int score = 0;
	private int soundOn = 0;
	/**
	 * Forward steps taken since the first word, shown in countView; goPrevious decrements it and
	 * stops at 0.
	 */
	int count;
	int unusedCountA;
	int unusedCountB;
	/**
	 * Slot 1 shows the prompt, 2 to 5 the four options, and 6 to 10 a copy of the prompt and
	 * options made by showOptions; slot 0 is never assigned.
	 */
	TextView[] optionViews = new TextView[11];
	/**
	 * Slot 0 is the prompt text and 1 to 4 the option texts copied by showOptions; slot 5 is not
	 * used.
	 */
	private String[] displayTexts = new String[6];
	SoundPool soundPool;
	private int dingSound;
	private int bombSound;
	/**
	 * Set when the walk runs past the list; once true, goNext does nothing.
	 */
	private boolean finished = false;
	Button languageButton;
	int languageMode;
	/**
	 * These values select both the language mode and the field read by WordDataUtils.readWordData.
	 * defaultText equals unseen, so accessSeenFlag(defaultText, i) reads a flag.
	 */
	private static final int defaultText = 0;
	private static final int hangulTextMode = 1;
	private static final int translationText = 2;
	/**
	 * Access types for accessSeenFlag; unseen and seen also serve as loadWord's forward and
	 * backward directions.
	 */
	private static final int seen = 1;
	private static final int unseen = 0;
	private static final int initialize = 2;
	/**
	 * True while the current word can still score; the first pick clears it, right or wrong.
	 */
	private boolean answeredCorrectly = true;

	/**
	 * Reading returns the stored flag; marking and clearing return seen (1). Clearing resets slots
	 * 1 to 9999, ignores targetIndex and leaves slot 0 as it was.
	 */
	private byte accessSeenFlag(int accessType, int targetIndex) {
		byte value = seen;

		switch (accessType) {
		case unseen:
			value = seenFlags[targetIndex];
			break;
		case seen:
			seenFlags[targetIndex] = seen;
			break;
		case initialize:
			for (int i = 1; i < 10000; i++) {
				seenFlags[i] = unseen;
			}
			break;
		default:
		}

		return value;
	}

	/**
	 * Runs before a new word is loaded, so views 6 to 10 keep the prompt and options just shown
	 * while views 1 to 5 are redrawn. For example optionTexts[2] goes to displayTexts[3] and then
	 * to optionViews[9].
	 */
	private void showOptions() {
		for (int i = 2; i < 6; i++) {
			displayTexts[i - 1] = optionTexts[i - 2];
		}
		for (int i = 6; i < 11; i++) {
			optionViews[i].setVisibility(View.VISIBLE);
		}
		for (int i = 6; i < 11; i++) {
			optionViews[i].setText(displayTexts[i - 6]);
		}
	}
 
	/**
	 * index is 0 to 3 and maps to optionViews[index + 2]. The clicked view is painted
	 * correctBackground before the answer is checked; a wrong pick then paints it
	 * wrongBackground and the answer's view correctBackground.
	 */
	final void onOptionChosen(int index) {
		boolean wasAnsweredCorrectly = false;
		optionViews[index + 2].setBackgroundResource(correctBackground);

		if (index == answerIndex) {
			accessSeenFlag(seen, currentIndex);
			wasAnsweredCorrectly = true;

			// answeredCorrectly is set again only when goNext or goPrevious shows a word not yet
			// answered right. The score rises only on the first right pick, and only if no wrong
			// option was picked for this word first.
			if (answeredCorrectly) {
				score++;
				answeredCorrectly = false;
			}

			// A position equal to wordCount is put back to startIndex, so goNext steps on from a
			// position inside the list.
			if (currentIndex == wordCount) {
				currentIndex = startIndex;
			}
			if (soundOn == 1) {
				this.soundPool.play(dingSound, 0.5f, 0.5f, 0, 0, 2.0f);
			}

			// Copies the answered question into views 6 to 10 while the timer runs.
			showOptions();
		} else {
			answeredCorrectly = false;

			if (soundOn == 1) {
				this.soundPool.play(bombSound, 0.5f, 0.5f, 0, 0, 2.0f);
			}

			optionViews[index + 2].setBackgroundResource(wrongBackground);
			optionViews[answerIndex + 2].setBackgroundResource(correctBackground);
		}

		// Only a right pick starts the 500 ms timer, whose onFinish calls goNext; after a wrong
		// pick the user picks again or moves on by hand.
		if (wasAnsweredCorrectly) {
			timer.start();
		}
	}

	/**
	 * Colours the first occurrence of subject in text. A null subject becomes empty, which indexOf
	 * finds at 0, giving a zero-length span. For example, text "dog\nkey" with subject "key" gives
	 * index 4 and a span over 4 to 7.
	 */
	private void setHighlightedText(TextView view, String text, String subject,
			int color) {
		view.setText(text, TextView.BufferType.SPANNABLE);

		Spannable str = (Spannable) view.getText();

		if (subject == null) {
			subject = "";
		}

		int index = text.indexOf(subject);

		if (index > -1) {
			str.setSpan(new ForegroundColorSpan(color), index,
					index + subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Undoes the paint from onOptionChosen on the four option views.
	 */
	private void resetBackgrounds() {
		for (int i = 0; i < 4; i++) {
			optionViews[i + 2].setBackgroundResource(defaultBackground);
		}
	}

	/**
	 * direction 0 (unseen) walks forward and direction 1 (seen) walks backward. In Hangul mode the
	 * walk passes over words whose Hangul text is shorter than 2 characters. It returns without
	 * loading a word if it reaches the last word without one, or goes below 1.
	 */
	private void loadWord(int direction) {
		Random rnd = new Random();
		int wordId = wordIds[this.currentIndex];

		// An id of 1 is read as 2. In Hangul mode the walk below replaces wordId, so the swap only
		// holds in the default mode.
		if (wordId == 1) {
			wordId = 2;
		}

		switch (direction) {
		case unseen:
			if (languageMode == hangulTextMode) {
				int length = WordDataUtils.readWordData(wordIds[this.currentIndex],
						hangulTextMode).length();

				// The walk stops at wordCount - 1, so it never reads past the end of wordIds.
				while ((length < 2) && (this.currentIndex < this.wordCount - 1)) {
					this.currentIndex += 1;
					length = WordDataUtils.readWordData(wordIds[this.currentIndex],
							hangulTextMode).length();
				}

				if (length >= 2) {
					wordId = wordIds[this.currentIndex];
				} else {
					return;
				}
			}
			break;
		case seen:
			if (languageMode == hangulTextMode) {
				int length = WordDataUtils.readWordData(wordIds[this.currentIndex],
						hangulTextMode).length();

				// The walk can reach position 0, but the check below then loads nothing, so
				// stepping back in Hangul mode never shows position 0.
				while ((length < 2) && (this.currentIndex > 0)) {
					currentIndex -= 1;
					length = WordDataUtils.readWordData(wordIds[this.currentIndex],
							hangulTextMode).length();
				}

				if (this.currentIndex >= 1) {
					wordId = wordIds[this.currentIndex];
				} else {
					return;
				}
			}
			break;
		default:
		}

		// After an early return above, translation, the texts and the options from the previous
		// word stay in place.
		this.translation = WordDataUtils.readWordData(wordId,
				translationText);
		String key = WordDataUtils.readRelayLine(wordId, 1);
		optionWords[0] = key;
		this.romanText = WordDataUtils.readWordData(wordId, 3);
		this.hangulText = WordDataUtils.readWordData(wordId,
				hangulTextMode);

		String text = (languageMode == defaultText) ? this.romanText
				: this.hangulText;

		optionViews[1].setText(text);
		// Slot 0 holds the right answer here, and answerIndex is 0 until presentQuestionForward or
		// presentQuestionBackward moves it.
		this.optionTexts[0] = (this.translation + "\n" + key);
		this.displayTexts[0] = text;
		this.answerIndex = 0;
		// Start of the distractors: currentIndex plus 2, plus a random 0 to wordCount - startIndex
		// - 1, plus a random 1 to 15, wrapped by wordCount. With 100 words, currentIndex 10,
		// startIndex 0 and rolls of 50 and 4, this gives (10 + 2 + 50 + 5) % 100 = 67. nextInt
		// throws if wordCount - startIndex is not positive, so the list must not be empty.
		int randomIndex = (this.currentIndex + 2 + rnd
				.nextInt(this.wordCount - this.startIndex)
				+ (rnd.nextInt(15) + 1)) % this.wordCount;

		for (int j = 1; j < 4; j++) {
			int id = wordIds[randomIndex];

			optionWords[j] = WordDataUtils.readRelayLine(id, 1);
			optionTexts[j] = (WordDataUtils.readWordData(id,
					translationText) + "\n" + WordDataUtils.readRelayLine(id, 1));
			// The step grows by j, so from 67 the three distractors come from positions 67, 68 and
			// 70.
			randomIndex = (randomIndex + j) % this.wordCount;
		}
	}

	/**
	 * Swaps the answer in slot 0 with a random slot 0 to 3 and records that slot in answerIndex; a
	 * roll of 0 leaves it in place. With a roll of 2, the answer moves to slot 2 and shows in
	 * optionViews[4], and the former slot-2 distractor moves to slot 0.
	 */
	private void presentQuestionForward() {
		Random rnd = new Random();

		int Index = rnd.nextInt(4);
		String wordTemp = optionWords[Index];
		String textTemp = optionTexts[Index];
		optionWords[Index] = optionWords[0];
		optionTexts[Index] = optionTexts[0];
		optionWords[0] = wordTemp;
		optionTexts[0] = textTemp;
		answerIndex = Index;

		for (int i = 2; i < 6; i++) {
			optionViews[i].setText(optionTexts[i - 2]);
			// Rewrites each text as spannable and tints its key line in translucent white (alpha
			// 0x77).
			setHighlightedText(optionViews[i], optionTexts[i - 2],
					optionWords[i - 2].trim(), 0x77ffffff);
		}

		// count is 0 for the first word, so that word appears without the slide-in.
		if (count > 0) {
			frameBack.startAnimation(leftExitAnimation);
			frame.startAnimation(leftEnterAnimation);
		}

		countView.setText(String.valueOf(count));
		scoreView.setText(String.valueOf(score));
	}

	/**
	 * Same shuffle and drawing as presentQuestionForward; only the animations slide the other way.
	 */
	private void presentQuestionBackward() {
		Random rnd = new Random();

		int Index = rnd.nextInt(4);
		String wordTemp = optionWords[Index];
		String textTemp = optionTexts[Index];
		optionWords[Index] = optionWords[0];
		optionTexts[Index] = optionTexts[0];
		optionWords[0] = wordTemp;
		optionTexts[0] = textTemp;
		answerIndex = Index;

		for (int i = 2; i < 6; i++) {
			optionViews[i].setText(optionTexts[i - 2]);
			setHighlightedText(optionViews[i], optionTexts[i - 2],
					optionWords[i - 2].trim(), 0x77ffffff);
		}

		// goPrevious calls this only after count was above 0, so from there the animations always
		// run.
		if (count >= 0) {
			frameBack.startAnimation(rightExitAnimation);
			frame.startAnimation(rightEnterAnimation);
		}

		countView.setText(String.valueOf(count));
		scoreView.setText(String.valueOf(score));
	}

	/**
	 * Must run after setContentView, since it looks up views, and before initBackgrounds, which
	 * paints optionViews 2 to 5.
	 */
	private void initViews() {
		this.nextButton = ((ImageButton) findViewById(R.id.g_ib_next));
		this.prevButton = ((ImageButton) findViewById(R.id.g_ib_prev));
		this.frame = ((RelativeLayout) findViewById(R.id.frame1));
		this.frameBack = ((RelativeLayout) findViewById(R.id.frameback));
		this.optionViews[1] = ((TextView) findViewById(R.id.textView1a));
		this.optionViews[2] = ((TextView) findViewById(R.id.textView2a));
		this.optionViews[3] = ((TextView) findViewById(R.id.textView3a));
		this.optionViews[4] = ((TextView) findViewById(R.id.textView4a));
		this.optionViews[5] = ((TextView) findViewById(R.id.textView5a));
		this.optionViews[6] = ((TextView) findViewById(R.id.textView11a));
		this.optionViews[7] = ((TextView) findViewById(R.id.textView12a));
		this.optionViews[8] = ((TextView) findViewById(R.id.textView13a));
		this.optionViews[9] = ((TextView) findViewById(R.id.textView14a));
		this.optionViews[10] = ((TextView) findViewById(R.id.textView15a));
		this.countView = ((TextView) findViewById(R.id.g_tv_quiz_bar_count));
		this.scoreView = ((TextView) findViewById(R.id.g_tv_quiz_bar_score));
		languageButton = (Button) findViewById(R.id.icn_language);
		languageButton.setOnClickListener(languageClickListener);

		modeNames = getResources().getStringArray(R.array.quiz_list);

		if (GamePrefs.isUseSound()) {
			soundOn = 1;
		} else {
			soundOn = 0;
		}

		languageMode = GamePrefs.getUseLanguage();

		// Keeps the stored mode at 0 or 1, matching the two names in modeNames and the two modes
		// defaultText and hangulTextMode.
		this.languageMode = (this.languageMode % 2);
		this.languageButton.setText(this.modeNames[this.languageMode]);
		this.wordIds = WordDataUtils.readIndexList(1);
		this.wordCount = this.wordIds.length;

		// Copied through a List so Collections.shuffle can randomise the order; positions in
		// wordIds then give the quiz order for this run.
		List<Integer> rndList = new ArrayList<Integer>();

		for (int i = 0; i < wordCount; i++) {
			rndList.add(wordIds[i]);
		}

		Collections.shuffle(rndList);

		for (int i = 0; i < wordCount; i++) {
			wordIds[i] = rndList.get(i);
		}

	}

	View.OnClickListener languageClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The new mode takes effect on the next loadWord; the prompt already shown is not
			// redrawn.
			languageMode = (languageMode + 1) % 2;

			languageButton.setText(modeNames[languageMode]);
		}
	};

	final void goNext() {
		if (!finished) {
			count = (1 + count);
			// Cancels a pending auto-advance, so a manual tap and the timer cannot both step on.
			timer.cancel();
			// showOptions copies the outgoing question into views 6 to 10 before loadWord
			// overwrites the main ones.
			showOptions();
			resetBackgrounds();

			if (this.currentIndex < this.wordCount - 1) {
				this.currentIndex += 1;
			} else {
				this.currentIndex = this.startIndex;
			}

			byte seen = accessSeenFlag(defaultText, this.currentIndex);
			int skipped = 0;

			// skip words that were already answered
			for (; (seen == 1) && (skipped < this.wordCount); seen = accessSeenFlag(
					defaultText, this.currentIndex)) {
				skipped++;
				// Each skip moves to ((currentIndex + 1) % wordCount) + 1, two positions on. With
				// 10 words, 5 goes to 7, 9 goes to 1, and 8 goes to 10, which is past the list and
				// ends the quiz below. At most wordCount skips are made.
				this.currentIndex = ((1 + this.currentIndex) % this.wordCount + 1);
			}

			// More steps than words ends the quiz, but the word found on this call is still loaded
			// below.
			if (count > this.wordCount - this.startIndex) {
				Toast.makeText(getApplicationContext(),
						"last word !!!" + this.startIndex, Toast.LENGTH_SHORT).show();
				count = 0;
				finished = true;
			}

			if (this.currentIndex < this.wordCount) {
				answeredCorrectly = true;
				loadWord(defaultText);
				presentQuestionForward();
			} else {
				Toast.makeText(getApplicationContext(),
						"last word !!!" + this.startIndex, Toast.LENGTH_SHORT).show();
				count = 0;
				this.finished = true;
			}

			frameBack.setVisibility(View.GONE);
		}
	}

	final void goPrevious() {
		if (count > 0) {
			count = (-1 + count);
			timer.cancel();
			showOptions();
			resetBackgrounds();

			// Steps back one position without skipping answered words; at 0 it stays at
			// startIndex.
			if (this.currentIndex > 0) {
				this.currentIndex -= 1;
			} else {
				this.currentIndex = this.startIndex;
			}

			// As in goNext, only a word not yet answered right can score.
			if (accessSeenFlag(defaultText, this.currentIndex) == 1) {
				answeredCorrectly = false;
			} else {
				answeredCorrectly = true;
			}
			// seen is 1, so in Hangul mode loadWord walks backward.
			loadWord(seen);

			if (this.currentIndex >= 0) {
				presentQuestionBackward();
			}

			frameBack.setVisibility(View.GONE);
		} else {
			// At the first word nothing moves; a ding and a toast report it.
			if (soundOn == 1) {
				this.soundPool.play(dingSound, 0.5f, 0.5f, 0, 0, 2.0f);
			}

			Toast.makeText(getApplicationContext(), "first word !!!", Toast.LENGTH_SHORT).show();
			count = 0;
		}
	}

	private void initBackgrounds() {
		wrongBackground = R.drawable.n_img_common_orange;
		correctBackground = R.drawable.n_img_common_green;
		defaultBackground = R.drawable.n_img_common_phone02;

		// Must run after initViews has filled optionViews.
		for (int i = 2; i < 6; i++) {
			optionViews[i].setBackgroundResource(defaultBackground);
		}
	}

	/**
	 * Starts at position 0 with count 0 and passes answered positions with goNext's skip rule.
	 * onCreate calls it right after clearing the flags, and the array is fresh per instance, so no
	 * skips occur then.
	 */
	private void loadFirstWord() {
		this.currentIndex = 0;
		count = 0;
		byte seen = accessSeenFlag(defaultText, this.currentIndex);
		int skipped = 0;

		// skip words that were already answered
		for (; (seen == 1) && (skipped < this.wordCount); seen = accessSeenFlag(
				defaultText, this.currentIndex)) {
			skipped++;
			this.currentIndex = ((1 + this.currentIndex) % this.wordCount + 1);
		}
		// count is 0 here, so this holds only when startIndex exceeds wordCount.
		if (count > this.wordCount - this.startIndex) {
			Toast.makeText(getApplicationContext(),
					"last word !!!" + this.startIndex, Toast.LENGTH_SHORT).show();
			this.finished = true;
		}
		if (this.currentIndex < this.wordCount) {
			loadWord(defaultText);
			presentQuestionForward();
		}
	}

	/**
	 * Closes the quiz when any started activity returns, whatever the result, with the same exit
	 * animation as the back key.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
		overridePendingTransition(R.anim.normal_activity,
				R.anim.rightout_activity);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated views pick it
		// up.
		setTheme(R.style.Theme_TypeA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_activity);
		initViews();
		initBackgrounds();

		this.leftEnterAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_left);
		this.leftExitAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_disleftm);
		this.rightEnterAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_right);
		this.rightExitAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.translate_disrightm);

		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			// Hides and reshows the count each time an enter animation starts.
			public void onAnimationStart(Animation animation) {
				countView.setVisibility(View.GONE);
				countView.setVisibility(View.VISIBLE);
			}

			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
		};

		leftEnterAnimation.setAnimationListener(animationListener);
		rightEnterAnimation.setAnimationListener(animationListener);
		// Holds up to 5 streams. Loading is asynchronous, so both sounds are loaded once here,
		// ahead of their first play.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		dingSound = soundPool.load(this, R.raw.ding, 1);
		bombSound = soundPool.load(this, R.raw.bomb, 1);
		// A single 500 ms countdown with one tick; a right pick starts it, and its finish moves to
		// the next word.
		this.timer = new CountDownTimer(500L, 500L) {
			public void onFinish() {
				goNext();
				timer.cancel();
			}

			public void onTick(long arg0) {
			}
		};
		this.soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
					}
				});
		this.nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goNext();
			}
		});
		this.prevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goPrevious();
			}
		});

		// Clears the flags before the first word is chosen; clearing ignores the index argument.
		accessSeenFlag(initialize, 3);
		loadFirstWord();
		this.timer.cancel();

		// Option views 1 to 5 get listeners, but the inner loop matches only views 2 to 5, so a
		// tap on the prompt in view 1 does nothing. A match at view j passes option j - 2.
		for (int i = 1; i < 6; i++) {
			optionViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (int j = 2; j < 6; j++) {
						if (v == optionViews[j]) {
							onOptionChosen(j - 2);
							break;
						}
					}
				}
			});
		}
	}

	protected void onDestroy() {
		// Cancelled so a pending onFinish cannot call goNext after the activity is destroyed.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

		this.optionViews = null;
		// Frees the loaded ding and bomb samples.
		this.soundPool.release();

		System.gc();
		super.onDestroy();
	}

	/**
	 * Back finishes with the exit animation, and the event still goes on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.normal_activity,
					R.anim.rightout_activity);
		}

		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Runs a timed word-relay game in which the player and the activity take turns entering words,
 * each of which must begin with the final syllable of the previous word or that syllable's mapped
 * alternate. submitAnswer looks a typed word up in a relay index range chosen by its first
 * syllable, then in a second index, then in the player's own word list. It scores the word through
 * applyScore or applyComboBonus, then starts a score-count timer and a next-word timer; when the
 * next-word timer ends, tryAutoAnswer picks the activity's reply with pickRandomWord. Shared state
 * includes the used-word flags, the current syllables, the streak and combo counters, the level
 * and the current mission code that scoring reads. A 120-second time limit, paused while scores
 * count up or a hint is shown, ends the game in endGame, which opens the ranking screen;
 * loadPreferences must fill the index arrays before startNewWord or any search runs.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ConfigConstants.Constants_Lot;
import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.TtsHelper;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

public class SpeedRelay_Activity extends Activity {

	/**
	 * Number of counted turns needed for a level up; checkGradeUp counts only every second call,
	 * and updateRemaining shows how many are still left.
	 */
	private static int comboLimit = 10;
	private AnimationDrawable surpriseAnimation;

	private RelayAdapter relayAdapter;
	private ArrayList<RelayItem> relayItems;
	private EditText inputEdit;
	private TextView missionView;
	private TextView inputCountView;
	private TextView hintCountView;
	private TextView scoreView;
	private TextView scoreTickView;
	private TextView timerView;
	private TextView surpriseMissionView;


	/**
	 * Label and extra text for the row being built; buildWordLabel fills both, setLastSyllable
	 * clears rowSolution, and submitAnswer clears both after adding a player row.
	 */
	private String rowSentence = " ";
	private String rowSolution= " ";
	private String currentWord = " ";
	/**
	 * Final character of the current word; the next word, from either side, must start with it or
	 * with altSyllable.
	 */
	private String lastSyllable = "";
	/**
	 * Alternate start for the next word, taken from syllableValues when the final character
	 * appears in syllableKeys, and empty when it does not.
	 */
	private String altSyllable = "";
	/**
	 * Syllable the activity searches with: altSyllable when it is set and the alternate rule is
	 * on, otherwise lastSyllable; hintText follows the same choice.
	 */
	private String searchSyllable = "";
	private String hintText = "";

	/**
	 * Category labels set by loadWordType; for second-index words submitAnswer puts one of them in
	 * brackets, chosen by game mode.
	 */
	private String hintWord;
	private String hintDetail;
	private String currentHint;
	private String rankKey;
	private String missionLabel = "";
	private int tickCount = 0;
	private int sdkVersion;
	private int bestScore;
	private int scoreAtStart;
	private int scoreDuration;
	private int wordCount = 0;
	private int currentWordIndex = 3;
	/**
	 * Nine backgrounds, chosen by a stored index taken modulo 9 and cycled by tapping the title.
	 */
	private int[] backgroundIds = { R.drawable.back1, R.drawable.back2, R.drawable.back3, R.drawable.back4,
			R.drawable.back5, R.drawable.back6, R.drawable.gradient0, R.drawable.back8, R.drawable.back9 };
	/**
	 * Colours for the mission text, indexed by background index; index 7 is also the starting
	 * score colour and index 6 marks a score that passed the best.
	 */
	private int[] textColors = { Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.YELLOW, Color.WHITE, Color.YELLOW,
			Color.WHITE, Color.WHITE, Color.WHITE };

	/**
	 * Start offsets of the relay index, replaced by loadPreferences; entry i and entry i+1 bound
	 * the records whose first syllable is wordKeys[i].
	 */
	private int[] startIndexes = new int[2000];
	private String[] wordKeys = new String[2000];
	/**
	 * Same layout for the second index, keyed by wordValues and read by findRangeInRows.
	 */
	private int[] endIndexes = new int[2000];
	private String[] wordValues = new String[2000];
	private String[] missionTypes = new String[8];
	private String[] missionComments = new String[7];
	/**
	 * Current mission code from pickMission; calcScore reads it to decide whether a word fulfils
	 * the mission, and it indexes missionTypes for the label.
	 */
	private byte lastMissionType = 0;
	private int prevMissionType = 0;

	/**
	 * Record numbers the activity draws opening words from; pickRandomWordId skips entries already
	 * marked used.
	 */
	private int[] wordIds = new int[1000];

	private int answerId = 0;

	private int pendingScore;
	private int totalScore = 0;

	private int level = 0;
	private int wordLevel = 1;
	private int comboCount = 0;
	private int lastRandom = 0;
	private int initialized = 0;
	private int inputStage = 0;
	private int startLevel = 0;
	/**
	 * Flips between 0 and 1 on each checkGradeUp call; comboCount rises only on calls made while
	 * it is 1.
	 */
	private int toggle_change = 0;
	private int rankingMode;
	private int missionCycle;
	private int rankingShown;

	private int selectedRow = -1;
	private int timerDuration;
	private int elapsedSeconds = 0;
	private int timerMilliseconds = 120000;

	/**
	 * Per-record use marks for the relay index, where 8 means the word was already played this
	 * game; accessFlags reads, writes and clears them.
	 */
	private byte[] wordFlags = new byte[95001];
	private int rowType = 0;
	private int status_sound_on;
	private int gameMode;

	private int bookmarkCount = 0;

	/**
	 * True while a word-length mission is shown; showMission will not show another one until a
	 * level up or a surprise mission clears it.
	 */
	private boolean missionPending = false;
	private boolean levelUpFlag = false;
	private boolean timeoutFlag = false;
	private boolean hintRequested = false;
	private boolean hintSolved = false;

	private int hintCount = 0;

	private int backgroundIndex = 0;
	/**
	 * One slot per word length minus two, capped at slot 13; marks which lengths were played since
	 * the last reset, for the length bonus in applyScore and applyComboBonus.
	 */
	private int[] recentHits = new int[15];
	/**
	 * Digits parsed from the stored game rule; loadSettings turns the first six into the
	 * alternate-syllable switch and the category unlock switches.
	 */
	private int[] unlockFlags = new int[7];
	private String[] wordTypeNames = new String[13];
	private int unlockCount = 7;

	private int streakCount = 0;
	private boolean hasBonus = false;
	private boolean maxScoreReached = false;
	/**
	 * Set by pickMission and cleared by submitAnswer; while it is set, pickMission leaves the
	 * current mission as it is.
	 */
	private boolean missionActive = false;
	private boolean useSearchAlt = false;

	private boolean unlockedType3 = false;
	private boolean unlockedType4 = false;
	private boolean unlockedTypeGroupA = false;
	private boolean unlockedTypeGroupB = false;
	private boolean unlockedType6 = false;

	private int wordTypeCode = 0;
	private int bonusAmount = 100;
	/**
	 * A typed answer equal to this key makes submitAnswer store bonusAmount as the relay points
	 * and the saved level.
	 */
	private String unlockKey = "jmirofirst";
	private boolean ttsEnabled = false;

	/**
	 * Player's own words, loaded from fixed-size records by loadMyWords; usedFlags marks which of
	 * them were played this game.
	 */
	private String[] myWords = new String[1001];
	private byte[] usedFlags = new byte[1001];
	/**
	 * Second-index record numbers already played this game; usedCount is the last filled slot,
	 * counted from slot 1.
	 */
	private int[] usedIds = new int[210];
	private int usedCount = 0;
	private int myWordCount = 0;

	private String lastMission = "";
	/**
	 * Surprise characters from resources, shuffled once in initViews and cycled by showMission.
	 */
	private String[] missionChars = new String[20];
	private String surpriseWord = "";
	private boolean surpriseVisible = true;
	private int surpriseIndex = 0;

	/**
	 * Length of the time limit in seconds; together with elapsedSeconds it gives the remaining
	 * time whenever the limit timer is rebuilt.
	 */
	private int timeLimitSeconds = 0;
	private boolean grantBonus = false;

	/**
	 * Parallel to syllableValues: convertSyllable maps the character at position i here to the one
	 * at position i there, giving altSyllable.
	 */
	private String[] syllableKeys = { "\ub140", "\ub141", "\ub144", "\ub150", "\ub155", "\ub1e8", "\ub274", "\ub77c", "\ub77d",
			"\ub780", "\ub784", "\ub78c", "\ub78d", "\ub791", "\ub798", "\ub7ad", "\ub7b5", "\ub7c9", "\ub824",
			"\ub825", "\ub828", "\ub82c", "\ub834", "\ub835", "\ub839", "\ub840", "\ub85c", "\ub85d", "\ub860",
			"\ub871", "\ub8b0", "\ub8cc", "\ub8e1", "\ub8e8", "\ub958", "\ub959", "\ub95c", "\ub960", "\ub96d",
			"\ub975", "\ub984", "\ub985", "\ub989", "\ub9ac", "\ub9b0", "\ub9bc", "\ub9bd" };
	private String[] syllableValues = { "\uc5ec", "\uc5ed", "\uc5f0", "\uc5fc", "\uc601", "\uc694", "\uc720", "\ub098", "\ub099",
			"\ub09c", "\ub0a0", "\ub0a8", "\ub0a9", "\ub0ad", "\ub0b4", "\ub0c9", "\uc57d", "\uc591", "\uc5ec",
			"\uc5ed", "\uc5f0", "\uc5f4", "\uc5fc", "\uc5fd", "\uc601", "\uc608", "\ub178", "\ub179", "\ub17c",
			"\ub18d", "\ub1cc", "\uc694", "\uc6a9", "\ub204", "\uc720", "\uc721", "\uc724", "\uc728", "\uc735",
			"\ub291", "\ub2a0", "\ub2a1", "\ub2a5", "\uc774", "\uc778", "\uc784", "\uc785" };

	/**
	 * Runs on every edit of the input field. While the hint panel is open, the first edit closes
	 * it, restores the hidden views and restarts the time limit from the seconds left; any input
	 * is rejected once the field holds 20 characters.
	 */
	private InputFilter inputFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (hintRequested) {
				hintLayout.setVisibility(View.INVISIBLE);
				scoreView.setVisibility(View.VISIBLE);
				missionView.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
				if (surpriseVisible) {
					missionLayout.setVisibility(View.VISIBLE);
				}
				hintRequested = false;
				if (timeLimitTimer != null) {
					timeLimitTimer.cancel();
					timeLimitTimer = null;
				}
				// For example, a 120 s limit with 45 s elapsed gives 75000 ms for the new timer.
				timerMilliseconds = (timeLimitSeconds - elapsedSeconds) * 1000;
				createTimer();
				if (timeLimitTimer != null) {
					timeLimitTimer.start();
				}
			}
			if (inputEdit.length() >= 20) return "";
			return null;
		}
	};

	private ImageButton hintKeyButton;
	private ImageButton enterButton;
	private Button passButton;
	private Button nonPassButton;
	private ImageView backImage;
	private ImageView levelImage;
	private ImageView titleLevelImage;
	private RelativeLayout hintLayout;
	private RelativeLayout titleLayout;
	private LinearLayout missionLayout;
	private ImageView surpriseImage;
	private ListView relayList;
	private ProgressBar timeLimitProgress;
	private ProgressBar scoreProgress;
	private CountDownTimer hintTimer;
	private CountDownTimer scoreTickTimer;
	private CountDownTimer progressTimer;
	private CountDownTimer nextWordTimer;
	private CountDownTimer timeLimitTimer;
	private ImageView timeImage;
	private MediaPlayer bgmPlayer;
	private Animation sentenceAnim;

	/**
	 * Tapping a row speaks it and marks it selected; taps are ignored while a hint is pending.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			if (hintRequested) return;
			RelayItem selectedItem = relayItems.get(position);
			String display = selectedItem.getSentence();
			String solution = selectedItem.getAnswer();
			String commentText = selectedItem.getSolution();

			// Row ids are wordCount values, which rise by one before each row is added to a list
			// that starts empty, so position plus one matches the id that getView compares with.
			selectedRow = position + 1;

			if (sdkVersion > 14) {
				speakMission(display, solution, commentText);
			}


			relayAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Counts a turn toward the next level and returns 1. Because toggle_change flips on every
	 * call, comboCount rises on every second call; when it reaches comboLimit below level 11, the
	 * level rises, streak and combo reset and a new mission is picked. The remaining-turn display
	 * is refreshed on every call.
	 */
	private int checkGradeUp(int wordIndex, int mode) {
		boolean raiseLevel;

		if (toggle_change == 1) {
			comboCount++;
		}
		// Example: toggle_change 1 and comboCount going from 9 to 10 at level 3 raises the level
		// to 4; at level 11 the combo keeps growing without a raise.
		raiseLevel = ((comboCount >= comboLimit && toggle_change == 1 && level < 11) ? true : false);

		if (raiseLevel) {
			comboCount = 0;
			missionPending = false;
			level++;
			streakCount = 0;
			levelUpFlag = true;
			pickMission();
			showHint(getString(R.string.gradeup), 0);
		}
		updateRemaining(comboCount);
		toggle_change = (toggle_change + 1) % 2;
		return 1;
	}

	/**
	 * Picks a random word in the syllable's range that is unused, unlocked, graded at most wl,
	 * really starts with the letter and has at least minLength characters. On success it marks the
	 * word used, sets currentWord, currentWordIndex and rowSentence, and returns 1. It returns 0
	 * when nothing fits.
	 */
	private int pickRandomWord(String letter, int wl, int minLength) {
		Random rnd = new Random();
		int counterStart;
		int counterStop = 0;
		int counter = 0;
		int[] temParr = {0,0};
		int randomNumber = 0;
		boolean foundWord;
		String readKey = "0";
		temParr = findRange(letter);
		counterStart = temParr[0];
		counterStop = temParr[1];
		counter = counterStop - counterStart;
		// findRange gives {0,0} for an unknown syllable, so the count is zero and nothing is
		// picked.
		if (counter < 1) return 0;
		try {
			randomNumber = rnd.nextInt(counter) + counterStart;
		} catch (Exception e) {
			e.printStackTrace();
			randomNumber = counterStart;
		}
		isWordTypeUnlocked(randomNumber);
		// Visits counter records starting at a random offset, wrapping back to counterStart once
		// past counterStop.
		for (int z = 0; z < counter; z++) {
			byte flag = accessFlags(0, randomNumber);
			boolean unlocked = isWordTypeUnlocked(randomNumber);
			String grade = readGrade(randomNumber, wl);
			foundWord = flag == 1 && grade.length() > 0 && unlocked;
			readKey = WordDataUtils.readFirstDat(randomNumber);
			// The range end reaches past the next syllable's first record, so each candidate's own
			// first syllable is checked against the letter.
			if(!readKey.equals(letter)) {
				foundWord = false;
			}
			if(foundWord) {
				currentWord = WordDataUtils.readRelayLine(randomNumber, 1);
				if(currentWord.length() < minLength) {
					foundWord = false;
				}
			}
			if(foundWord) {
				currentWord = WordDataUtils.readRelayLine(randomNumber, 1);
				accessFlags(1,randomNumber);
				checkGradeUp(randomNumber, 0);
				currentWordIndex = randomNumber;
				rowSentence = buildWordLabel(randomNumber);

				return 1;
			}
			randomNumber++;
			if (randomNumber > counterStop) randomNumber = counterStart;
		}
		return 0;
	}

	/**
	 * Scans the syllable's range from its first record and returns the first unused, unlocked word
	 * graded at most wl whose first syllable matches; with score set, the word must also fulfil
	 * the current mission (calcScore above 5). Returns "0" when nothing fits.
	 */
	private String findMatchingWord(int wl, String letter, boolean score) {
		String readKey;
		String foundWord = "";
		int[] temParr = {0,0};
		int randomNumber = 0;
		int counterStart;
		int counterStop = 0;
		int counter = 0;
		int z;

		boolean nextTry;

		temParr = findRange(letter);
		counterStart = temParr[0];
		counterStop = temParr[1];
		counter = counterStop - counterStart;
		// An empty range sets z to counter, so the loop body never runs and "0" is returned.
		if (counter < 1) {
			z = counter;
			randomNumber = 0;
		} else {
			randomNumber = counterStart;
			z = 0;
		}
		isWordTypeUnlocked(randomNumber);
		while(z < counter) {
			byte flag = accessFlags(0, randomNumber);
			boolean unlocked = isWordTypeUnlocked(randomNumber);
			String grade = readGrade(randomNumber, wl);
			nextTry = flag == 1 && grade.length() > 0 && unlocked;
			readKey = WordDataUtils.readFirstDat(randomNumber);
			if(nextTry) {
				if(readKey.equals(letter)) {
					foundWord = WordDataUtils.readRelayLine(randomNumber, 1);
					if (score) {
						nextTry = calcScore(randomNumber, foundWord) > 5;
					}
				} else {
					nextTry = false;
				}
			}
			if(nextTry) {
				return foundWord;
			}
			z++;
			randomNumber++;
			if(randomNumber > counterStop) randomNumber = counterStart;
		}
		return "0";
	}

	/**
	 * Searches with lastSyllable first and falls back to altSyllable only when that found nothing
	 * and the alternate rule is on.
	 */
	private String findWord(int wl, boolean score) {
		String word ;
		word = findMatchingWord(wl, lastSyllable, score);
		if (word.length() > 1) {
			return word;
		}
		if (altSyllable.length() >= 1 && useSearchAlt) {
			return findMatchingWord(wl, altSyllable, score);
		}
		return word;
	}

	/**
	 * Takes the last character of the trimmed word as lastSyllable, sets altSyllable from the
	 * mapping when modeFlag is 0, and picks which of the two the hint and the activity's search
	 * use. Returns the new lastSyllable.
	 */
	private String setLastSyllable(String word, int modeFlag) {
		int sLen = word.trim().length() - 1;
		int eLen = word.trim().length();

		try {

			lastSyllable = word.substring(sLen, eLen);
			if (modeFlag == 0) {
				altSyllable = convertSyllable(lastSyllable);
			} else{
				altSyllable = "";
			}

			// The alternate steers search and hint only when it exists and the alternate rule from
			// the game settings is on.
			if(altSyllable.trim().length() > 0 && useSearchAlt) {
				searchSyllable = altSyllable;
				hintText = altSyllable;
			}else{
				searchSyllable = lastSyllable;
				hintText = lastSyllable;
			}

		} catch (Exception e) {
			e.printStackTrace();
			lastSyllable = word.substring(sLen, eLen);
			searchSyllable = lastSyllable;
		}
		// Clears the row's extra text; callers that need it set it again afterwards, as
		// buildWordLabel and the second-index branch of submitAnswer do.
		rowSolution = "";
		return lastSyllable;
	}

	/**
	 * Starts looping background music only when nothing is playing: the old player is released and
	 * a new one is created from the raw resource. bgmPlayer must not be null, which onCreate
	 * ensures before the first call.
	 */
	private void playBgm() {
		if (!bgmPlayer.isPlaying()) {
			bgmPlayer.release();
			bgmPlayer = MediaPlayer.create(this, R.raw.bgm_60_2);
			bgmPlayer.setLooping(true);
			bgmPlayer.start();
		}
	}

	/**
	 * Sets wordLevel, the highest grade the activity may answer with. missionCycle modulo 3 picks
	 * a band: initFlag 0 resets to the band's base of 3, 7 or 1, otherwise the level is added and
	 * capped. Example in band 1: wordLevel 3 at level 2 becomes 5, and at level 3 the next call
	 * gives 8.
	 */
	private void setWordLevel(int initFlag) {
		int missionMode = missionCycle % 3;
		switch (missionMode) {
			case 1:
				if (initFlag == 0) {
					wordLevel = 3;
				}else{
					wordLevel = level + wordLevel;
					if(wordLevel > 8) wordLevel = 8;
				}
				break;
			case 2:
				if (initFlag == 0) {
					wordLevel = 7;
				}else{
					wordLevel = level + wordLevel;
					if(wordLevel > 9) wordLevel = 9;
				}
				break;
			default:
				if (initFlag == 0) {
					wordLevel = 1;
				}else{
					wordLevel = level + 1;
					if(level > 7) wordLevel = 8;
				}
		}
	}

	/**
	 * Shows a short toast for an error code: 1 is used for already-played words, 2 for words found
	 * in no list and 3 for a wrong first syllable; codes outside 1 to 4 show nothing.
	 */
	private void showErrorToast(int errorCode, String word) {
		String message;
		switch (errorCode) {
			case 1:
				message = getString(R.string.relay_toast_duplicate);
				break;
			case 2:
				message = getString(R.string.relay_toast_wrong);
				// Code 2 stays silent when the word equals lastMission.
				if (lastMission.equals(word.trim())) return;
				break;
			case 3:
				message = getString(R.string.not_found);
				break;
			case 4:
				message = getString(R.string.relay_toast_no);
				break;
			default:
				return;
		}
		WordDataUtils.makeToast(message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * copySoundClip with kind 3 returns an image file path for the record or "-1"; "-1" or any
	 * failure while decoding hides the view.
	 */
	private void showWordImage(ImageView target, int recordIndex) {
		String imagePath = WordDataUtils.copySoundClip(recordIndex, 3);
		try {
			if (imagePath.equals("-1")) {
				target.setVisibility(View.INVISIBLE);
			} else {
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				target.setScaleType(ImageView.ScaleType.FIT_XY);
				target.setImageBitmap(null);
				target.setImageBitmap(bitmap);
			}
		}catch(Exception e){
			target.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Colours only the first occurrence of keyword in text; the text is set as spannable so that
	 * its spans can be edited in place.
	 */
	private static void highlightText(TextView textView, String text,
									  String keyword, int color) {
		textView.setText(text, TextView.BufferType.SPANNABLE);
		Spannable str = (Spannable) textView.getText();
		if (keyword == null)
			keyword = "";
		int i = text.indexOf(keyword);
		if (i > -1) {
			str.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Speaks a tapped row when TTS is on. If the row label starts with an ASCII letter and the
	 * device language setting is 0, the label is spoken at normal rate with mode 0; otherwise the
	 * word itself is spoken at 0.9 rate with mode 1.
	 */
	private void speakMission(String display, String solution, String commentText) {
		boolean isEnglishWord = false;
		String trimmedSolution = solution.trim();
		int sLen = trimmedSolution.length();
		if (sLen >= 1) {
			char firstChar = trimmedSolution.substring(0, 1).charAt(0);
			// The two ranges are a to z and A to Z.
			if ((firstChar < '{' && firstChar > '`') || (firstChar > '@' && firstChar < '[')) isEnglishWord = true;
		}

		int lang = GamePrefs.getDeviceLanguage();

		if (ttsEnabled) {
			if (isEnglishWord && lang == 0)
				TtsHelper.speak(trimmedSolution, 1.0f, 0);
			else
				TtsHelper.speak(display, 0.9f, 1);
		}
	}

	/**
	 * Finds the relay range for a first syllable by a linear search of wordKeys. The end is the
	 * next key's start plus one, e.g. starts 100 and 180 give {100, 181}. No match, or any
	 * exception while searching, gives {0,0}, which callers read as an empty range.
	 */
	private int[] findRange(String letter) {
		int[] temParr ={0,0};
		try {
			for(int i=0;i< wordKeys.length;i++){
				if(letter.compareTo(wordKeys[i])==0) {
					temParr[0] = startIndexes[i];
					temParr[1] = startIndexes[i + 1] + 1;
					return temParr;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return temParr;
	}

	// 50 points when the word fulfils the current mission, otherwise 5
	private int calcScore(int j, String word) {
		byte mission = lastMissionType;
		boolean missed;
		// Mission 0 asks for long words: it counts as missed when the word has fewer than 5
		// characters.
		if (mission == 0) {
			missed = word.length() + 3 < 8;
		} else {
			// Missions above 5 compare length plus 3, so 6 needs 3 characters and 7 needs 4; lower
			// missions compare with the record's type from missiontype.idx. Example: a 4-character
			// word under mission 7 scores 50.
			int actual = mission > 5 ? word.length() + 3 : readMissionType(j);
			missed = actual != mission;
		}
		return missed ? 5 : 50;
	}

	/**
	 * Opens a chain with the activity's word: a random unused record from wordIds is marked used,
	 * counted as a turn and given a mission, then added as an activity row (type 0) whose final
	 * syllable the player must continue.
	 */
	private void startNewWord()
	{
		currentWordIndex = pickRandomWordId();
		currentWord = WordDataUtils.readRelayLine(currentWordIndex, 1);
		accessFlags(1,currentWordIndex);
		checkGradeUp(currentWordIndex, 0);
		pickMission();

		try {
			if (currentWord.length() > 1) {

				// buildWordLabel runs before the row is built because it also fills rowSolution
				// and raises wordCount, which becomes the row id.
				rowSentence = buildWordLabel(currentWordIndex);
				answerId = currentWordIndex;
				relayItems.add(new RelayItem(0, wordCount, "  " + currentWord + "  ",
						" " + rowSentence + " ", rowSolution,
						this.getSpeedIcon(), true, answerId));
				lastSyllable = setLastSyllable(currentWord, 0);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputEdit.setHint(hintText);
		maybeShowMission(1);
	}

	/**
	 * Works like findRange but over the second index: it matches wordValues and bounds the range
	 * by endIndexes[i] and endIndexes[i+1] plus one.
	 */
	private int[] findRangeInRows(String syllable) {

		int[] temParr ={0,0};
		try {

			for(int i=0;i< wordValues.length;i++){
				if(syllable.compareTo(wordValues[i])==0) {
					temParr[0] = endIndexes[i];
					temParr[1] = endIndexes[i + 1] + 1;
					return temParr;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return temParr;
	}

	/**
	 * Puts a message into the input hint. Flag 1 prefixes the first mission comment and an
	 * ampersand when a length bonus was earned, flag 3 also toasts game over, and flag 4 replaces
	 * the message with the seventh mission comment.
	 */
	private void showHint(String hintMessage, int flagType) {
		switch(flagType){
			case 1:
				if(hasBonus) hintMessage = missionComments[0] + "&" + hintMessage;
				break;
			case 3:
				WordDataUtils.makeToast(getString(R.string.gameover), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				hintMessage = missionComments[6];
				break;
			default:
				break;
		}
		inputEdit.setHint(hintMessage);
	}

	/**
	 * Shows how many counted turns remain before a level up, e.g. a combo of 3 shows 7.
	 */
	private void updateRemaining(int nowCombo) {
		int remaining = comboLimit - nowCombo;
		inputCountView.setText(String.valueOf(remaining));
	}

	// reads the word category, fills the category labels and returns whether the category is enabled
	private boolean loadWordType(int j, int mode){
		String filePath = AppContextHolder.getContext().getFilesDir().getPath();
		boolean isGradingWord = true;

		String f;
		// Mode 1 reads the relay index's category file and any other mode reads the second index's
		// file; record j is the byte at offset j - 1.
		if (mode == 1) {
			f = filePath + "/Zalrotro/korData/wordtype.dat";
		} else {
			f = filePath + "/Zalrotro/korData/koreantype.dat";
		}

		RandomAccessFile raf ;
		String stringTemp;
		byte[] data = new byte[1];
		try {
			raf = new RandomAccessFile(f,"r");
			raf.seek(j-1);
			raf.read(data, 0, 1);
			stringTemp = new String(data, "KSC5601");
			String ss = stringTemp;
			ss = ss.trim();
			// Letters N, S and M map to codes 10, 11 and 12 and any other byte is read as a digit;
			// an unreadable byte or file falls to code 0, which is allowed.
			if(ss.equals("N")) {
				wordTypeCode = 10;
			}else if(ss.equals("S")) {
				wordTypeCode = 11;
			}else if(ss.equals("M")) {
				wordTypeCode = 12;
			}else{
				wordTypeCode = Integer.valueOf(stringTemp);
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			wordTypeCode = 0;
		}

		switch(wordTypeCode){
		case 0:
			currentHint = "";
			hintWord = "Undecided Word";
			hintDetail = "\u672a\u5b9a\u8a5e";
			break;
		case 3:
			isGradingWord = unlockedType3;
			currentHint =  Constants_Lot.catnamekor[1] + " : " ;
			hintWord =  Constants_Lot.catnameeng[1];
			hintDetail = Constants_Lot.catnamejap[1];
			break;
		case 4:
			isGradingWord = unlockedType4;
			currentHint = Constants_Lot.catnamekor[2] + " : ";
			hintWord =  Constants_Lot.catnameeng[2];
			hintDetail = Constants_Lot.catnamejap[2];
			break;
		case 5:
			currentHint = Constants_Lot.catnamekor[3] + " : ";
			hintWord =  Constants_Lot.catnameeng[3];
			hintDetail = Constants_Lot.catnamejap[3];
			break;
		case 6:
			// Category 6 in mode 1 returns its unlock flag at once and leaves the labels from the
			// previous word in place.
			if (mode == 1) return unlockedType6;
			currentHint =  Constants_Lot.catnamekor[4] + " : ";
			hintWord =  Constants_Lot.catnameeng[4];
			hintDetail = Constants_Lot.catnamejap[4];
			break;
		case 9:
			isGradingWord = unlockedTypeGroupA;
			currentHint = Constants_Lot.catnamekor[6] + " : ";
			hintWord =  Constants_Lot.catnameeng[6];
			hintDetail = Constants_Lot.catnamejap[6];
			break;
		case 10:
			isGradingWord = unlockedTypeGroupA;
			currentHint = Constants_Lot.catnamekor[7] + " : ";
			hintWord =  Constants_Lot.catnameeng[7];
			hintDetail = Constants_Lot.catnamejap[7];
			break;
		case 11:
			isGradingWord = unlockedTypeGroupB;
			currentHint = Constants_Lot.catnamekor[5] + " : ";
			hintWord =  Constants_Lot.catnameeng[5];
			hintDetail = Constants_Lot.catnamejap[5];
			// Marks the word for the bonus image: the second-index branch of submitAnswer turns
			// this into row key 100000, and getView clears the flag when it draws that row.
			grantBonus = true;
			break;
		case 12:
			isGradingWord = unlockedTypeGroupB;
			currentHint = Constants_Lot.catnamekor[9] + " : ";
			hintWord =  Constants_Lot.catnameeng[9];
			hintDetail = Constants_Lot.catnamejap[9];
			break;
		default:
			currentHint = "";
			hintWord =  Constants_Lot.catnameeng[0];
			hintDetail = Constants_Lot.catnamejap[0];
			break;
		}
		return isGradingWord;
	}

	// mode 0/1: check/mark relay word, 2: reset all, 3/4: check/mark own word, 5/6: check/mark dictionary word
	private byte accessFlags(int mode, int m) {
		// Negative record numbers are clamped to 0; an index outside an array raises an exception
		// that is caught and returns 0, which callers read as already used.
		if(m < 0) m = 0;
		switch(mode) {
			case 0:	try {
				if (wordFlags[m] == 8) return 0;
				return 1;
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			case 1: try {
				wordFlags[m] = 8;
				return 1;
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			// Clears relay marks 0 to 94999 and all own-word marks; the second-index list is
			// emptied separately by resetting usedCount.
			case 2: try {
				for (int l=0;l<95000;l++) {
					wordFlags[l] = 0;
				}
				for(int i = 0; i<1001;i++) {
					usedFlags[i] = 0;
				}
				return 1;
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			case 3: try {
				if(usedFlags[m]== 8) return 0;
				return 1;
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			case 4: try {
				usedFlags[m] = 8;
				return 1;
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			case 5: try {
				// Checks slots 0 through usedCount of usedIds for the record.
				for(int i = 0; i < usedCount + 1; i++) {
					if(usedIds[i] == m) {
						return 0;
					}
				}
				return 1;
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			case 6: try {
				// usedCount is advanced before storing, so the first record after a reset goes to
				// slot 1; past the last of the 210 slots the write fails and returns 0.
				usedCount++;
				usedIds[usedCount] = m;
				return 1;
			} catch(Exception e) {
				e.printStackTrace();
				return 0;
			}
			default:
				return 0;
		}
	}

	/**
	 * Adds the word-length bonus to a base score without touching the streak. Playing a length
	 * whose slot is already marked resets all slots to just that one. Once slots 0 to 2 (lengths
	 * 2, 3 and 4) are all marked, 100 is added, or 500 if length 5 is marked too, and the first
	 * ten slots clear.
	 */
	private int applyComboBonus(int returnScore, String userInputStr) {
		int filled = 0;
		hasBonus = false;
		// submitAnswer rejects input shorter than two characters, so the slot is never negative;
		// lengths of 15 and more share slot 13.
		int lengthSlot = userInputStr.length()-2;
		if (lengthSlot > 13) lengthSlot = 13;
		if (recentHits[lengthSlot] == 1) {
			for (int q=0;q<15;q++) {
				recentHits[q]=0;
			}
			recentHits[lengthSlot] = 1;
		} else {
			recentHits[lengthSlot] = 1;
			filled = 0;
			for (int w=0; w<3; w++) {
				filled = filled + recentHits[w];
			}
			// Example: words of 4, 2 and 3 characters in a row mark slots 2, 0 and 1, so the third
			// word earns 100.
			if (filled > 2) {
				hasBonus = true;
				if (recentHits[3] == 1) {
					returnScore = returnScore + 500;
				}else {
					returnScore = returnScore + 100;
				}
				if (streakCount < 1 && returnScore < 500) {
					inputEdit.setHint(missionComments[0]);
				}
				for (int w1=0; w1<10;w1++) {
					recentHits[w1]=0;
				}
			}
		}
		// A total above 500 shows the streak message with flag 4; otherwise an active streak shows
		// it with flag 1, and a length bonus then adds 500 more.
		if (returnScore > 500) {
			showHint(missionComments[streakCount], 4);
		}else{
			if (streakCount > 0) {
				showHint(missionComments[streakCount], 1);
				if (hasBonus) {
					returnScore = returnScore + 500;
				}
			}
		}
		return returnScore;
	}

	/**
	 * Looks the word up in the second index within the range for lastSyllable, scanning when the
	 * range holds fewer than 50 records and binary searching otherwise. submitAnswer reads a
	 * result of 0 or more as found; -2 means the word does not start with a valid syllable.
	 */
	private int lookupWordCode(String token) {
		int i;
		if(isValidStart(token)) {
			int [] temParr ={0,0};
			int counterStart=0;
			int counterStop =0;
			int counter=0;
			temParr = findRangeInRows(lastSyllable);
			counterStart = temParr[0];
			counterStop = temParr[1];
			counter = counterStop - counterStart;

			if(counter<50) {
				i = WordDataUtils.scanRelay2Forward(token,counterStart, counterStop);
			}else{
				i = WordDataUtils.binarySearchRelay2(token,counterStart, counterStop);
			}
		} else {
			i = -2;
		}
		return i;
	}

	/**
	 * Called when the activity cannot reply. With no counted turns it reports success; otherwise,
	 * below level 11, the level rises, wordLevel widens and combo and streak reset. Returning
	 * false means the top level was reached and the game ends as won.
	 */
	private boolean tryRecoverLevel() {
		if (comboCount < 1) return true;
		if (level < 11) {
			missionPending = false;
			level++;
			setWordLevel(1);
			showHint(getString(R.string.nonknow), 0);
			pickMission();
			streakCount = 0;
			comboCount = 0;
			updateRemaining(comboCount);
			return true;
		}
		return false;
	}

	/**
	 * Reads the record's category byte from the relay category file and returns the matching
	 * unlock switch; categories without a switch, and unreadable bytes (code 0), are allowed.
	 */
	private boolean isWordTypeUnlocked(int j){
		boolean returnValue=true;
		// With every category unlocked, the file read is skipped.
		if(unlockedType4 && unlockedType3 && unlockedTypeGroupA && unlockedTypeGroupB && unlockedType6) return returnValue;

		String filePath = AppContextHolder.getContext().getFilesDir().getPath();
		String f = filePath + "/Zalrotro/korData/wordtype.dat";

		RandomAccessFile raf ;
		int intTemp=0;
		byte[] data = new byte[1];
		try {
			raf = new RandomAccessFile(f,"r");
			raf.seek(j-1);
			raf.read(data, 0, 1);
			String ss = new String(data,"KSC5601");
			intTemp = ss.equals("N") ? 10 : ss.equals("S") ? 11 : ss.equals("M") ? 12 : Integer.valueOf(ss);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			intTemp = 0;
		}

		switch(intTemp){
			case 3:	returnValue = unlockedType3;
				break;
			case 4:	returnValue = unlockedType4;
				break;
			case 6:	returnValue = unlockedType6;
				break;
			case 9:
			case 10:  returnValue = unlockedTypeGroupA;
				break;
			case 11:
			case 12:  returnValue = unlockedTypeGroupB;
				break;
			default:
				break;
		}
		return returnValue;
	}

	/**
	 * Returns the digit stored for record j in missiontype.idx, or 0 when it is missing or not a
	 * digit; calcScore compares it with the lower mission codes.
	 */
	private int readMissionType(int j){
		String filePath = AppContextHolder.getContext().getFilesDir().getPath();

		String f = filePath + "/Zalrotro/korData/missiontype.idx";

		RandomAccessFile raf ;
		int intTemp=0;
		byte[] data = new byte[1];
		try {
			raf = new RandomAccessFile(f,"r");
			raf.seek(j-1);
			raf.read(data, 0, 1);
			String ss = new String(data,"KSC5601");
			intTemp = Integer.valueOf(ss);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			intTemp = 0;
		}
		return intTemp;
	}

	/**
	 * Scores a word that passed the checks. A mission hit raises the streak, capped at 5, and
	 * multiplies 50 by it; a miss scores 5 and ends the streak. Example: the third hit in a row
	 * gives 150. The length bonus then follows as in applyComboBonus.
	 */
	private int applyScore(int wordIndex, String userInputStr) {

		int returnScore = 0;
		int filled = 0;
		returnScore = calcScore(wordIndex, userInputStr);

		if (returnScore > 5) {
			streakCount++;
			if(streakCount > 5) streakCount = 5;
			returnScore = returnScore * streakCount ;
		} else {
		    streakCount = 0;
		}
		hasBonus = false;
		int lengthSlot = userInputStr.length()-2;
		if (lengthSlot > 13) lengthSlot = 13;
		if (recentHits[lengthSlot] == 1) {
			for (int q=0;q<15;q++) {
				recentHits[q]=0;
			}
			recentHits[lengthSlot] = 1;
		} else {
			recentHits[lengthSlot] = 1;
			filled = 0;
			for (int w=0; w<3; w++) {
				filled = filled + recentHits[w];
			}
			if (filled > 2) {
				hasBonus = true;
				if (recentHits[3] == 1) {
					returnScore = returnScore + 500;
				}else {
					returnScore = returnScore + 100;
				}
				if (streakCount < 1 && returnScore < 500) {
					inputEdit.setHint(missionComments[0]);
				}
				for (int w1=0; w1<10;w1++) {
					recentHits[w1]=0;
				}
			}
		}
		if (returnScore > 500) {
			showHint(missionComments[streakCount], 4);
		}else{
			if (streakCount > 0) {
				showHint(missionComments[streakCount], 1);
				if (hasBonus) {
					returnScore = returnScore + 500;
				}
			}
		}
		return returnScore;
	}

	/**
	 * Returns the record's first syllable when its grade is at most wlevel, else an empty string;
	 * callers accept a record only on a non-empty result. W counts as grade 10, and an unreadable
	 * grade counts as 0.
	 */
	private String readGrade(int j, int wlevel){
		String filePath = AppContextHolder.getContext().getFilesDir().getPath();
		int intTemp=0;
		String s = "";
		String f = filePath + "/Zalrotro/korData/grade.dat";
		String stringTemp = "";

		RandomAccessFile raf ;
		byte[] data = new byte[1];
		try {
			raf = new RandomAccessFile(f,"r");
			raf.seek(j - 1);
			raf.read(data, 0, 1);
			stringTemp = new String(data,"KSC5601");
			if(stringTemp.trim().equals("W")) {
				intTemp = 10;
			}else{
				intTemp = Integer.valueOf(stringTemp);
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			intTemp = 0;
		}

		if(intTemp <= wlevel) s = WordDataUtils.readFirstDat(j);
		return s;
	}

	/**
	 * Starts a fresh chain after the activity could not reply: it works like startNewWord but also
	 * resets streak and combo, picks no mission itself and refreshes the list.
	 */
	private void nextRound() {
		streakCount = 0;

		currentWordIndex = pickRandomWordId();
		currentWord = WordDataUtils.readRelayLine(currentWordIndex, 1);
		accessFlags(1,currentWordIndex);
		checkGradeUp(currentWordIndex, 0);

		try {
			if ((currentWord.length()) > 1) {

				rowSentence = buildWordLabel(currentWordIndex);
				answerId = currentWordIndex;
				relayItems.add(new RelayItem(0, wordCount, "  " + currentWord
						+ "  ", " " + rowSentence + " ", rowSolution,
						this.getSpeedIcon(), true, answerId));

				lastSyllable = setLastSyllable(currentWord, 0);
				relayAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset after checkGradeUp, so the new chain starts its level count from zero.
		comboCount = 0;
		inputEdit.setHint(hintText);
		maybeShowMission(1);
	}


	/**
	 * Adds 123 points per character beyond the first when the word contains the surprise
	 * character, e.g. 369 for a four-character word. It runs before createScoreTimer, so the bonus
	 * is part of the counted score.
	 */
	private void checkSurprise(String userInputString) {

		String surprise = surpriseWord;
		int length = userInputString.length();
		if (length > 1) {
			if (userInputString.contains(surprise)) {
				pendingScore = pendingScore + ((length-1)*123);
				String errorMessage = getString(R.string.surprisemission);
				WordDataUtils.makeToast(errorMessage,Toast.LENGTH_SHORT).show();
			}
		}
		return;
	}

	/**
	 * Fills rowSolution from the record's texts for the game mode, raises wordCount and returns
	 * the row label.
	 */
	private String buildWordLabel(int j) {
		String displayText = "";
		String[] strData = { "", "" };
		strData = WordDataUtils.readWordTexts(j, gameMode, currentWord);
		displayText = strData[0];
		rowSolution = strData[1];
		wordCount++;
		return displayText;
	}

	/**
	 * Plays the win animation on the level image; the game ends when the animation ends, so the
	 * ranking screen opens after it.
	 */
	private void playWinAnimation() {
		Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(),R.anim.sizelong_ani);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				String errorMessage = getString(R.string.youwin);
				showHint(errorMessage,2);
				levelImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				levelImage.setVisibility(View.GONE);
				endGame();
			}

		});
		levelImage.startAnimation(animation);
	}

	/**
	 * Handles one typed word: checks its first syllable, finds it in the relay index, the second
	 * index or the player's own words, rejects repeats and locked categories, then scores it, adds
	 * a player row and starts the timer that lets the activity reply.
	 */
	private void submitAnswer(String userInput) {
		hintSolved = false;
		userInput = userInput.trim();
		selectedRow = -1;
		// Clearing missionActive lets the next pickMission change the mission.
		missionActive = false;
		levelUpFlag = false;
		if (surpriseVisible) {
			missionLayout.setVisibility(View.INVISIBLE);
			if (surpriseAnimation.isRunning()) {
				surpriseAnimation.stop();
			}
		}
		// This runs before the other checks; after the points are stored, the key is handled like
		// any other input.
		if (userInput.equals(unlockKey)) {
			AppPrefs.setRelayPoint(bonusAmount);
			SecurityFileManager.saveLevel(bonusAmount);
		}

		// Too-short input returns without clearing the field.
		if (userInput.length() < 2) return;

		userInput = userInput.replaceAll(" ", "");

		String head = userInput.substring (0,1);
		// The first character must match lastSyllable or altSyllable; otherwise a toast shows and
		// the field clears.
		if (!lastSyllable.equals(head)) {
			if(!altSyllable.equals(head)) {
				showErrorToast(3, userInput);
				inputEdit.setText("");
				return;
			}
		}

		String userInputStr = userInput;
		int idx = 0;
		boolean inRange = false;

		// First lookup, in the relay index range of the first syllable, scanning under 50 records
		// and binary searching otherwise; a result of 0 or more counts as found.
		if (isValidStart(userInputStr)) {
			int[] temParr ={0,0};
			temParr = findRange(head);
			int counterStart = temParr[0];
			int counterStop = temParr[1];
			int counter = counterStop - counterStart;

			if(counter<50) {
				idx = WordDataUtils.scanRelay1Forward(userInputStr,counterStart, counterStop);
			}else{
				idx = WordDataUtils.binarySearchRelay1(userInputStr,counterStart, counterStop);
			}
			inRange = idx >= 0;
		}

		int newRow = 0;
		// If it is not found there, the second index is tried; a hit is flagged as -2 with its
		// record kept in newRow, and a miss leaves idx at 0.
		if (!inRange) {
			newRow = lookupWordCode(userInputStr);
			if (newRow >= 0) {
				idx = -2;
			} else {
				idx = 0;
				newRow = 0;
			}
		}

		// From here on, isValidStart keeps lastSyllable, and Back asks before leaving.
		inputStage = 1;
		int myWordIndex = 0;
		// idx 0, from a miss or a relay result of 0, sends the word to the own-word list; a hit
		// there becomes -1.
		if (idx == 0) {
			myWordIndex = indexOfWord(userInputStr);
			if (myWordIndex >= 0) idx = -1;
		}

		// -2 means second index, -1 own word, 0 unknown word, and any other value is the relay
		// record number.
		switch(idx) {
			case -2:
				if(accessFlags(5,newRow)==1) {
					// Second-index words use the second category file; a locked category shows its
					// name and ends the turn.
					if(!loadWordType(newRow, 2)) {
						WordDataUtils.makeToast(wordTypeNames[wordTypeCode], Toast.LENGTH_SHORT).show();
						break;
					}
					inputEdit.setHint("Waiting...");
					currentWord = userInputStr;
					lastSyllable = setLastSyllable(currentWord, 0);
					accessFlags(6,newRow);

					// Under missions other than 0, 6 and 7, a second-index word gets 5 plus any
					// length bonus plus 5 and leaves the streak alone; missions 0, 6 and 7 are
					// judged by length alone, so applyScore can score them.
					if (lastMissionType != 0 && lastMissionType != 6 && lastMissionType != 7) {
					    pendingScore = applyComboBonus(5, currentWord) + 5;
				    }else{
					    pendingScore = applyScore(idx, currentWord);
				    }
					if(surpriseVisible) checkSurprise(currentWord);
					// The score count pauses the time limit and restarts it when done.
					createScoreTimer();
					scoreTickTimer.start();
					wordCount++;
					// A positive link gives a record whose fields 5 and 6 supply the labels;
					// otherwise the word is appended to the category label.
					int recordIndex = WordDataUtils.readUseIndex(newRow, 1);

					if(recordIndex>0) {
						hintWord = WordDataUtils.readWordData(recordIndex, 5);
						hintDetail = WordDataUtils.readWordData(recordIndex, 5);
						currentHint = WordDataUtils.readWordData(recordIndex, 6);
						rowSolution = currentHint;
					}else{
						currentHint = currentHint + currentWord;
					}

					// the game mode decides which description is shown in brackets
					switch(gameMode) {
						case 0:
						case 6:
							rowSentence = "("+hintWord+")";
							break;
						case 1:
						case 7:
						case 8:
						case 9:
							rowSentence = "("+hintDetail+")";
							break;
						case 2:
						case 3:
						case 4:
						case 5:
							rowSentence = "("+currentHint+")";
							if(recordIndex>0) rowSolution = "";
							break;
						default:
							rowSentence = "("+currentWord+")";
							if(recordIndex>0) rowSolution = "";
							break;

					}
					// 100000 is the row key that getView turns into the fixed bonus image.
					if(grantBonus) {
						answerId = 100000;
					}
					else {
						answerId = 0;
					}
					relayItems.add(new RelayItem(1, wordCount, "  " + currentWord
							+ "  ", " " + rowSentence + " ", rowSolution,
							this.getSpeedIcon(), true, answerId));

					checkGradeUp(idx, 1);
					currentWord = "";
					rowSentence = "";
					rowSolution = "";
					relayAdapter.notifyDataSetChanged();

					// The activity replies when this timer ends; higher scores give a longer
					// pause.
					createNextTimer();
					if(nextWordTimer != null) nextWordTimer.start();
				}else{
					showErrorToast(1,"");
				}
				break;
			// Own words: a repeat is rejected; otherwise the word scores a flat 5 with a fixed
			// label and no streak change.
			case -1: if(accessFlags(3,myWordIndex)==1) {
				inputEdit.setHint("Waiting...");
				currentWord = userInputStr;
				lastSyllable = setLastSyllable(currentWord, 0);

				accessFlags(4,myWordIndex);

				pendingScore = 5;
				createScoreTimer();
				scoreTickTimer.start();
				wordCount++;
				rowSentence = "\u2661\u2661\u2661";
				answerId = 0;
				relayItems.add(new RelayItem(1, wordCount, "  " + currentWord
						+ "  ", " " + rowSentence + " ", rowSolution,
						this.getSpeedIcon(), true, answerId));
				checkGradeUp(idx, 0);
				currentWord = "";
				rowSentence = "";
				rowSolution = "";
				relayAdapter.notifyDataSetChanged();

				createNextTimer();
				if(nextWordTimer != null) nextWordTimer.start();

			}else{
				showErrorToast(1, "");
			}
			break;
			case 0:
				showErrorToast(2, userInputStr);
				break;
			// Relay words are rejected when already used or in a locked category; otherwise they
			// are marked used, scored with streak and length bonus, labelled from the record and
			// counted in the bookmark file.
			default: if(accessFlags(0, idx)==1) {
				if(!loadWordType(idx, 1)) {
					WordDataUtils.makeToast(wordTypeNames[wordTypeCode], Toast.LENGTH_SHORT).show();
					break;
				}
				inputEdit.setHint("Waiting...");
				currentWord = userInputStr;
				lastSyllable = setLastSyllable(currentWord, 0);
				accessFlags(1,idx);
				pendingScore = applyScore(idx, currentWord);

				if(surpriseVisible) checkSurprise(currentWord);
				createScoreTimer();
				scoreTickTimer.start();
				rowSentence = buildWordLabel(idx);
				updateBookmark(idx);
				answerId = idx;
				relayItems.add(new RelayItem(1, wordCount, "  " + currentWord
						+ "  ", " " + rowSentence + " ", rowSolution,
						this.getSpeedIcon(), true, answerId));
				checkGradeUp(idx, 0);
				currentWord = "";
				rowSentence = "";
				rowSolution = "";
				relayAdapter.notifyDataSetChanged();
				createNextTimer();
				if(nextWordTimer != null) nextWordTimer.start();

			}else{
				showErrorToast(1, "");
			}
			break;
		}

		// Every path past the syllable check ends here, including the repeat and locked-category
		// cases.
		inputEdit.setText("");

	}

	/**
	 * Returns the mapped alternate for a syllable from the parallel key and value arrays, or an
	 * empty string when it has none.
	 */
	private String convertSyllable(String syllable) {
		String strTemp = "0";
		for (int i=0;i<syllableKeys.length;i++) {
			if (syllable.equals(syllableKeys[i])) {
				strTemp = syllableValues[i];
				return strTemp;
			}
		}
		return "";
	}

	/**
	 * Creates, without starting, the timer after which the activity replies. It lasts 50 ms per
	 * pending point when the score is above 5, e.g. 150 points wait 7.5 s, and 1 s otherwise. Any
	 * earlier reply timer is cancelled first, so only one stays pending.
	 */
	private void createNextTimer() {
		timerDuration = pendingScore > 5 ? pendingScore * 50 : 1000;
		if(nextWordTimer != null) nextWordTimer.cancel();
		nextWordTimer = new CountDownTimer(timerDuration, 500) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				// If the activity finds no word, tryRecoverLevel decides: true awards 50 points
				// and starts a new chain through the combo timer; false sets timeoutFlag, and the
				// game ends with the win animation.
				if (!tryAutoAnswer()) {
					if (!tryRecoverLevel()) {
						timeoutFlag = true;
					}else{
						createComboTimer();
						progressTimer.start();
					}
				}else{
					inputEdit.setHint(hintText);
				}
				if ( timeoutFlag) {
					WordDataUtils.makeToast(
							getString(R.string.passlast), Toast.LENGTH_LONG).show();
					playWinAnimation();
				}
			}
		};
	}

	/**
	 * With j equal to 1, a banner is shown in about two of five calls when none is visible and
	 * comboCount is above 2; pick 1 gives the surprise-character mission and pick 2 the
	 * word-length mission. Otherwise the banner is hidden and its animation stopped.
	 */
	private void maybeShowMission(int j) {
		boolean shouldShow;
		// After a level up, the remaining-turn display is reset to the full count.
		if (levelUpFlag) {
			comboCount = 0;
			updateRemaining(comboCount);
		}
		if (j == 1) {
			Random rnd = new Random();
			int pick;
			try {
				pick = rnd.nextInt(5);
			}catch(Exception e){
				e.printStackTrace();
				pick = 5;
			}
			if (!surpriseVisible && comboCount > 2 && (pick == 1 || pick == 2)) {
				shouldShow = true;
			}else{
				shouldShow = false;
			}
			if (shouldShow) {
				showMission(pick);
			}else{
				missionLayout.setVisibility(View.INVISIBLE);
				try {
					if (surpriseAnimation.isRunning()) {
						surpriseAnimation.stop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				surpriseVisible = false;
			}
		}
	}

	/**
	 * Builds the timer that counts the displayed score up by one per tick: 50 ms ticks for scores
	 * above 5 and 200 ms otherwise, over (points + 1) ticks. Example: 150 points run for 7550 ms.
	 * The time limit is cancelled here and recreated from the seconds left when counting ends.
	 */
	private void createScoreTimer() {

		tickCount = 0;
		timerDuration = pendingScore > 5 ? 50 : 200;
		if(timeLimitTimer != null) {
			timeLimitTimer.cancel();
			timeLimitTimer = null;
		}
		// The progress circle shows only for scores above 10.
		if(pendingScore > 10) {
			scoreProgress.setVisibility(View.VISIBLE);
			scoreTickView.setVisibility(View.VISIBLE);
		}
		scoreAtStart = totalScore;
		scoreDuration = (pendingScore + 1) * timerDuration;
		// Captured so that a later change to pendingScore does not change what this timer adds.
		final int points = pendingScore;
		scoreTickTimer = new CountDownTimer(scoreDuration,timerDuration) {
			@Override
			public void onTick(long millisUntilFinished) {
				tickCount = tickCount + 1;
				scoreTickView.setText(String.valueOf(tickCount).trim());
				scoreAtStart = scoreAtStart + 1;
				scoreView.setText(String.valueOf(scoreAtStart).trim());
			}
			@Override
			public void onFinish() {
				// onDestroy cancels only the newest score timer; one that the next word replaced
				// ends here after the game is closed, and must not restart the time limit.
				if (isDestroyed()) return;
				totalScore = totalScore + points;
				scoreView.setText(String.valueOf(totalScore).trim());
				scoreProgress.setVisibility(View.GONE);
				scoreTickView.setVisibility(View.GONE);
				if (comboCount == 0) missionView.startAnimation(sentenceAnim);

				// The colour change happens once per game, the first time the count passes the
				// stored best.
				if (!maxScoreReached && scoreAtStart > bestScore) {
					scoreView.setTextColor(textColors[6]);
					maxScoreReached = true;
				}
				if(timeLimitTimer != null) {
					timeLimitTimer.cancel();
					timeLimitTimer = null;
				}
				timerMilliseconds = (timeLimitSeconds - elapsedSeconds) * 1000;
				createTimer();
				if(timeLimitTimer != null) {
					timeLimitTimer.start();
				}
			}};
	}

	/**
	 * Shows a mission banner. Type 1 advances through the 20 shuffled surprise characters and puts
	 * the chosen one into the text. Any other type needs a word of at least two characters that
	 * the activity could still play, shows that word's length, and stays pending until a level up
	 * or a type 1 mission clears it.
	 */
	private void showMission(int missionType) {
		String keyword;
		String line;
		if (missionType == 1) {
			missionPending = false;
			surpriseIndex = surpriseIndex + 1;
			surpriseIndex = surpriseIndex % 20;

			surpriseWord = missionChars[surpriseIndex];
			keyword = "[ " + surpriseWord + " ]";
			// The xxx placeholder in the mission text is replaced by the bracketed character.
			line = (" " + getString(R.string.mission1) + " ").replaceAll("xxx", keyword);
		}else {
			if (missionPending) return;
			String answer = findNextAnswer();
			try {
				int length = answer.trim().length();
				if (length < 2) return;
			} catch (Exception e) {
				e.printStackTrace();
			}

			surpriseWord = answer.trim();
			keyword = "[" + String.valueOf(surpriseWord.length())
					+ getString(R.string.mission3) + "]  ";
			line = " " + getString(R.string.mission2) + " " + keyword;
			missionPending = true;
		}
		WordDataUtils.playSoundClip(6, status_sound_on, 1.0f);
		missionLayout.setVisibility(View.VISIBLE);

		surpriseMissionView.setText(line);
		int highlightColor = 0xff800080;
		highlightText(surpriseMissionView, line, keyword, highlightColor);
		Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.translate_left_slow);
		missionLayout.startAnimation(animation);
		surpriseVisible = true;
		if (surpriseAnimation != null) {
			surpriseAnimation.start();
		}
	    return;

	}

	/**
	 * Reports whether the word starts with lastSyllable or altSyllable. Before the player's first
	 * answer of a game, inputStage is 0 and lastSyllable is overwritten with the word's own first
	 * character, so the check passes.
	 */
	private boolean isValidStart(String word) {
		if (inputStage == 0) {
			lastSyllable = word.substring(0, 1);
		}

		if ( lastSyllable.equals(word.substring(0,1)) || altSyllable.equals(word.substring(0,1))) {
			return true;
		} else{
			return false;
		}
	}

	/**
	 * Counts plays of a relay record in bookmark.idx, one byte per record at offset wordIndex (at
	 * least 1). A first play (a stored 0) also raises bookmarkCount, which is saved in settings.
	 * Returns the count before this play.
	 */
	private byte updateBookmark(int wordIndex) {
		String filePath = AppContextHolder.getContext().getFilesDir().getPath();
		String f = filePath + "/Zalrotro/wordDir/bookmark.idx";
		RandomAccessFile raf;
		byte returnValue = 0;
		byte[] data = new byte[1];
		if (wordIndex<1) wordIndex = 1;
		try {
			raf = new RandomAccessFile(f, "rw");
			raf.seek(wordIndex);
			raf.read(data, 0, 1);
			returnValue = data[0];
			// Stored counts are capped at 100 before one is added, so the written byte never
			// exceeds 101.
			if(returnValue > 100) returnValue = 100;
			if(returnValue < 1) {
				bookmarkCount++;
				GamePrefs.setRelayMode(bookmarkCount);
			}
			raf.seek(wordIndex);
			raf.write(returnValue + 1);
			raf.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Linear search of the loaded own words; returns the index, or -1, also when an entry cannot
	 * be compared.
	 */
	private int indexOfWord(String word) {
		try {
			for(int i = 0; i < myWordCount; i++) {
				if (word.compareTo(myWords[i]) == 0) {
					return i;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Builds the 1.5 s timer shown when the activity gives up a turn: about fifty 30 ms ticks
	 * count the score up, then 50 points are added and nextRound starts a new chain.
	 */
	private void createComboTimer() {
		pendingScore = 50;
		tickCount = 0;
		progressTimer = new CountDownTimer(1500, 30) {
			@Override
			public void onTick(long millisUntilFinished) {
				scoreProgress.setVisibility(View.VISIBLE);
				scoreTickView.setVisibility(View.VISIBLE);
				tickCount = tickCount + 1;
				scoreTickView.setText(String.valueOf(tickCount).trim());
				scoreAtStart = scoreAtStart + 1;
				scoreView.setText(String.valueOf(scoreAtStart).trim());
			}
			@Override
			public void onFinish() {
				totalScore = totalScore + pendingScore;
				scoreView.setText(String.valueOf(totalScore).trim());
				nextRound();
				scoreProgress.setVisibility(View.GONE);
				scoreTickView.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Opens the hint panel. While a word-length mission is pending it reveals that mission's word,
	 * otherwise the word findNextAnswer finds. Only the first reveal in a turn costs a hint item,
	 * and the new count is saved at once. Returns the text shown.
	 */
	private String showHintResult() {
		String displayText = "0";
		int length =0;
		boolean hasResult = false;

		if (surpriseVisible && missionPending) {
			displayText = surpriseWord;
		}else{
			displayText = findNextAnswer();
		}
		try {
			length = displayText.length();
			if(displayText != "0" && length > 1) {
				hasResult = true;
			}else{
				hasResult = false;
			}
		}catch (Exception e) {
			e.printStackTrace();
			hasResult = false;
		}
		if (hasResult != true) {
			hintSolved = false;
			passButton.setText(getString(R.string.hintpass));
			displayText = "Cannot find word !";
		}else {
			if (!hintSolved) hintCount=hintCount-1;
			AppPrefs.setRelayPoint(hintCount);
			SecurityFileManager.saveLevel(hintCount);
			hintSolved = true;
			passButton.setText(getString(R.string.hintok));
		}

		Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.slide_in_down);
		hintLayout.startAnimation(anim);
		missionLayout.setVisibility(View.INVISIBLE);
		titleLayout.setVisibility(View.INVISIBLE);
		scoreView.setVisibility(View.INVISIBLE);
		missionView.setVisibility(View.INVISIBLE);
		nonPassButton.setVisibility(View.INVISIBLE);

		hintLayout.setVisibility(View.VISIBLE);
		ImageView hintimage = (ImageView)this.findViewById(R.id.hintimage);
		hintimage.setVisibility(View.VISIBLE);
		TextView hint_item_num = (TextView)this.findViewById(R.id.iv_hint_num);
		TextView hint_item_msg = (TextView)this.findViewById(R.id.tv_hint_msg);
		hint_item_num.setText(String.valueOf(hintCount));
		hintCountView.setText(String.valueOf(hintCount));
		hint_item_msg.setText(displayText);
		return displayText;
	}
	/**
	 * Loads the string arrays, binds the views and sets the 120 s limit; it must run before
	 * loadPreferences, which writes to views bound here.
	 */
	private void initViews() {
	    missionTypes = getResources().getStringArray(R.array.mission_type);
	    wordTypeNames = getResources().getStringArray(R.array.word_type);
		missionChars = getResources().getStringArray(R.array.mission_char);
	    ArrayList<String> mchars = new ArrayList<String>();
	    for (int i=0; i<20; i++) {
		    mchars.add(missionChars[i]);
	    }
	    // Shuffles the 20 surprise characters, so each launch cycles them in a different order.
	    Collections.shuffle(mchars);
	    for (int i=0; i<20; i++) {
		    missionChars[i] = mchars.get(i);
	    }
		missionComments = getResources().getStringArray(R.array.missioncomment_kor);
		hintKeyButton = (ImageButton) this.findViewById(R.id.g_ib_keyboard_key_hint);
		enterButton = (ImageButton) this.findViewById(R.id.g_ib_keyboard_key_enter);
		scoreTickView = (TextView) this.findViewById(R.id.progcircle_point);
		scoreView = (TextView) this.findViewById(R.id.g_tv_keyboard_score);
		scoreView.setTextColor(textColors[7]);
		scoreView.setText("0");
		for (int j=0;j<15;j++) {
			recentHits[j] = 0;
		}

		passButton = (Button)findViewById(R.id.pass_btn);
		nonPassButton = (Button)findViewById(R.id.nonpass_btn);
		missionView = (TextView) this.findViewById(R.id.display_mission);
		bestScore = GamePrefs.getSpeedBestScore();
		relayList = (ListView) this.findViewById(R.id.g_lv_relay);
		inputCountView = (TextView) this.findViewById(R.id.g_ib_input);
		hintCountView = (TextView) this.findViewById(R.id.g_ib_hint);
		inputEdit = (EditText) this.findViewById(R.id.et_settings_input_word);
		inputEdit.setPrivateImeOptions("defaultInputmode=korean;");
		inputEdit.setFilters(new InputFilter[] { inputFilter });

		backImage = (ImageView) this.findViewById(R.id.back_image);
		levelImage = (ImageView) this.findViewById(R.id.level_image);
		backgroundIndex = GamePrefs.getBackColor();
		// The stored index is taken modulo 9 to stay inside backgroundIds.
		backgroundIndex = backgroundIndex % 9;
		backImage.setBackgroundResource(backgroundIds[backgroundIndex]);
		hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.g_rl_title);
		titleLevelImage = (ImageView) findViewById(R.id.iv_title_level_img);
		missionLayout = (LinearLayout) findViewById(R.id.g_rl_mission);
		surpriseMissionView = (TextView) findViewById(R.id.surprise_mission);
		surpriseImage = (ImageView) findViewById(R.id.surpriseimage);
		surpriseAnimation = (AnimationDrawable) surpriseImage.getBackground();
		setLevelImage();

		timeLimitProgress = (ProgressBar) findViewById(R.id.g_pb_keyboard_limited_time);
		timeImage = (ImageView)this.findViewById(R.id.timer_clock);
		timerView = (TextView)this.findViewById(R.id.timer_time);

		timerMilliseconds = 120000;
		timeLimitSeconds = 120;
		timeLimitProgress.setMax(timeLimitSeconds);

	}
	/**
	 * Builds, without starting, the time-limit timer from the current timerMilliseconds, so
	 * callers must set that first. Each second feeds updateTimerTick and the progress bar; the end
	 * resets the clock display and calls endGame.
	 */
	private void createTimer() {
		timeLimitTimer = new CountDownTimer (timerMilliseconds, 1000) {
			@Override
			public void onTick(long arg0) {
				updateTimerTick(arg0);
				if(elapsedSeconds < timeLimitSeconds)
					timeLimitProgress.setProgress(elapsedSeconds);
			}
			@Override
			public void onFinish() {
				String timeText="00:00";
				timerView.setText(timeText);
				timeImage.clearAnimation();
				endGame();
			}
		};
	}

	/**
	 * Picks the title level image by stage: 5 gives img_tt_lv05, 12 gives img_tt_lv12, and stages
	 * above 50 share img_tt_lv99.
	 */
	private void setLevelImage() {
		int stage = GamePrefs.getStageNum();
		String imageName = "img_tt_lv0" +stage;
		if (stage> 9) imageName = "img_tt_lv"+stage;
		if (stage> 50) imageName = "img_tt_lv99";
		int imageId = getResources().getIdentifier(imageName,"drawable",getPackageName());
		titleLevelImage.setBackgroundResource(imageId);
	}

	/**
	 * Loads stored settings and the word index arrays that every search reads; it must run before
	 * the first startNewWord.
	 */
	private void loadPreferences() {
		hintCount = AppPrefs.getRelayPoint();
		// Players start with at least one hint item.
		if (hintCount < 1) {
			hintCount = 1;
			AppPrefs.setRelayPoint(hintCount);
			SecurityFileManager.saveLevel(hintCount);
		}
		hintCountView.setText(String.valueOf(hintCount));
		status_sound_on = GamePrefs.isUseSound() ? 1 : 0;

		bookmarkCount = GamePrefs.getRelayMode();
		rankKey = GamePrefs.getNickName();

		rowType = GamePrefs.getRelayBalloon();
		initialized = 0;
		rankingMode = 0;
		gameMode = GamePrefs.getWordLevel();

		wordIds = WordDataUtils.readIndexList(0);
		startIndexes  = WordDataUtils.readIndexList(10);

		wordKeys 		= WordDataUtils.readCharList();
		endIndexes = WordDataUtils.readChar2IndexList();
		wordValues 	= WordDataUtils.readChar2List();

		// missionCycle 1 selects band 1 in setWordLevel, so wordLevel starts at 3.
		missionCycle = 1;

		setWordLevel(0);
		scoreProgress = (ProgressBar) this.findViewById(R.id.progcircle);
		scoreProgress.setVisibility(View.GONE);

		startLevel = 0;
		level = startLevel;
		maybeShowMission(0);
	}

	/**
	 * Ends a round: stops the music and the time limit, updates the stored reward points, best
	 * score and ranking, and opens the ranking screen with request 5.
	 */
	private void endGame() {

		int myScore = totalScore;
		String name = rankKey;

		inputEdit.setText("");
		missionLayout.setVisibility(View.INVISIBLE);
		int prev_point = 0;
		prev_point = GamePrefs.getSaveScore();

		try {
			if (bgmPlayer != null) bgmPlayer.stop();
		}catch(Exception e) {
			e.printStackTrace();
		}
		timeImage.clearAnimation();
		timeImage.setBackgroundResource(R.drawable.img_tt_timer_90);
		if(timeLimitTimer != null) {
			timeLimitTimer.cancel();
			elapsedSeconds = 0;
		}

		GamePrefs.setSoundChar(myWordCount);
		// Reward points: one per 1000 score, 2 for a win, 1 for a score above 100 and 1 for a new
		// best. Example: 2500 points, won, with no new best, adds 5.
		prev_point = prev_point + myScore / 1000;
		if(timeoutFlag) prev_point = prev_point + 2;
		if(myScore > 100) prev_point = prev_point + 1;

		boolean status_save;
		// Equalling the best also counts and grants 5 hint items.
		if (myScore >= bestScore) {
			bestScore = myScore;
			GamePrefs.setSpeedBestScore(bestScore);
			hintCount = hintCount+5;
			hintCountView.setText(String.valueOf(hintCount));
			AppPrefs.setRelayPoint(hintCount);
			SecurityFileManager.saveLevel(hintCount);
			prev_point = prev_point + 1;
			status_save = true;
		} else{
			status_save = false;
		}
		GamePrefs.setSaveScore(prev_point);
		rankingShown = 1;
		elapsedSeconds = 0;

		// updateRankTable yields five rows; columns 0 and 2 go to the ranking screen, and columns
		// 0 and 1 are saved below.
		String[][] rankTable = WordDataUtils.updateRankTable(GamePrefs.getSpeedScore(),name,myScore);

		Intent intent = new Intent();

		intent.setClass(AppContextHolder.getContext(), Ranking_Activity.class);
		intent.putExtra("extras_dialog_type",5);
		intent.putExtra("extras_game_myscore",String.valueOf(totalScore));
		intent.putExtra("extras_dialog_ranking_mode",rankingMode);
		intent.putExtra("extras_game_result",1);

		intent.putExtra("rank_0_name",rankTable[0][0]);
		intent.putExtra("rank_0_score",rankTable[0][2]);
		intent.putExtra("rank_1_name",rankTable[1][0]);
		intent.putExtra("rank_1_score",rankTable[1][2]);
		intent.putExtra("rank_2_name",rankTable[2][0]);
		intent.putExtra("rank_2_score",rankTable[2][2]);
		intent.putExtra("rank_3_name",rankTable[3][0]);
		intent.putExtra("rank_3_score",rankTable[3][2]);
		intent.putExtra("rank_4_name",rankTable[4][0]);
		intent.putExtra("rank_4_score",rankTable[4][2]);
		intent.putExtra("high_score", status_save);

		startActivityForResult(intent, 5);

		String status = "";
		for (int i=0; i<5; i++) {
			status = status + rankTable[i][0] + rankTable[i][1];
		}
		timeoutFlag = false;

		GamePrefs.setSpeedScore(status);
		return;
	}

	/**
	 * Draws positions 1 to length minus 3 of wordIds until the record there is unused, and returns
	 * that record; on an exception it falls back to a random position from 1 to 100.
	 */
	private int pickRandomWordId() {
		Random rand = new Random();
		int returnValue = 0;
		int num1 = 0;
		try {
			num1 = rand.nextInt(wordIds.length - 3) + 1;
			returnValue = accessFlags(0, wordIds[num1]);
			while(returnValue < 1) {
				num1 = rand.nextInt(wordIds.length - 3) + 1;
				returnValue = accessFlags(0, wordIds[num1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			num1 = rand.nextInt(100) + 1;
		}
		return wordIds[num1];
	}

	/**
	 * Produces the activity's reply. Above level 10 it gives up at once and marks the game as won.
	 * Otherwise it draws a minimum length of 2 or 3, redrawn once if equal to the previous draw,
	 * and tries pickRandomWord with rising grade limits; on success it adds an activity row and
	 * may show a mission. Returns whether a word was played.
	 */
	private boolean tryAutoAnswer() {
		Random rnd = new Random();
		int wLength = 1;
		int returnIndex = 0;

		int recInt;
		try {
			recInt = rnd.nextInt(2) + 2;
		}catch(Exception e){
			e.printStackTrace();
			recInt = 2;
		}
		if (level > 10) {
			timeoutFlag = true;
			return false;
		}

		try {
			if(lastRandom == recInt ) recInt = rnd.nextInt(2) + 2;
		}catch(Exception e){
			e.printStackTrace();
			recInt = 2;
		}
		lastRandom = recInt;
		boolean search = true;

		// Grade limits run from 2 to wordLevel + 1, e.g. 2, 3 and 4 at wordLevel 3, widening the
		// choice only as needed.
		while (search && wLength <= wordLevel) {
			wLength++;
			returnIndex = pickRandomWord(searchSyllable, wLength, recInt);
			if (returnIndex == 1) {
				search = false;
			}else{
				search = true;
			}

		}

		if (returnIndex !=1) {
			wLength = 1;
			// The second pass runs only after asking for 3 characters and retries with a minimum
			// of 2.
			while (search && wLength <= wordLevel && recInt == 3) {
				wLength++;
				returnIndex = pickRandomWord(searchSyllable, wLength, 2);
				if (returnIndex == 1) {
					search = false;
				}else{
					search = true;
				}
			}

			if (returnIndex !=1) {
				// The third pass tries the plain final syllable when the search used the
				// alternate.
				if(!lastSyllable.equals(searchSyllable) && useSearchAlt) {
					wLength = 1;
					while (search && wLength <= wordLevel) {
						wLength++;
						returnIndex = pickRandomWord(lastSyllable, wLength, 2);
						if (returnIndex == 1) {
							search = false;
						}else{
							search = true;
						}
					}
				}
			}
		}
		if (returnIndex == 1) {
			try {
				answerId = currentWordIndex;
				relayItems.add(new RelayItem(0, wordCount, "  " + currentWord
						+ "  ", " " + rowSentence + " ", rowSolution,
						this.getSpeedIcon(), true, answerId));

				lastSyllable = setLastSyllable(currentWord, 0);
				if (!relayItems.isEmpty()) {
					// Scrolls the list to its end so the new row is visible.
					relayList.setSelection(relayItems.size());
				}
				relayAdapter.notifyDataSetChanged();
				maybeShowMission(1);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Asks before leaving; an OK result for request 2 closes the activity.
	 */
	private void showExitDialog() {
		try {
			Intent intent = new Intent();
			intent.setClass(AppContextHolder.getContext(),Exit_Activity.class);
			intent.putExtra("extras_dialog_type",2);
			startActivityForResult(intent, 2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * One list row: type 0 for the activity's words and 1 for the player's, id as the row number,
	 * sentence as the word, answer as the label, solution as extra text, and cardKey as the record
	 * used to find an image, or 100000 for the bonus image.
	 */
	public class RelayItem {
		private int type;
		private int id;
		private String sentence;
		private String answer;
		private int icon;
		private String solution;
		private boolean highlighted;
		private int cardKey;

		public RelayItem(int type, int id, String sentence, String answer,String solution ,
						 int icon, boolean highlighted, int cardKey) {
			this.type = type;
			this.id = id;
			this.sentence = sentence;
			this.answer = answer;
			this.solution = solution;
			this.icon = icon;
			this.highlighted = highlighted;
			this.cardKey = cardKey;
		}
		public int getType() { return type; }
		public int getId() { return id; }

		public boolean isHighlighted() { return highlighted; }
		public int getCardKey() { return cardKey; }
		public String getSentence() { return sentence; }
		public String getAnswer() { return answer; }
		public String getSolution() { return solution; }
		public int getIcon() { return icon; }
	}

	/**
	 * Draws relay rows from the list it shares with the activity; the activity adds rows and then
	 * calls notifyDataSetChanged.
	 */
	public class RelayAdapter extends ArrayAdapter {
		private Context context;
		private int layout;
		private ArrayList<RelayItem> items;
		private LayoutInflater inflater;
		public RelayAdapter(Context context, int layoutResourceId,
							ArrayList<RelayItem> items) {
			super(context, layoutResourceId, items);
			this.context = context;
			this.layout = layoutResourceId;
			this.items = items;
			inflater = (LayoutInflater) this.context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Returns the last equal entry; RelayItem does not override equals, so equality is object
		 * identity.
		 */
		public int indexOf(RelayItem item) {
			return items.lastIndexOf(item);
		}
		public RelayItem itemAt(int position) {
			return items.get(position);
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return itemAt(position);
		}
		@Override
		public int getPosition(Object item) {
			return indexOf((RelayItem) item);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			view=convertView;

			// Reuses the recycled row view and inflates a new one only when none is given.
			if (null == view) {
				view = inflater.inflate(layout, null);
			}
			RelayItem item = itemAt(position);
			if (item != null) {
				int type = item.getType();
				int cardKey = item.getCardKey();
				ImageView comImage = (ImageView) view.findViewById(R.id.comimage);
				ImageView wordImage = (ImageView) view.findViewById(R.id.word_image);
				ImageView wordImagecom = (ImageView) view.findViewById(R.id.word_imagecom);
				wordImagecom.setVisibility(View.INVISIBLE);
				wordImage.setVisibility(View.INVISIBLE);
				// Each row layout holds views for both sides; the branch shows one side and hides
				// the other, which also clears what a recycled view showed before.
				switch (type) {
					case 0:
						comImage.setVisibility(View.VISIBLE);
						wordImagecom.setVisibility(View.VISIBLE);
						wordImage.setVisibility(View.GONE);
						((TextView) view.findViewById(R.id.insertitem1)).setVisibility(View.INVISIBLE);
						((TextView) view.findViewById(R.id.sol1)).setVisibility(View.INVISIBLE);
						((TextView) view.findViewById(R.id.sentence1)).setVisibility(View.GONE);
						TextView sentenceTextView = (TextView) view.findViewById(R.id.sentence0);
						TextView insertView = (TextView) view.findViewById(R.id.insertitem0);
						insertView.setVisibility(View.VISIBLE);
						TextView solution = (TextView) view.findViewById(R.id.sol0);
						if (item.getSolution().length() > 1) {
							sentenceTextView.setVisibility(View.VISIBLE);
							sentenceTextView.setText(item.getSolution());
						} else {
							sentenceTextView.setVisibility(View.GONE);
						}
						int answerId1 = item.getId();
						solution.setVisibility(View.VISIBLE);
						solution.setText(item.getAnswer());
						// The tapped row's label is marked selected by matching its id with
						// selectedRow.
						if(selectedRow == answerId1) {
							solution.setSelected(true);
						}else{
							solution.setSelected(false);
						}
						if(cardKey >0) {
							try {
								int imageId = WordDataUtils.readUseIndex(cardKey, 0);
								if(imageId > 1) {
									wordImagecom.setVisibility(View.VISIBLE);
									showWordImage(wordImagecom,imageId);
								}else{
									wordImagecom.setVisibility(View.GONE);
								}
							}catch(Exception e){

							}
						}

						comImage.setImageResource(item.getIcon());
						insertView.setText(item.getSentence() );
						break;
					case 1:
						comImage.setVisibility(View.INVISIBLE);
						wordImagecom.setVisibility(View.GONE);
						((ImageView) view.findViewById(R.id.comimage)).setVisibility(View.INVISIBLE);
						((TextView) view.findViewById(R.id.insertitem0)).setVisibility(View.INVISIBLE);
						((TextView) view.findViewById(R.id.sol0)).setVisibility(View.INVISIBLE);
						((TextView) view.findViewById(R.id.sentence0)).setVisibility(View.GONE);
						TextView sentenceTextView1 = (TextView) view.findViewById(R.id.sentence1);
						TextView insertView0 = (TextView) view.findViewById(R.id.insertitem1);
						insertView0.setVisibility(View.VISIBLE);
						TextView solution0 = (TextView) view.findViewById(R.id.sol1);
						if (item.getSolution().length() > 1) {
							sentenceTextView1.setVisibility(View.VISIBLE);
							sentenceTextView1.setText(item.getSolution());
						} else {
							sentenceTextView1.setVisibility(View.GONE);
						}
						int answerId0 = item.getId();
						solution0.setVisibility(View.VISIBLE);
						solution0.setText(item.getAnswer());

						if(selectedRow == answerId0) {
							solution0.setSelected(true);
						}else{
							solution0.setSelected(false);
						}
						if(cardKey >0) {
							int imageId = 0;
							// 100000 marks a bonus word that uses the fixed image 944
							if(cardKey==100000) {
								imageId = 944;
								// Clears the flag loadWordType set, once the bonus row is drawn.
								grantBonus = false;
							}else{
								imageId = WordDataUtils.readUseIndex(cardKey, 0);
							}
							try {
								if (imageId>1) {
									wordImage.setVisibility(View.VISIBLE);
									showWordImage(wordImage,imageId);
								} else {
									wordImage.setVisibility(View.GONE);
								}
							} catch(Exception e) {

							}
						}
						// Player rows are dark when highlighted and grey otherwise.
						if (item.isHighlighted())
							insertView0.setTextColor(Color.BLACK);
						else
							insertView0.setTextColor(0xffc0c0c0);
						insertView0.setText(item.getSentence() );
						break;
				}
			}
			return view;
		}
	}

	/**
	 * Shows the remaining time as mm:ss and counts one elapsed second per tick. At 30 and at 15
	 * seconds before the limit, the clock image changes and shakes.
	 */
	public void updateTimerTick(long time) {
		if(time < timerMilliseconds) {
			String timerText = new String("mm:ss");
			SimpleDateFormat tformatDate = new SimpleDateFormat (timerText, Locale.getDefault());
			timerView.setText(tformatDate.format(time));
			elapsedSeconds++;
			int animId=0;
			if(elapsedSeconds == timeLimitSeconds - 30) {
				animId = R.anim.clock_shake_20;
				timeImage.setBackgroundResource(R.drawable.img_tt_timer_20);
			}else if(elapsedSeconds == timeLimitSeconds - 15) {
				animId = R.anim.clock_shake_10;
				timeImage.clearAnimation();
				timeImage.setBackgroundResource(R.drawable.img_tt_timer_10);
			}else{
				return;
			}
			Animation anim = AnimationUtils.loadAnimation(SpeedRelay_Activity.this, animId);
			timeImage.startAnimation(anim);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Request 5 with OK restarts the game. It clears list, score, flags and combo, then restarts
	 * the 120 s timer and the first word. The point_dialog extra finishes instead. A cancelled
	 * ranking screen or an OK from the exit dialog closes the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case 5 :
					// A point_dialog extra from the ranking screen passes the flag back and closes
					// the activity.
					boolean isPointDialog = data.getBooleanExtra("point_dialog", false);
					if (isPointDialog) {
						Intent intent = new Intent();
						intent.putExtra("point_dialog", true);
						setResult(RESULT_CANCELED, intent);
						finish();
						break;
					}
					relayAdapter.clear();
					wordCount = 0;
					selectedRow = -1;
					lastRandom = 0;
					accessFlags(2, 0);
					inputStage = 0;
					rankingShown = 0;
					streakCount = 0;
					toggle_change = 0;
					maxScoreReached = false;
					totalScore = 0;
					usedCount = 0;
					setWordLevel( 0);

					for (int j=0;j<15;j++) {
						recentHits[j] = 0;
					}

					scoreView.setText("0");
					elapsedSeconds = 0;
					level = startLevel;

					// Music still playing is rewound; playBgm below creates a new player only when
					// none is playing.
					if(bgmPlayer.isPlaying()) {
						bgmPlayer.seekTo(0);
						bgmPlayer.start();
					}
					if(timeLimitTimer != null) {
						timeLimitTimer.cancel();
						timeLimitTimer = null;
					}
					if(status_sound_on == 1) playBgm();
					timerMilliseconds = 120000;
					timeLimitSeconds = 120;
					createTimer();
					if(timeLimitTimer != null) timeLimitTimer.start();

					comboCount = 0;
					updateRemaining(comboCount);
					accessFlags(2, 0);
					startNewWord();
					break;
				case 2 : finish();  break;
			}
		}
		else {
			// Any non-OK result for request 5 closes the activity; other requests are ignored.
			switch (requestCode) {
				case 5 : finish(); break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sets up the game in order: theme and keep-screen-on before the content, TTS only above SDK
	 * 14 with Google TTS present, views, settings and word data, the list adapter, the 120 s timer
	 * and music, the button handlers, and finally the first word.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_MainA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		sdkVersion = b.getInt("version");
		setContentView(R.layout.speedrelay_activity);

		// The extra read above is overwritten by the running SDK level.
		sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion > 14) {
			if (TtsHelper.isGoogleTtsInstalled()) {
				ttsEnabled = true;
				((ZalrotroApplication) ZalrotroApplication.getInstance()).initTts();
			}else{
				ttsEnabled = false;
			}
		}
		initViews();
		loadPreferences();
		loadSettings();

		relayItems = new ArrayList<RelayItem>();
		relayAdapter = new RelayAdapter(getApplicationContext(),
				this.getRowLayout(),
				relayItems);
		relayList.setAdapter(relayAdapter);
		relayList.setOnItemClickListener(itemClickListener);

		sentenceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sentence_ani);
		SentenceAnimListener listener = new SentenceAnimListener();
		sentenceAnim.setAnimationListener(listener);
		if(timeLimitTimer != null) {
			timeLimitTimer.cancel();
			timeLimitTimer = null;
		}
		bgmPlayer = new MediaPlayer();
		createTimer();
		if(timeLimitTimer != null) {
			timeLimitTimer.start();
		}
		if(status_sound_on == 1) playBgm();

		// Delays the hint panel by 300 ms after the hint key is pressed.
		hintTimer = new CountDownTimer(300, 100) {
			@Override
			public void onTick(long millisUntilFinished) {}
			@Override
			public void onFinish() {
				showHintResult();
				inputEdit.setHint(hintText);
			}
		};

		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userInput = inputEdit.getText().toString();
				submitAnswer(userInput);
			}
		});

		nonPassButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintLayout.setVisibility(View.INVISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
				scoreView.setVisibility(View.VISIBLE);
				missionView.setVisibility(View.VISIBLE);
				hintRequested = false;
			}
		});
		passButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hintLayout.setVisibility(View.INVISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
				scoreView.setVisibility(View.VISIBLE);

				missionView.setVisibility(View.VISIBLE);
				hintRequested = false;
				// The time limit, paused while the hint showed, runs on from the remaining seconds.
				if(timeLimitTimer != null) {
					timeLimitTimer.cancel();
					timeLimitTimer = null;
				}
				timerMilliseconds = (timeLimitSeconds - elapsedSeconds) * 1000;
				createTimer();
				if(timeLimitTimer != null) timeLimitTimer.start();
				// Without a revealed hint, the reply timer starts again so the activity answers.
				if (!hintSolved) {
					if(nextWordTimer != null) nextWordTimer.start();
				}
			}
		});

		hintKeyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hintRequested) {
					WordDataUtils.makeToast(getString(R.string.alreadyclick), Toast.LENGTH_SHORT).show();
					return;
				}

				hintRequested = true;
				boolean shopcheck = WordDataUtils.isUnlocked();
				// Without the unlock, or before any row exists, a dialog with request 11 opens
				// instead of a hint.
				if (!shopcheck || wordCount <= 0) {
					String errorMessage = getString(R.string.useuphint);
					Intent intent = new Intent();
					intent.setClass(AppContextHolder.getContext(),Exit_Activity.class);
					intent.putExtra("extras_dialog_type",11);
					intent.putExtra("hintnum","0" );
					intent.putExtra("hint",errorMessage);
					startActivityForResult(intent, 11);
					hintRequested = false;
				}else{
					// With items left, the time limit is paused and the panel opens after the hint
					// timer; the input filter or a panel button resumes the limit.
					if (hintCount > 0) {
						inputEdit.setHint("Waiting...");
						if(timeLimitTimer != null) {
							timeLimitTimer.cancel();
							timeLimitTimer = null;
						}
						hintTimer.start();
					}else{
						String errorMessage = getString(R.string.nohintitem);
						WordDataUtils.makeToast(errorMessage, Toast.LENGTH_SHORT).show();

						hintRequested = false;
					}
				}
				onPause();
			}
		});

		titleLayout.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title cycles the nine backgrounds, saves the choice and recolours
				// the mission text.
				backgroundIndex = (backgroundIndex + 1) % 9;
				backImage.setBackgroundResource(backgroundIds[backgroundIndex]);
				GamePrefs.setBackColor(backgroundIndex);
				missionView.setTextColor(textColors[backgroundIndex]);
			}
		});
		inputCountView.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
			}
		});

		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				// Only the keyboard's search action submits; other actions fall through to the
				// default handling.
				if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
				String userInput = inputEdit.getText().toString();
				submitAnswer(userInput);
				return true;
			}
		});


		// loadPreferences sets initialized to 0, so the first word starts here.
		if (initialized == 0) {
			lastRandom = 0;
			wordCount = 0;
			selectedRow = -1;
			accessFlags(2, 0);
			startNewWord();
		}
	}

	/**
	 * Releases the music player, stops the banner animation and cancels the timers the activity
	 * still holds before the views are torn down.
	 */
	@Override
	protected void onDestroy() {

		ViewCleaner.clean(getWindow().getDecorView());
		relayAdapter.clear();

		GamePrefs.setSoundChar(myWordCount);

		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
		if(timeLimitTimer != null) {
			timeLimitTimer.cancel();
			timeLimitTimer = null;
		}
		if (surpriseAnimation != null) {
			surpriseAnimation.stop();
			surpriseAnimation = null;
		}
		if(hintTimer != null) {
			hintTimer.cancel();
			hintTimer = null;
		}
		if(scoreTickTimer != null) scoreTickTimer.cancel();
		if(nextWordTimer != null) nextWordTimer.cancel();
		if(progressTimer != null) progressTimer.cancel();
		System.gc();
		relayAdapter = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After endGame opens the ranking screen, all keys are refused until a restart.
		if(rankingShown == 1) return false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Before the first answer, Back closes at once; afterwards it asks through the exit
			// dialog.
			if(inputStage == 0) {
				finish();
				overridePendingTransition( R.anim.normal_activity, R.anim.disappear);
			}
			else {
				showExitDialog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public class SentenceAnimListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation arg0) {}
		@Override
		public void onAnimationEnd(Animation arg0) {}
		@Override
		public void onAnimationRepeat(Animation arg0) {}
	}

	/**
	 * Odd levels use the speed2 icon and even ones speed1.
	 */
	private int getSpeedIcon() {
		String imageUri = "speed1";
		if (level%2 == 1) imageUri = "speed2";
		int imageResource = getResources().getIdentifier(imageUri, "drawable", getApplicationContext().getPackageName());
		return imageResource;
	}

	/**
	 * The stored balloon setting picks one of three row layouts; any other value uses the first.
	 */
	private int getRowLayout() {
		int layout;
		switch (rowType) {
			case 1:
				layout = R.layout.relay_row_type_2;
				break;
			case 2:
				layout = R.layout.relay_row_type_3;
				break;
			default:
				layout = R.layout.relay_row_type_1;
				break;
		}
		return layout;
	}


	/**
	 * Finds a word the activity could play: first one that fulfils the mission, with grade limits
	 * 1, 3, 5, 7 and 9, then any word, with limits 1 to 9. Returns "0" when none is found.
	 */
	private String findNextAnswer() {
		String word = "0";
		int j = 1;
		int k = 1;
		while (word.equals("0") && k < 10) {
			word =findWord(k, true);
			k = k + 2;
		}
		if (word == "0") {
			while(word.equals("0") && j < 10) {
				word =findWord(j, false);
				j = j + 1;
			}
		}
		return word;
	}

	/**
	 * Turns the stored rule string into switches: digit 0 enables alternate syllables and digits 1
	 * to 5 unlock categories. A parse failure turns on the alternate rule and keeps the digits
	 * already read. Then loads up to 1000 own words.
	 */
	private void loadSettings() {

		String gameRule = GamePrefs.getGameRule();
		String tempString = "";
		try {
			for(int i=0; i < unlockCount; i++) {
				tempString = gameRule.substring(i, i+1);
				int unlockFlag = Integer.valueOf(tempString);
				unlockFlags[i] = unlockFlag;
			}
		}catch(Exception e){
			e.printStackTrace();
			unlockFlags[0] = 1;
		}

		if(unlockFlags[0] == 1) {
			useSearchAlt = true;
		}
		if(unlockFlags[1] == 1) {
			unlockedType3 = true;
		}
		if(unlockFlags[2] == 1) {
			unlockedType4 = true;
		}
		if(unlockFlags[3] == 1) {
			unlockedTypeGroupA = true;
		}
		if(unlockFlags[4] == 1) {
			unlockedTypeGroupB = true;
		}
		if(unlockFlags[5] == 1) {
			unlockedType6 = true;
		}

		myWordCount = GamePrefs.getSoundChar();
		if(myWordCount > 1000) myWordCount = 1000;
		loadMyWords();
	}

	/**
	 * Draws from the first eight entries of types only, and redraws until the type differs from
	 * the current one. Nothing changes while a mission is active, which submitAnswer clears. A
	 * repeat of the previous type shifts to the next entry.
	 */
	private void pickMission() {
		byte[] types = {0,4,2,1,4,5,6,7,8};
		Random rnd = new Random();
		int pick = 2;
		try {
			pick = rnd.nextInt(8);
			// Redraws while the pick equals the current mission code.
			while(lastMissionType == types[pick]) {
				pick = rnd.nextInt(8);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if (missionActive) return;
		lastMissionType = types[pick];
		if (prevMissionType == lastMissionType) {
			lastMissionType = types[(pick+1) % 8];
		}
		missionLabel = missionTypes[lastMissionType];
		missionView.setText(missionLabel);
		missionView.setTextColor(textColors[backgroundIndex]);
		missionActive = true;
		prevMissionType = lastMissionType;
		// The announcement is spoken only with sound and TTS on; after the first word it says new
		// mission.
		if (status_sound_on == 1 && ttsEnabled) {
			String voiceText = "check mission";
			if (wordCount > 1) voiceText = "new mission";
			TtsHelper.speak(voiceText, 0.8f, 0);
		}
		return;
	}

	/**
	 * Reads myWordCount fixed 20-byte records from myword.dat and trims each one; any failure
	 * empties the list and sets the count to 0.
	 */
	private void loadMyWords() {
		String filePath = AppContextHolder.getContext().getFilesDir().getPath();
		String f = filePath + "/Zalrotro/wordDir/myword.dat";
		RandomAccessFile raf;
		byte[] data = new byte[20];
		String strTemp = "";
		String strTemp2 = "";
		myWords[0] = " ";
		try {
			raf = new RandomAccessFile(f,"r");
			for(int i=0; i<myWordCount;i++) {
				raf.seek(i * 20);
				raf.read(data, 0, 20);
				strTemp = WordDataUtils.decodeKsc(data, 0, 19);
				strTemp2 = strTemp;
				strTemp2 = strTemp2.trim();
				myWords[i] = strTemp2;
			}
			raf.close();
		}catch (Exception e) {
			e.printStackTrace();
			for(int i=0; i<myWordCount; i++) {
				myWords[i] = "";
			}
			myWordCount = 0;
			return;
		}
	}
}

/*
 * Runs a Korean word-relay game between the player and the computer on one Android screen. The
 * player types a word that starts with the last syllable of the previous word. submitWord checks
 * it against dictionary code ranges, a temporary-word list and the player's saved words, scores
 * it, and starts a KeyCountDownTimer whose finish lets computerTurn reply from the same ranges.
 * All state lives in the activity's fields: chain syllables, used-word flags, grade progress,
 * lives (mistakes), combo and score. The nested timers and listeners read and write these fields
 * directly. Per-word grade, type, mission and play-count data is read one byte at a time from
 * files under the app's files directory, and onCreate must run initViews, loadSettings and
 * loadUnlockFlags in that order before the first word is placed.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.TtsHelper;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class HackRelay_Activity extends Activity {
	EditText inputEdit;
	private TextView inputCounter;
	private TextView hintCounter;

	TextView progressPointText;

	private ListView relayList;
	RelayAdapter adapter;
	ArrayList rows;
	Animation sentenceAnim;
	CountDownTimer mainTimer;
	CountDownTimer shortTimer;
	private CountDownTimer wordTimer;
	CountDownTimer keyTimer;
	CountDownTimer flashTimer;

	private ProgressBar limitProgress;
	ProgressBar circleProgress;

	Button scoreButton;

	private String displayText = " ";
	private String subText = " ";
	private String currentWord = " ";
	private String lastChar = "";
	/**
	 * Second accepted start syllable, filled by setLastChar from the paired syllable tables; it
	 * stays empty when the last syllable has no pair there or when setLastChar is asked not to
	 * look one up.
	 */
	private String altLastChar = "";
	/**
	 * Syllable the computer searches from and shows as the input hint. It is altLastChar when that
	 * is set and hintAllowed is true, and lastChar otherwise.
	 */
	private String targetChar = "";
	String hintWord = "";
	private String missionName = "";
	/**
	 * Top grade cap. ContinueClickListener raises levelCap to it, and several checks compare
	 * levelCap with it to tell whether the player has already chosen to continue.
	 */
	static int maxWordLength = 31;
	/**
	 * Value levelCap returns to at every endGame, so a continued run does not carry its raised cap
	 * into the next game.
	 */
	private static int defaultLevelCap = 11;
	/**
	 * Number of counted player words per grade; advanceTurn raises the grade when gradeProgress
	 * reaches it, and updateCounter shows the remainder.
	 */
	private static int wordsPerGrade = 10;
	/**
	 * Score interval for returning a life: prepareWordTimer compares the score reached with
	 * scoreMultiplier times this step.
	 */
	private static int scoreStep = 1000;
	private Context appContext;
	/**
	 * Points for the word just accepted. They set the length of the score count-up in
	 * prepareWordTimer and the computer's reply delay in createKeyTimer, and WordCountDownTimer
	 * adds them to score when it finishes.
	 */
	int bonusPoints;
	int gameMode;
	int lastScoreMark;
	private int difficulty;
	private int tickInterval;
	private int totalDuration;
	private int soundEnabled;
	AnimationDrawable surpriseAnimation;
	int sdkVersion;
	int missionImageIndex;

	Button exitButton, continueButton;
	private Button passButton, nonPassButton;
	private ImageButton enterButton, hintButton;
	TextView missionText;
	/**
	 * Set to 1 by endGame; onKeyDown then ignores keys and MainCountDownTimer stops ending the
	 * game again.
	 */
	int gameEnded;
	int bestScore;
	private String playerName;
	private int bookmarkCount;
	ImageView outCountImage, backImage, levelImage, missionImage;
	private ImageView surpriseImage;
	private TextView surpriseMissionText;
	/**
	 * Hint coins, stored through AppPrefs and SecurityFileManager each time they change; a found
	 * hint costs one and a new best score adds five.
	 */
	int hintCoins = 0;

	int[] cheerImages = {
			R.drawable.cheer0,
			R.drawable.cheer1,
			R.drawable.cheer2,
			R.drawable.cheer3,
			R.drawable.cheer4,
			};

	private int[] heartImages = {
			R.drawable.n_img_false_life_01,
			R.drawable.n_img_false_life_02,
			R.drawable.n_img_false_life_03,
			R.drawable.n_img_false_life_04,
			};

	int[] backgroundRes = {
			R.drawable.back1,
			R.drawable.back2,
			R.drawable.back3,
			R.drawable.back4,
			R.color.back6,
			R.color.back4,
			};

	int[] missionImages = {
			R.drawable.mission1,
			R.drawable.mission2,
			R.drawable.mission3,
			R.drawable.mission4,
			R.drawable.mission5,
			};

	int turnCount = 0;
	/**
	 * Text colours indexed by themeIndex (0 to 5, one per background) plus slot 6 for a score past
	 * the best and slot 7 for the initial score colour.
	 */
	int[] colorPalette = {-5376, Color.BLACK, -301989888, -5376, -256, -5376, -3318692, -9807155};
	/**
	 * Dictionary code of the computer's current word, set when a start word or a reply is chosen.
	 */
	private int currentCode = 3;
	int levelCap = 11;
	int score = 0;
	private int gradeLevel = 0;
	/**
	 * Highest grade limit the computer tries in computerTurn; updateDifficulty sets it, and
	 * findHint uses its own limits.
	 */
	private int searchDepth = 8;
	/**
	 * rangeStarts and rangeKeys are parallel: rangeKeys[i] is a start syllable and rangeStarts[i]
	 * its first dictionary code, so entry i+1 bounds the range. loadSettings replaces these
	 * placeholder arrays with the loaded tables.
	 */
	private int[] rangeStarts = new int[1000];
	private String[] rangeKeys = new String[1000];
	/**
	 * Same layout as the range tables, but for the temporary-word list searched by findTempWord.
	 */
	private int[] bucketStarts = new int[2000];
	private String[] bucketKeys = new String[2000];
	/**
	 * bucketKeys followed by the end_char resource entries; a word found nowhere is still played
	 * as a nonsense turn when its last syllable is listed here.
	 */
	private String[] allTerminals = new String[2000];
	private String[] missionTypes = new String[8];
	private String[] missionComments = new String[7];
	private String[] falseChars = new String[30];

	/**
	 * Current mission, 0 to 8 as chosen by pickMission, which scoreFor uses to decide which words
	 * earn mission points.
	 */
	private byte missionType = 0;
	private int[] wordCodes = new int[1000];
	/**
	 * Kind value stored with each row; for an accepted dictionary word it is that word's play
	 * count from bookmark.idx, and for the other player entries it is 0.
	 */
	private byte entryKind = 0;
	/**
	 * Counted player words in the current grade. It is reset on every grade change and when a new
	 * start word is placed after the computer gave up.
	 */
	int gradeProgress = 0;
	private int lastDice = 0;
	/**
	 * Lives lost, 0 to 3. It indexes heartImages, and more than 2 ends the game unless a hint
	 * panel is open.
	 */
	int mistakes = 0;
	/**
	 * Multiplier of scoreStep for the next returned life; it rises each time the score passes the
	 * current mark.
	 */
	private int scoreMultiplier = 1;

	private int startMode = 0;
	/**
	 * 0 until the first submitted word reaches the lookup stage. Before that, Back closes the
	 * screen at once and matchesChain adopts the word's own first syllable.
	 */
	private int inputStarted = 0;
	private int initialGrade = 0;
	/**
	 * Flipped by every advanceTurn call. Only calls made while it is 1 count toward gradeProgress,
	 * and submitWord charges a wrong start syllable only while it is 1.
	 */
	private int turnParity = 0;
	/**
	 * Turn number of the row tapped last, matched against RelayRow numbers by the adapter to mark
	 * that row selected; -1 selects none.
	 */
	int selectedIndex = -1;

	int tickCounter = 0;

	/**
	 * One byte per dictionary code; the value 8 marks a code already played in this game.
	 * setCodeFlag action 2 clears it between games.
	 */
	private byte[] codeFlags = new byte[80001];
	private int rowLayoutType = 0;
	private boolean missionActive = false;

	boolean hintShown = false;
	private boolean gradeUpPending = false;
	boolean timeUp = false;
	boolean hintBlocked = false;
	boolean passOk = false;
	RelativeLayout hintLayout, lastLayout;
	private RelativeLayout titleLayout;
	LinearLayout missionLayout;

	int themeIndex = 0;
	/**
	 * One flag per word length minus 2 (capped at 13) for the length-streak bonus in computeScore.
	 */
	private int[] streakFlags = new int[15];
	/**
	 * Six digits from GamePrefs.getGameRule: slot 0 enables the alternate syllable, slots 1 to 5
	 * unlock word types 3, 4, 9, 7 and 6.
	 */
	private int[] unlockFlags = new int[6];

	private String[] wordTypeNames = new String[10];
	private int unlockCount = 6;
	private int comboCount = 0;
	private boolean comboTriggered = false;
	boolean resultShown = false;
	private boolean heartLostPending = false;
	private boolean missionChosen = false;
	private boolean hintAllowed = false;
	private boolean type4Unlocked = false;
	private boolean type3Unlocked = false;
	private boolean type9Unlocked = false;
	private boolean type7Unlocked = false;
	private boolean type6Unlocked = false;
	private int wordType = 0;

	String lastAddedWord = "wordtest";
	private boolean speechReady = false;
	/**
	 * Player's saved words as read from myword.dat, with a used flag per index in wordFlags;
	 * saveWord appends and loadWordFile fills them.
	 */
	private String[] savedWords = new String[1002];
	private byte[] wordFlags = new byte[1002];

	/**
	 * Codes of temporary words already played this game, checked and added by setCodeFlag actions
	 * 5 and 6.
	 */
	private int[] usedCodes = new int[1000];
	private int usedCount = 0;
	/**
	 * Keys of nonsense turns already played, checked and added by setCodeFlag actions 7 and 8.
	 */
	private int[] pickedCodes = new int[1000];
	private int pickedCount = 0;
	private int savedWordCount = 0;
	String latestWord = "";

	private String[] missionChars = new String[20];
	private String currentMission = "";
	boolean showPrompt = true;
	private int missionIndex = 0;

	/**
	 * Length of the per-turn time limit: 120 s in time mode 0 and 300 s otherwise, set in
	 * loadSettings before mainTimer is built.
	 */
	private int gameDurationMs = 120000;
	private int timeMode = 0;
	int timerTicks = 0;
	private int maxProgress = 0;

	/**
	 * dueumSource and dueumTarget have the same length and are matched by index: dueumConvert
	 * returns the target at the index where the source matches.
	 */
	private String[] dueumSource = {"\ub140", "\ub141", "\ub144", "\ub150", "\ub155", "\ub1e8", "\ub274", "\ub77c", "\ub77d",
			"\ub780", "\ub784", "\ub78c", "\ub78d", "\ub791", "\ub798", "\ub7ad", "\ub7b5", "\ub7c9", "\ub824",
			"\ub825", "\ub828", "\ub82c", "\ub834", "\ub835", "\ub839", "\ub840", "\ub85c", "\ub85d", "\ub860",
			"\ub871", "\ub8b0", "\ub8cc", "\ub8e1", "\ub8e8", "\ub958", "\ub959", "\ub95c", "\ub960", "\ub96d",
			"\ub975", "\ub984", "\ub985", "\ub989", "\ub9ac", "\ub9b0", "\ub9bc", "\ub9bd"};
	private String[] dueumTarget = {"\uc5ec", "\uc5ed", "\uc5f0", "\uc5fc", "\uc601", "\uc694", "\uc720", "\ub098", "\ub099",
			"\ub09c", "\ub0a0", "\ub0a8", "\ub0a9", "\ub0ad", "\ub0b4", "\ub0c9", "\uc57d", "\uc591", "\uc5ec",
			"\uc5ed", "\uc5f0", "\uc5f4", "\uc5fc", "\uc5fd", "\uc601", "\uc608", "\ub178", "\ub179", "\ub17c",
			"\ub18d", "\ub1cc", "\uc694", "\uc6a9", "\ub204", "\uc720", "\uc721", "\uc724", "\uc728", "\uc735",
			"\ub291", "\ub2a0", "\ub2a1", "\ub2a5", "\uc774", "\uc778", "\uc784", "\uc785"};

	private String[] endChars = new String[100];
	private String[] happyChars = new String[100];

	private int shortAnswerCount = 0;

	/**
	 * These listeners are built during field setup with a reference to this activity; they are
	 * attached to views only in initViews and onCreate.
	 */
	private InputFilter inputFilter = new KoreanInputFilter(this);

	View.OnKeyListener keyListener = new InputKeyHandler(this);
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);

	// Actions: 0/1 check/mark a dictionary code, 2 reset all flags, 3/4 check/mark a saved word,
	// 5/6 check/add a temporary word, 7/8 check/add a nonsense word.
	private byte setCodeFlag(int action, int code) {
		// Result 1 means "free" for the check actions and "done" for the store actions; 0 means
		// used, a match or a failure.
		byte result = 0;
		// A negative code is clamped to slot 0 rather than rejected.
		if (code < 0) {
			code = 0;
		}
		switch (action) {
		case 0:
			try {
				if (codeFlags[code] != 8) {
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				codeFlags[code] = 8;
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				// Resets the used marks for dictionary codes and saved words together; onCreate
				// and a restart from the ranking screen call this before the first word.
				for (int i = 0; i < 80000; i++) {
					codeFlags[i] = 0;
				}
				for (int i = 0; i < 1001; i++) {
					wordFlags[i] = 0;
				}
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				if (wordFlags[code] != 8) {
					result = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				wordFlags[code] = 8;
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				for (int i = 0; i < usedCount + 1; i++) {
					if (usedCodes[i] == code) {
						result = 0;
						return result;
					}
				}
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				// The count is raised before the store, so slot 0 is never filled; the check in
				// case 5 scans up to and including `usedCount`, the newest entry.
				usedCount++;
				usedCodes[usedCount] = code;
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				for (int i = 0; i < pickedCount; i++) {
					if (pickedCodes[i] == code) {
						result = 0;
						return result;
					}
				}
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8:
			try {
				pickedCount++;
				pickedCodes[pickedCount] = code;
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return result;
	}

	/**
	 * Called once for each word that enters the chain. When the counted word brings gradeProgress
	 * to wordsPerGrade below levelCap, the grade rises, the combo and mission reset and the
	 * grade-up hint sounds. With wordsPerGrade 10, gradeProgress going from 9 to 10 triggers it
	 * and restarts the count at 0. It also refreshes the counter and heart image, and it returns
	 * 1.
	 */
	private int advanceTurn(int direction) {
		if (turnParity == 1) {
			gradeProgress++;
		}
		// turnParity is tested before it flips at the end, so the grade check sees the same parity
		// that decided whether this call counted.
		if (gradeProgress >= wordsPerGrade && turnParity == 1
				&& gradeLevel < levelCap) {
			gradeProgress = 0;
			missionActive = false;
			gradeLevel++;

			comboCount = 0;
			gradeUpPending = true;
			pickMission();
			setHintMessage(getString(R.string.gradeup), 0);
		}

		updateCounter(gradeProgress);
		// The flip comes after the grade check, so a grade-up always happens on a counted call.
		turnParity = (turnParity + 1) % 2;
		updateHeartImage();
		return 1;
	}

	/**
	 * Adds the computer's reply for the current end syllable: a random start point, then a
	 * wrap-around scan. A word is taken only if it is unused, allowed by the unlocked word types,
	 * at most `depth` long in the grade file, really starts with `startChar`, and is at least
	 * `minLength` characters long.
	 */
	private int pickWordInRange(String startChar, int depth, int minLength) {

		int result = 0;
		Random random = new Random();
		int[] range = rangeFor(startChar);
		int firstPos = range[0];
		int lastPos = range[1];
		boolean match = false;
		boolean typeOk = false;
		// lastPos - firstPos is the range size; rangeFor returns {0,0} for an unknown syllable,
		// which ends the search with 0.
		int numChars = lastPos - firstPos;
		if (numChars < 1) {
			return result;
		}
		int mid = lastPos - firstPos;
		try {
			// Starts at a random code inside [firstPos, lastPos) so that repeated turns on the
			// same syllable yield different replies.
			mid = firstPos + random.nextInt(mid);
		} catch (Exception e) {
			e.printStackTrace();
			mid = firstPos;
		}
		typeOk = isWordTypeAllowed(mid);
		int tried = 0;

		while (tried < numChars) {
			match = false;
			byte unused = setCodeFlag(0, mid);

			typeOk = isWordTypeAllowed(mid);
			String word = resolveWord(mid, depth);
			if (unused == 1 && word.length() > 0 && typeOk) {
				match = true;
			}
			// A word's stored first syllable must equal startChar exactly; a code near the range
			// ends that belongs to a neighbouring syllable fails here.
			String grp = WordDataUtils.readFirstDat(mid);
			if (!grp.equals(startChar)) {
				match = false;
			}
			if (match) {
				currentWord = WordDataUtils.readRelayLine(mid, 1);
				if (currentWord.length() < minLength) {
					match = false;
				}
			}
			if (match) {
				currentWord = WordDataUtils.readRelayLine(mid, 1);
				setCodeFlag(1, mid);
				result = 1;
				// advanceTurn runs before describeWord, and describeWord also moves turnCount
				// forward, so the row computerTurn adds gets the new number.
				advanceTurn(0);
				currentCode = mid;
				displayText = describeWord(mid);
				return result;
			}
			tried++;
			mid++;
			// The scan wraps from the end of the range back to its start, so all numChars codes
			// get one look whatever the random start.
			if (mid > lastPos) {
				mid = firstPos;
			}
		}
		return result;
	}

	/**
	 * Hint search for one syllable and one grade limit. Unlike pickWordInRange it scans the range
	 * in order from its first code, marks nothing as used and returns "0" when nothing fits. With
	 * highScoreOnly it keeps only words that scoreFor rates above 5, which means words that meet
	 * the current mission. Under mission type 0 that check goes through readBookmark, so it raises
	 * the stored play count of each word it tests.
	 */
	private String findHintWord(int hintLength, String startChar, boolean highScoreOnly) {
		String result = "";
		int[] range = rangeFor(startChar);
		int firstPos = range[0];
		int lastPos = range[1];
		boolean match = false;
		boolean typeOk = false;
		int numChars = lastPos - firstPos;
		byte unused;
		int mid = 0;
		int tried = 0;
		// An empty range leaves tried equal to numChars, so the loop is skipped and "0" is
		// returned.
		if (numChars < 1) {
			tried = numChars;
		} else {
			mid = firstPos;
		}
		typeOk = isWordTypeAllowed(mid);
		while (tried < numChars) {
			match = false;
			unused = setCodeFlag(0, mid);
			typeOk = isWordTypeAllowed(mid);
			String word = resolveWord(mid, hintLength);
			if (unused == 1 && word.length() > 0 && typeOk) {
				match = true;
			}
			String grp = WordDataUtils.readFirstDat(mid);
			if (match) {
				if (!grp.equals(startChar)) {
					match = false;
				} else {
					result = WordDataUtils.readRelayLine(mid, 1);
					if (highScoreOnly) {
						if (scoreFor(mid, result) > 5) {
							match = true;
						} else {
							match = false;
						}
					}
				}
			}
			if (match) {
				return result;
			}
			tried++;
			mid++;
			if (mid > lastPos) {
				mid = firstPos;
			}
		}
		result = "0";
		return result;
	}

	private String findHintAny(int hintLength, boolean highScoreOnly) {
		String result = findHintWord(hintLength, lastChar, highScoreOnly);
		// The "0" sentinel is one character long, so a miss on lastChar leads to a second search
		// on the alternate syllable, and only when the hint option is on.
		if (result.length() < 2 && altLastChar.length() >= 1 && hintAllowed) {
			result = findHintWord(hintLength, altLastChar, highScoreOnly);
		}
		return result;
	}

	/**
	 * Takes the final character of word as the new lastChar. With swap 0 it also looks up the
	 * paired syllable, then points targetChar and hintWord at the alternate syllable when it
	 * exists and the option allows it. subText is cleared for the next row, and the new lastChar
	 * is returned.
	 */
	private String setLastChar(String word, int swap) {
		int total = word.trim().length();
		try {
			lastChar = word.substring(total - 1, total);
			if (swap == 0) {
				altLastChar = dueumConvert(lastChar);
			} else {
				altLastChar = "";
			}
			if (altLastChar.trim().length() > 0 && hintAllowed) {
				targetChar = altLastChar;
				hintWord = altLastChar;
			} else {
				targetChar = lastChar;
				hintWord = lastChar;
			}
		} catch (Exception e) {
			e.printStackTrace();
			lastChar = word.substring(total - 1, total);
			targetChar = lastChar;
		}

		subText = "";
		return lastChar;
	}

	/**
	 * Plays a turn for a word found in no list whose last syllable is listed in allTerminals. The
	 * player's row is added with a bonus of 1, then the computer answers with a made-up entry: the
	 * player's last syllable, "~" and a random false_char resource entry. The chain continues from
	 * that entry's last character without calling advanceTurn, so gradeProgress does not move.
	 * typeSlot is the nonsense-turn key, and an already used key gives the duplicate toast.
	 */
	private void playTurn(int typeSlot, String typed) {
		int unit = 0;
		Random rnum = new Random();
		byte result = 0;
		unit = rnum.nextInt(falseChars.length);
		result = setCodeFlag(7, typeSlot);
		int total = typed.length();
		String saveLastChar = typed.substring(total - 1, total);
		if (result == 1) {
			inputEdit.setHint("Waiting...");
			currentWord = typed;
			lastChar = setLastChar(currentWord, 0);
			setCodeFlag(8, typeSlot);
			bonusPoints = 1;
			if (showPrompt) {
				showBonusMission(currentWord);
			}
			prepareWordTimer();
			wordTimer.start();
			turnCount++;
			displayText = "(" + typed + ")";
			entryKind = 0;
			rows.add(new RelayRow(this, 1, turnCount, "  " + currentWord + "  ",
					" " + displayText + " ", subText, getLevelIcon(), true,
					entryKind));
			adapter.notifyDataSetChanged();
			subText = "";
			// The made-up reply is built from saveLastChar, taken before setLastChar, so it always
			// starts with the syllable the player ended on.
			currentWord = saveLastChar + "~" + falseChars[unit];

			turnCount++;
			switch (gameMode) {
			case 0:
				displayText = "(Nonsense word)";
				break;
			case 1:
				displayText = "(\u865b\u69cb\u55ae\u8a9e)";
				break;

			default:
				// unit indexes falseChars; the modulo keeps it below 26, so the happy_char
				// resource needs at least 26 entries.
				displayText = "(" + happyChars[unit % 26] + ")";
				break;
			}

			// Every third nonsense turn costs a life, checked at the start of the next submitWord
			// call.
			shortAnswerCount = shortAnswerCount + 1;
			entryKind = 0;
			rows.add(new RelayRow(this, 0, turnCount, "  " + currentWord + "  ",
					" " + displayText + " ", subText, getLevelIcon(), true,
					entryKind));
			lastChar = setLastChar(currentWord, 0);
			displayText = "";
			subText = "";
			inputEdit.setText("");
			adapter.notifyDataSetChanged();
			promptMission(1);

		} else {
			showResultToast(1, "");
		}

	}

	/**
	 * Shows holdStr and colours the first occurrence of text in it with color; when text is not
	 * found the string is shown uncoloured.
	 */
	private static void highlightText(TextView wordDisp,
			String holdStr, String text, int color) {
		wordDisp.setText(holdStr, TextView.BufferType.SPANNABLE);

		Spannable s = (Spannable) wordDisp.getText();
		if (text == null) {
			text = "";
		}
		int start = holdStr.indexOf(text);

		if (start > -1) {
			s.setSpan(new ForegroundColorSpan(color), start, start
					+ text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
	}

	/**
	 * Speaks a tapped row. In modes other than 4 it reads the meaning when the meaning starts with
	 * an ASCII letter, and the word otherwise, at rate 0.9. In mode 4 it reads the row's sentence
	 * (lastSpeak), falling back to the word when the sentence is empty. Nothing is spoken unless
	 * speechReady is set.
	 */
	void speakWord(String speakWord, String meaning,
			String lastSpeak) {

		String trimmed = meaning.trim();

		char firstChar;
		int flag = 0;
		if (trimmed.length() < 1) {
			flag = 0;
		} else {
			firstChar = trimmed.substring(0, 1).charAt(0);
			// The two ranges are ASCII a to z (97 to 122) and A to Z (65 to 90).
			if ((firstChar < 123 && firstChar > 96)
					|| (firstChar > 64 && firstChar < 91)) {
				flag = 1;
			}
		}
		if (this.gameMode == 4) {
			flag = 1;
			if (lastSpeak.length() < 1) {
				flag = 0;
				lastSpeak = trimmed;
			}
		} else {

			lastSpeak = trimmed;
		}

		if (speechReady) {
			if (flag == 0) {
				TtsHelper.speak(speakWord, 0.9F,
					1);

			} else {
				TtsHelper.speak(lastSpeak, 1.0F,
					0);

			}
		}

	}

	/**
	 * Looks up the [first, last+1] code range of a start syllable in the tables loaded from
	 * `WordDataUtils`. It returns {0,0} when the key is missing, which callers treat as an empty
	 * range.
	 * It also returns {0,0} when a null table entry makes `compareTo` throw before a match is
	 * found.
	 */
	private int[] rangeFor(String key) {
		int[] result = new int[2];
		try {
			for (int pos = 0; pos < rangeKeys.length; pos++) {
				if (key.compareTo(rangeKeys[pos]) == 0) {
					result[0] = rangeStarts[pos];
					// The end is the next entry's start plus one, so pickWordInRange and the
					// lookups see an end one past the next syllable's first code; the
					// first-syllable checks reject that extra code.
					result[1] = rangeStarts[pos + 1] + 1;
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads one ASCII digit from grade.dat at offset `codeValue - 1`, so code 1 maps to byte 0. If
	 * the word's stored grade is at most `maxGrade`, it returns the word's start syllable;
	 * otherwise it returns an empty string. An unreadable file or a non-digit byte counts as grade
	 * 0, which always passes.
	 */
	private String resolveWord(int codeValue, int maxGrade) {
		String result = "";

		int grade = 0;
		String zalrotroLocal = AppContextHolder.getContext().getFilesDir().getPath();
		String readURL = zalrotroLocal + "/Zalrotro/korData/grade.dat";
		byte[] readByteBuffer = new byte[1];
		try {
			RandomAccessFile randomFile = new RandomAccessFile(readURL, "r");
			// Codes start at 1 and the file has one byte per code, so code 1 is at offset 0.
			randomFile.seek(codeValue - 1);
			randomFile.read(readByteBuffer, 0, 1);
			String s = new String(readByteBuffer, "KSC5601");
			grade = Integer.valueOf(s);
			randomFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			grade = 0;
		}

		if (grade <= maxGrade) {

			result = WordDataUtils.readFirstDat(codeValue);
		}
		return result;
	}

	/**
	 * Places the computer's opening word: a random unused code, marked as used, counted with
	 * advanceTurn, then a mission pick and the first row. The chain is set from that word, and the
	 * main timer is started through promptMission.
	 */
	private void startFirstWord() {
		currentCode = pickRandomCode();
		currentWord = WordDataUtils.readRelayLine(currentCode, 1);

		setCodeFlag(1, currentCode);
		advanceTurn(0);
		pickMission();
		try {
			// A word shorter than two characters is marked used but not shown, and the chain
			// syllables keep their old values.
			if (currentWord.length() > 1) {
				displayText = describeWord(currentCode);
				rows.add(new RelayRow(this, 0, turnCount, "  " + currentWord
						+ "  ", " " + displayText + " ", subText,
						getLevelIcon(), true, entryKind));

				lastChar = setLastChar(currentWord, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		inputEdit.setHint(hintWord);
		promptMission(1);

	}

	/**
	 * Sets searchDepth from difficulty modulo 3. Mode 0 (assisted 0) sets the starting depth, and
	 * mode 1 raises it with the grade. Example: difficulty 1 starts at 3; at grade 2 it becomes 3
	 * + 2 = 5, and at grade 3 it becomes 5 + 3 = 8, the cap. The easiest level instead uses
	 * gradeLevel + 1, capped at 8.
	 */
	private void updateDifficulty(int assisted) {
		switch (difficulty % 3) {
		case 0:
			if (assisted == 0) {
				searchDepth = 1;
			} else {

				searchDepth = gradeLevel + 1;
				if (gradeLevel > 7) {
					searchDepth = 8;
				}
			}

			break;

		case 1:
			if (assisted == 0) {
				searchDepth = 3;
			} else {
				searchDepth = gradeLevel + searchDepth;
				if (searchDepth > 8) {
					searchDepth = 8;
				}
			}

			break;

		default:
			if (assisted == 0) {
				// On the hardest level, the base setting also locks word types 9, 7 and 3 again.
				// It runs in loadSettings before loadUnlockFlags, so at launch the saved rule
				// restores them; a restart from the ranking screen calls it with no rule reload.
				searchDepth = 7;
				type9Unlocked = false;
				type7Unlocked = false;
				type3Unlocked = false;
			} else {
				searchDepth = gradeLevel + searchDepth;
				if (searchDepth > 9) {
					searchDepth = 9;
				}

			}
			break;

		}

	}

	/**
	 * Gives feedback for a rejected word: 1 already played, 2 a word that is not in the list
	 * (which offers it for saving), 3 wrong start syllable, 4 rejected nonsense. Each plays the
	 * same sound, and from the second lost life on the toasts are no longer shown.
	 */
	private void showResultToast(int result, String word) {
		switch (result) {
		case 1:
			WordDataUtils.playSoundClip(2, soundEnabled,
					1.0F);
			WordDataUtils.makeToast(getString(R.string.relay_toast_duplicate), Toast.LENGTH_SHORT)
					.show();
			break;
		case 2:
			WordDataUtils.playSoundClip(2, soundEnabled,
					1.0F);
			// The save offer is skipped when the word equals the last word saved, so the same word
			// is not offered twice in a row.
			if (!latestWord.equals(word.trim())) {
				if (mistakes < 2) {
					WordDataUtils.makeToast(getString(R.string.relay_toast_wrong), Toast.LENGTH_SHORT)
					.show();
				}

				// The panel opens only while no hint panel is showing or pending; it sets
				// hintShown so PassClickListener saves lastAddedWord instead of passing.
				if (!hintShown && !hintBlocked) {
					hintShown = true;
					Animation slideAnimation = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
							R.anim.slide_in_down);
					hintLayout.startAnimation(slideAnimation);
					outCountImage.setVisibility(View.INVISIBLE);
					scoreButton.setVisibility(View.INVISIBLE);
					missionText.setVisibility(View.INVISIBLE);
					nonPassButton.setVisibility(View.VISIBLE);
					hintLayout.setVisibility(View.VISIBLE);
					ImageView mHintImage = (ImageView) findViewById(R.id.hintimage);
					mHintImage.setVisibility(View.GONE);
					TextView hintText = (TextView) findViewById(R.id.iv_hint_num);
					TextView hintWordText = (TextView) findViewById(R.id.tv_hint_msg);
					hintText.setText(getString(R.string.addword));
					hintWordText.setText(word);
					lastAddedWord = word;
				}
			}
			break;

		case 3:
			WordDataUtils.playSoundClip(2, soundEnabled,
					1.0F);
			if (mistakes < 2) {
				WordDataUtils.makeToast(getString(R.string.not_found), Toast.LENGTH_SHORT)
				.show();
			}

			break;
		case 4:
			WordDataUtils.playSoundClip(2, soundEnabled,
					1.0F);

			if (mistakes < 2) {
				WordDataUtils.makeToast(getString(R.string.relay_toast_no), Toast.LENGTH_SHORT)
				.show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Shows message as the input hint, with a sound or text change chosen by code: 0 grade change,
	 * 1 combo (prefixed with the combo comment when a length streak just fired), 2 win, 3 game
	 * over toast, 4 the fixed big-bonus comment instead of message.
	 */
	void setHintMessage(String message, int code) {
		switch (code) {
		case 0:
			WordDataUtils.playSoundClip(5, soundEnabled,
					1.0F);

			break;
		case 1:

			if (comboTriggered) {
				message = missionComments[0] + "&" + message;
			}
			break;
		case 2:
			WordDataUtils.playSoundClip(11, soundEnabled,
					1.0F);
			break;
		case 3:
			String gameOver = getString(R.string.gameover);

			WordDataUtils.playSoundClip(1, soundEnabled,
					1.0F);
			WordDataUtils.makeToast(gameOver, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			message = missionComments[6];
			break;

		default:
			break;
		}

		inputEdit.setHint(message);
	}

	/**
	 * Same lookup as rangeFor, but over the temporary-word tables; {0,0} means that syllable has
	 * no temporary words.
	 */
	private int[] bucketRangeFor(String key) {
		int[] result = new int[2];
		try {
			for (int pos = 0; pos < bucketKeys.length; pos++) {
				if (key.compareTo(bucketKeys[pos]) == 0) {
					result[0] = bucketStarts[pos];
					result[1] = bucketStarts[pos + 1] + 1;
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Base score for a word under the current mission. Type 0 gives 20 to a word never played
	 * before, using the bookmark count (kept in `entryKind`). Types 1 to 5 give 50 when
	 * missiontype.idx holds the same digit. Higher types give 50 when length + 3 equals the
	 * mission type, so type 6 wants 3-character words. Every other case gives 5.
	 */
	private int scoreFor(int code, String word) {
		int typeCode = 0;
		int points = 5;
		if (missionType == 0) {
			// This reads bookmark.idx through readBookmark, which also raises the stored play
			// count, so each scoreFor call under mission 0 counts as one play of that word.
			typeCode = entryKind = readBookmark(code);
			if (typeCode < 1) {
				points = 20;
			}
		} else if (missionType < 6) {
			typeCode = readMissionType(code);
			if (typeCode == missionType) {
				points = 50;
			}
		} else {
			typeCode = word.length() + 3;
			if (typeCode == missionType) {
				points = 50;
			}
		}

		return points;
	}

	/**
	 * Looks a word up in the temporary-word list. The list for the matching chain syllable is
	 * searched linearly when it has fewer than 50 entries and by binary search otherwise. The
	 * result is WordDataUtils' index, or -2 when the word does not fit the chain.
	 */
	private int findTempWord(String word) {

		int index = -2;
		int[] range = new int[2];

		String hold = lastChar;

		String letter1 = word.substring(0, 1);

		// A word that does not start with lastChar is looked up under altLastChar; submitWord has
		// already rejected words that match neither.
		if (!lastChar.equals(letter1)) {
			hold = altLastChar;
		}

		if (matchesChain(word)) {
			range = bucketRangeFor(hold);
			int firstPos = range[0];
			int lastPos = range[1];
			if (lastPos - firstPos < 50) {
				index = WordDataUtils.scanRelay2Forward(word, firstPos, lastPos);
			} else {
				index = WordDataUtils.binarySearchRelay2(word, firstPos, lastPos);
			}
		}
		return index;
	}

	/**
	 * Runs when the computer finds no reply. If the player has counted at least one word this
	 * grade, the grade rises below levelCap and the difficulty, mission and counter are refreshed.
	 * It returns false only at the cap, which KeyCountDownTimer turns into timeUp. With
	 * gradeProgress 0 it changes nothing and returns true.
	 */
	final boolean advanceLevel() {
		boolean result = true;
		if (gradeProgress >= 1) {
			if (gradeLevel < levelCap) {

				missionActive = false;
				gradeLevel++;
				updateDifficulty(1);
				setHintMessage(getString(R.string.nonknow), 0);
				pickMission();
				comboCount = 0;
				gradeProgress = 0;
				updateCounter(gradeProgress);
			} else {
				result = false;
			}

		}
		return result;

	}

	/**
	 * Same lookup as isWordTypeAllowed, but it also keeps the word's type in wordType so
	 * submitWord can name the locked type in its toast. Types other than 3, 4, 6, 7 and 9 always
	 * pass, and when all five are unlocked the file is not read and wordType keeps its last value.
	 */
	private boolean isWordTypeUnlocked(int typeSlot) {

		boolean result = true;

		if (!type4Unlocked || !type3Unlocked || !type9Unlocked
				|| !type7Unlocked || !type6Unlocked) {
			String zalrotroLocal = AppContextHolder.getContext().getFilesDir().getPath();
			String readURL = zalrotroLocal + "/Zalrotro/korData/wordtype.dat";
			byte[] readByteBuffer = new byte[1];
			try {
				RandomAccessFile randomFile = new RandomAccessFile(readURL, "r");
				randomFile.seek(typeSlot - 1);
				randomFile.read(readByteBuffer, 0, 1);
				String s = new String(readByteBuffer, "KSC5601");
				wordType = Integer.valueOf(s);
				randomFile.close();

			} catch (Exception e) {
				e.printStackTrace();
				wordType = 0;
			}

			switch (wordType) {

			case 3:
				result = type3Unlocked;
				break;
			case 4:
				result = type4Unlocked;
				break;
			case 6:
				result = type6Unlocked;
				break;
			case 7:
				result = type7Unlocked;
				break;
			case 9:
				result = type9Unlocked;
				break;

			}

		}

		return result;

	}

	/**
	 * Turns scoreFor's base into a word's points. Mission hits raise the combo (capped at 5) and
	 * multiply, so 50 at combo 3 gives 150; a base of 5 resets the combo. Then the length streak
	 * adds 100, or 500 when index 3 is also set. Example: words of 2, 3 and 4 characters in any
	 * order without a repeated length set indexes 0, 1 and 2, adding 100. Sound clips are chosen
	 * by the total: under 50, 50 to 99, or 100 and up.
	 */
	private int computeScore(int codeValue, String currentWord) {
		int points = 0;
		int wordLen = currentWord.length();
		points = scoreFor(codeValue, currentWord);
		if (points > 5) {
			comboCount++;
			if (comboCount > 5) {
				comboCount = 5;
			}
			points = points * comboCount;
			if (points < 50) {
				WordDataUtils.playSoundClip(1, soundEnabled,
						1.0F);
			} else if (points > 99) {
				WordDataUtils.playSoundClip(11, soundEnabled,
						1.0F);
			} else {
				WordDataUtils.playSoundClip(10, soundEnabled,
						1.0F);
			}

		} else {
			comboCount = 0;

		}
		comboTriggered = false;
		// Length 2 maps to index 0; submitWord rejects shorter words, so the index is never
		// negative here.
		wordLen = wordLen - 2;
		if (wordLen > 13) {
			wordLen = 13;
		}

		// Repeating a length already in the streak clears all flags and starts a new streak from
		// that length.
		if (streakFlags[wordLen] == 1) {
			for (int i = 0; i < 15; i++) {
				streakFlags[i] = 0;
			}
			streakFlags[wordLen] = 1;
		} else {
			streakFlags[wordLen] = 1;
			int sum = 0;
			for (int i = 0; i < 3; i++) {
				sum = sum + streakFlags[i];
			}
			if (sum > 2) {
				comboTriggered = true;

				if (streakFlags[3] == 1) {
					points = points + 500;
				} else {
					points = points + 100;

				}
				if (comboCount < 1 && points < 500) {
					WordDataUtils.playSoundClip(11, soundEnabled,
							1.0F);

					inputEdit.setHint(missionComments[0]);
				}
				// After a streak bonus, lengths 2 to 11 start over; flags for longer words are
				// kept.
				for (int i = 0; i < 10; i++) {
					streakFlags[i] = 0;
				}
			}
		}
		if (points > 500) {
			WordDataUtils.playSoundClip(11, soundEnabled,
					1.0F);
			setHintMessage(missionComments[comboCount], 4);

		} else {
			if (comboCount > 0) {
				setHintMessage(missionComments[comboCount], 1);

			}
		}
		return points;
	}

	/**
	 * Places a new computer start word after the computer gave up, called from
	 * FlashCountDownTimer. It differs from startFirstWord in refreshing the list itself, resetting
	 * gradeProgress and keeping the current mission.
	 */
	final void resetGame() {
		comboCount = 0;
		currentCode = pickRandomCode();
		currentWord = WordDataUtils.readRelayLine(currentCode, 1);
		setCodeFlag(1, currentCode);
		advanceTurn(0);
		try {
			if (currentWord.length() > 1) {
				displayText = describeWord(currentCode);
				rows.add(new RelayRow(this, 0, turnCount, "  " + currentWord
						+ "  ", " " + displayText + " ", subText,
						getLevelIcon(), true, entryKind));

				lastChar = setLastChar(currentWord, 0);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		gradeProgress = 0;
		inputEdit.setHint(hintWord);
		promptMission(1);

	}

	private void updateCounter(int progress) {
		// Shows the words left in the grade: progress 3 with 10 per grade shows 7.
		int remaining = wordsPerGrade - progress;
		inputCounter.setText(String.valueOf(remaining));
	}

	/**
	 * Adds a surprise-mission bonus to bonusPoints. A mission of one character (from showMission
	 * type 1) pays when the word ends with it, 55 per character after the first: a 3-character
	 * word gets 110. A longer mission is the computer's hidden word and pays 155 only for an exact
	 * match.
	 */
	private void showBonusMission(String word) {
		int total = 0;
		String postfix = "";
		int missionKind = 0;
		if (currentMission.length() < 2) {
			missionKind = 0;
			postfix = currentMission;
		} else {
			missionKind = 1;
		}

		switch (missionKind) {
		case 0:
			total = word.length();
			if (total > 1) {
				if (postfix.equals(word.substring(total - 1, total))) {
					bonusPoints = bonusPoints + (total - 1) * 55;
					WordDataUtils.makeToast(getString(R.string.surprisemission), Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:

			if (currentMission.equals(word)) {
				bonusPoints = bonusPoints + 155;
				WordDataUtils.makeToast(getString(R.string.computermission), Toast.LENGTH_SHORT).show();

			}
			break;
		}

	}

	final void animateLevelImage() {
		Animation sizeAnimation = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
				R.anim.sizelong_ani);
		sizeAnimation.setAnimationListener(new SizeLongAnimListener(this));
		levelImage.startAnimation(sizeAnimation);

	}

	/**
	 * Ends the game and opens the ranking screen with request code 5. Saved points grow by score /
	 * 1000, plus 2 when the grade cap was reached or raised, 1 for a score above 100 and 1 for a
	 * new best. Example: score 2500 after continuing, and a new best, gives 2 + 2 + 1 + 1 = 6. A
	 * new best also grants five hint coins.
	 */
	void endGame(int type) {
		int points = score;
		String[][] ranking = new String[5][2];
		String name = playerName;
		missionLayout.setVisibility(View.INVISIBLE);
		int curPoint = GamePrefs.getSaveScore();

		if (mainTimer != null) {
			mainTimer.cancel();
			timerTicks = 0;
		}
		if (mistakes > 2) {
			setHintMessage(getString(R.string.youlose), 3);

		}

		GamePrefs.setSoundChar(savedWordCount);
		boolean highscore = false;
		int plusPoint = points / 1000;

		// levelCap is compared before it is reset below, so a continued run still earns its bonus
		// and hides the last panel.
		if (timeUp || levelCap > defaultLevelCap) {
			lastLayout.setVisibility(View.GONE);
			plusPoint = plusPoint + 2;

		}
		levelCap = defaultLevelCap;
		if (points > 100) {
			plusPoint++;
		}
		if (points >= bestScore) {
			highscore = true;
			bestScore = points;
			GamePrefs.setBestScore(bestScore);
			hintCoins = hintCoins + 5;
			hintCounter.setText(String.valueOf(hintCoins));
			AppPrefs.setRelayPoint(hintCoins);
			SecurityFileManager.saveLevel(hintCoins);
			plusPoint++;
		}
		curPoint = curPoint + plusPoint;
		GamePrefs.setSaveScore(curPoint);

		gameEnded = 1;
		mistakes = 0;
		scoreMultiplier = 1;
		timerTicks = 0;
		ranking = WordDataUtils.updateRankTable(
				GamePrefs.getTotalScore(), name, points);
		Intent intent = new Intent();
		intent.setClass(AppContextHolder.getContext(),
				Ranking_Activity.class);
		intent.putExtra(
				"extras_dialog_type",
				5);
		intent.putExtra("extras_game_myscore", String.valueOf(score));
		intent.putExtra(
				"extras_dialog_ranking_mode",
				0);
		intent.putExtra("extras_game_result", type);
		intent.putExtra("rank_0_name", ranking[0][0]);
		// Reads column 2 of each ranking row, so `WordDataUtils.updateRankTable` must return rows at
		// least 3 wide. The array built above is only 2 wide and is replaced by that call.
		intent.putExtra("rank_0_score", ranking[0][2]);
		intent.putExtra("rank_1_name", ranking[1][0]);
		intent.putExtra("rank_1_score", ranking[1][2]);
		intent.putExtra("rank_2_name", ranking[2][0]);
		intent.putExtra("rank_2_score", ranking[2][2]);
		intent.putExtra("rank_3_name", ranking[3][0]);
		intent.putExtra("rank_3_score", ranking[3][2]);
		intent.putExtra("rank_4_name", ranking[4][0]);
		intent.putExtra("rank_4_score", ranking[4][2]);
		intent.putExtra(
				"high_score",
				highscore);
		startActivityForResult(intent, 5);
		String rankText = "";
		// The stored ranking text joins the name and column 1 of each of the five rows.
		for (int i = 0; i < 5; i++) {
			rankText = rankText + ranking[i][0] + ranking[i][1];
		}
		timeUp = false;
		GamePrefs.setTotalScore(rankText);

	}

	/**
	 * Handles a submitted word. After the chain-syllable check it is looked up in the dictionary,
	 * then the temporary-word list (result -2), then the saved words (result -1). If it is in none
	 * of them, it can still be played as a nonsense turn. Each accepted branch marks the entry
	 * used, adds the player's row, starts the score count-up and starts KeyCountDownTimer so the
	 * computer answers. A life is lost for a wrong start syllable, a rejected word or every third
	 * nonsense turn, and more than two lost lives end the game unless a hint panel is open.
	 */
	void submitWord(String input) {
		String hold = lastChar;
		String typed = input.trim();

		if (shortAnswerCount > 2) {
			mistakes++;
			shortAnswerCount = 0;
		}

		selectedIndex = -1;
		missionChosen = false;
		gradeUpPending = false;

		// A surprise mission shown for the previous turn is closed as soon as the player answers.
		if (showPrompt) {
			missionLayout.setVisibility(View.INVISIBLE);
			if (this.surpriseAnimation.isRunning()) {
				this.surpriseAnimation.stop();
			}

		}

		// Words under two characters are ignored without penalty; spaces are removed only after
		// this check.
		if (typed.length() < 2) {
			return;
		}
		typed = typed.replaceAll(" ", "");
		String letter1 = typed.substring(0, 1);
		boolean verified;
		int result;
		if (!lastChar.equals(letter1)) {
			if (!altLastChar.equals(letter1)) {
				// A wrong start syllable costs a life only on the player's turn. While the
				// computer is still to answer, turnParity is 0 and the input is dropped silently.
				if (turnParity == 1) {
					showResultToast(3, typed);
					mistakes++;
					updateHeartImage();
					inputEdit.setText("");
					if (mistakes > 2 && !hintShown) {
						endGame(2);
						return;
					}
				}

				return;
			}
			hold = altLastChar;
			if (matchesChain(typed)) {
				int[] range = rangeFor(hold);
				int firstPos = range[0];
				int lastPos = range[1];
				// Ranges under 50 codes are scanned in order; larger ones use binary search. A
				// code of 1 or more means the word is in the dictionary.
				if (lastPos - firstPos < 50) {
					result = WordDataUtils.scanRelay1Forward(typed, firstPos, lastPos);
				} else {
					result = WordDataUtils.binarySearchRelay1(typed, firstPos,
							lastPos);
				}
				verified = result >= 1;
			} else {
				verified = false;
				result = 0;
			}
		} else if (matchesChain(typed)) {
			int[] range = rangeFor(hold);
			int firstPos = range[0];
			int lastPos = range[1];
			if (lastPos - firstPos < 50) {
				result = WordDataUtils.scanRelay1Forward(typed, firstPos, lastPos);
			} else {
				result = WordDataUtils.binarySearchRelay1(typed, firstPos,
						lastPos);
			}
			verified = result >= 1;
		} else {
			verified = false;
			result = 0;
		}
		int tempCode;
		// A word not in the dictionary is tried in the temporary-word list next; a hit is marked
		// with result -2.
		if (!verified) {
			tempCode = findTempWord(typed);
			if (tempCode < 0) {
				tempCode = 0;
				result = 0;
			} else {
				result = -2;
			}
		} else {
			tempCode = 0;
		}
		inputStarted = 1;
		int savedIndex;
		// Only a word in neither list is looked up among the player's saved words; result 0 left
		// at the end means it is in no list.
		if (result == 0) {
			savedIndex = findSavedWordIndex(typed);
			if (savedIndex >= 0) {
				result = -1;
			}
		} else {
			savedIndex = 0;
		}
		switch (result) {
		case -2:

			// Temporary words use their own used list, so one already played gives the duplicate
			// toast.
			if (setCodeFlag(5, tempCode) == 1) {
				inputEdit.setHint("Waiting...");
				currentWord = typed;

				lastChar = setLastChar(currentWord, 0);
				setCodeFlag(6, tempCode);
				// Temporary and saved words earn a flat 5 points with no combo or streak.
				bonusPoints = 5;
				if (showPrompt) {
					showBonusMission(currentWord);
				}
				prepareWordTimer();
				wordTimer.start();

				turnCount++;
				switch (gameMode) {
				case 0:
					displayText = "[Temp word]";
					break;
				case 1:
					displayText = "[\uf9f6\u6642\u55ae\u8a9e]";
					break;
				case 2:
					displayText = "[" + currentWord + "]";
					break;

				default:

					displayText = "[" + currentWord + "]";

				}
				entryKind = 0;
				rows.add(new RelayRow(this, 1, turnCount, "  " + currentWord + "  ",
						" " + displayText + " ", subText, getLevelIcon(), true,
						entryKind));
				advanceTurn(1);
				currentWord = "";
				displayText = "";

				subText = "";
				adapter.notifyDataSetChanged();

				// The key timer waits for the score count-up to run and then lets the computer
				// reply in KeyCountDownTimer.onFinish.
				createKeyTimer();
				if (keyTimer != null) {
					keyTimer.start();
				}

			} else {
				showResultToast(1, "");
			}
			inputEdit.setText("");

			break;
		case -1:
			if (setCodeFlag(3, savedIndex) == 1) {
				inputEdit.setHint("Waiting...");
				currentWord = typed;

				lastChar = setLastChar(currentWord, 0);
				setCodeFlag(4, savedIndex);
				bonusPoints = 5;
				prepareWordTimer();
				wordTimer.start();
				turnCount++;

				displayText = "\u2661\u2661\u2661";
				entryKind = 0;
				rows.add(new RelayRow(this, 1, turnCount, "  " + currentWord + "  ",
						" " + displayText + " ", subText, getLevelIcon(), true,
						entryKind));
				advanceTurn(0);
				currentWord = "";
				displayText = "";

				subText = "";
				adapter.notifyDataSetChanged();
				createKeyTimer();
				if (keyTimer != null) {
					keyTimer.start();
				}

			} else {
				showResultToast(1, "");
			}
			inputEdit.setText("");

			break;
		case 0: {
			int terminal = 0;
			int total = typed.length();
			// A word in no list is judged only by its last syllable: a listed terminal syllable
			// allows a nonsense turn, anything else is rejected.
			String saveLastChar = typed.substring(total - 1, total);
			try {
				for (int i = 0; i < allTerminals.length; i++) {
					if (saveLastChar.compareTo(allTerminals[i]) == 0) {
						terminal = 1;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (terminal != 0) {
				pickedCount = pickedCount + 1;
				playTurn(pickedCount, typed);
			} else {

				showResultToast(4, typed);
				mistakes++;
			}
			updateHeartImage();
			inputEdit.setText("");

			break;
		}
		default:

			// For a dictionary word, result is its code. A used code gives the duplicate toast,
			// and a locked word type is refused with that type's name but no life lost.
			if (setCodeFlag(0, result) == 1) {
				if (!isWordTypeUnlocked(result)) {
					WordDataUtils.makeToast(wordTypeNames[wordType], Toast.LENGTH_SHORT).show();
				} else {
					inputEdit.setHint("Waiting...");
					currentWord = typed;
					lastChar = setLastChar(currentWord, 0);
					setCodeFlag(1, result);
					// computeScore runs before prepareWordTimer because the timer's length and the
					// life check both depend on bonusPoints.
					bonusPoints = computeScore(result, currentWord);
					if (showPrompt) {
						showBonusMission(currentWord);
					}
					prepareWordTimer();
					wordTimer.start();
					displayText = describeWord(result);
					// Reads the play count and also increments it on disk as a side effect, so
					// it must run only once per accepted word: under mission type 0 the scoring
					// above has already read it into `entryKind`.
					if (missionType != 0) {
						entryKind = readBookmark(result);
					}
					rows.add(new RelayRow(this, 1, turnCount, "  " + currentWord + "  ",
							" " + displayText + " ", subText, getLevelIcon(), true,
							entryKind));
					advanceTurn(0);
					currentWord = "";

					displayText = "";
					subText = "";
					adapter.notifyDataSetChanged();
					createKeyTimer();
					if (keyTimer != null) {
						keyTimer.start();
					}

				}

			} else {
				showResultToast(1, "");
			}
			inputEdit.setText("");

			break;
		}
		// Game end is checked once after every branch; an open hint panel delays it until the
		// panel closes.
		if (mistakes > 2 && !hintShown) {
			endGame(2);
		}

	}

	/**
	 * Returns the entry at the same index in dueumTarget when word equals a dueumSource entry, or
	 * an empty string when it matches none.
	 */
	private String dueumConvert(String word) {
		String result = "";
		for (int i = 0; i < dueumSource.length; i++) {
			if (word.equals(dueumSource[i])) {
				result = dueumTarget[i];
				return result;
			}
		}
		return result;
	}

	/**
	 * Builds the delay before the computer replies: 50 ms per point when more than 5 points were
	 * earned, else 1 s. A 150-point word waits 7500 ms, about as long as WordCountDownTimer takes
	 * to count those points up. The 500 ms tick does nothing, since onTick is empty.
	 */
	final void createKeyTimer() {

		if (bonusPoints > 5) {
			tickInterval = bonusPoints * 50;
		} else {
			tickInterval = 1000;
		}

		keyTimer = new KeyCountDownTimer(this, tickInterval, 500);

	}

	/**
	 * Reads the word's type digit from wordtype.dat at code - 1 and refuses types 3, 4, 6, 7 and 9
	 * while they are locked. The computer and the hint search use it so they do not offer words
	 * the player could not play. An unreadable byte counts as type 0, which passes.
	 */
	private boolean isWordTypeAllowed(int codeValue) {

		boolean result = true;

		if (!type4Unlocked || !type3Unlocked || !type9Unlocked
				|| !type7Unlocked || !type6Unlocked) {
			int typeDigit = 0;
			String zalrotroLocal = AppContextHolder.getContext().getFilesDir().getPath();
			String readURL = zalrotroLocal + "/Zalrotro/korData/wordtype.dat";
			byte[] readByteBuffer = new byte[1];
			try {
				RandomAccessFile randomFile = new RandomAccessFile(readURL, "r");
				randomFile.seek(codeValue - 1);
				randomFile.read(readByteBuffer, 0, 1);
				String s = new String(readByteBuffer, "KSC5601");
				typeDigit = Integer.valueOf(s);
				randomFile.close();
			} catch (Exception e) {
				e.printStackTrace();
				typeDigit = 0;
			}

			switch (typeDigit) {
			case 3:
				result = type3Unlocked;
				break;
			case 4:
				result = type4Unlocked;
				break;
			case 6:
				result = type6Unlocked;
				break;
			case 7:
				result = type7Unlocked;
				break;
			case 9:
				result = type9Unlocked;
				break;

			}

		}

		return result;

	}

	/**
	 * Reads the word's mission-type digit at code - 1 in missiontype.idx; any read or parse
	 * failure gives 0, which never matches missions 1 to 5.
	 */
	private int readMissionType(int codeValue) {
		int result = 0;
		String zalrotroLocal = AppContextHolder.getContext().getFilesDir().getPath();
		String readURL = zalrotroLocal + "/Zalrotro/korData/missiontype.idx";
		byte[] readByteBuffer = new byte[1];
		try {
			RandomAccessFile randomFile = new RandomAccessFile(readURL, "r");

			randomFile.seek(codeValue - 1);

			randomFile.read(readByteBuffer, 0, 1);
			String s = new String(readByteBuffer, "KSC5601");

			result = Integer.valueOf(s);
			randomFile.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}

		return result;
	}

	/**
	 * Sets up the score count-up for bonusPoints. Words over 5 points tick every 50 ms and, in
	 * time mode 1, are halved; others tick every 200 ms. Passing the next multiple of scoreStep
	 * returns a life while below the top cap: lastScoreMark 950 plus 100 points exceeds 1 × 1000,
	 * so one lost life comes back and the next mark becomes 2000. The timer runs (points + 1)
	 * ticks, so 100 points at 50 ms lasts 5050 ms.
	 */
	private void prepareWordTimer() {
		tickCounter = 0;
		if (bonusPoints > 5) {
			tickInterval = 50;
			if (timeMode == 1) {
				bonusPoints = bonusPoints / 2;
			}
		} else {
			tickInterval = 200;
		}
		if ((lastScoreMark + bonusPoints) > (scoreMultiplier * scoreStep)) {

			if (mistakes > 0 && levelCap < maxWordLength) {
				mistakes--;
				heartLostPending = true;
				updateHeartImage();

			}
			++scoreMultiplier;

		}
		if (bonusPoints > 10) {
			circleProgress.setVisibility(View.VISIBLE);
			progressPointText.setVisibility(View.VISIBLE);
		}

		missionText.setVisibility(View.GONE);
		missionImage.setVisibility(View.VISIBLE);

		// lastScoreMark is set to the score before this word, which WordCountDownTimer counts up
		// from one point per tick.
		lastScoreMark = score;
		totalDuration = (bonusPoints + 1) * tickInterval;
		wordTimer = new WordCountDownTimer(this, totalDuration, tickInterval);

	}

	/**
	 * True when the word starts with lastChar or altLastChar. Before the first submission it first
	 * adopts the word's own first character as lastChar, so the check passes.
	 */
	private boolean matchesChain(String word) {

		boolean match = false;

		if (inputStarted == 0) {
			lastChar = word.substring(0, 1);
		}
		if (lastChar.equals(word.substring(0, 1))
				|| altLastChar.equals(word.substring(0, 1))) {
			match = true;
		}
		return match;
	}

	/**
	 * Picks the row text by display mode: meaning columns 1, 2 or 3 of `WordDataUtils`, or the word
	 * itself. Modes 4 and 5 also fill `subText`. Every call moves `turnCount` forward, so each
	 * call adds one row number.
	 */
	private String describeWord(int codeValue) {
		String meaning = "";
		switch (gameMode) {
		case 0:
			meaning = WordDataUtils.readWordData(codeValue, 1);
			if (meaning.length() < 1) {
				meaning = "...";

			}
			break;
		case 1:
			meaning = WordDataUtils.readWordData(codeValue, 2);
			if (meaning.length() < 1) {
				meaning = "...";

			}
			break;
		case 2:
			meaning = WordDataUtils.readWordData(codeValue, 3);
			break;
		case 3:
			meaning = currentWord;
			break;
		case 4:
			meaning = WordDataUtils.readWordData(codeValue, 3);
			subText = WordDataUtils.readWordData(codeValue, 1);
			break;
		case 5:
			meaning = WordDataUtils.readWordData(codeValue, 3);
			subText = WordDataUtils.readWordData(codeValue, 2);
			break;

		default:
			break;
		}

		turnCount++;

		return meaning;
	}

	/**
	 * Sets a fixed 50-point bonus for the turn the computer could not answer; the 1500 ms timer
	 * with 30 ms ticks fires about 50 times, one per point.
	 */
	final void startFlashTimer() {

		bonusPoints = 50;
		tickCounter = 0;
		flashTimer = new FlashCountDownTimer(this, 1500, 30);

	}

	/**
	 * Appends a word to myword.dat as a fixed 20-byte record at `savedWordCount` × 20, padded with
	 * spaces. KSC5601 text longer than 20 bytes runs into the next slot. The store is full at
	 * 1000 words.
	 */
	void saveWord(String nword) {
		if (savedWordCount >= 1000) {
			WordDataUtils.makeToast(getString(R.string.fullword), Toast.LENGTH_SHORT).show();
		} else {
			String zalrotroLocal = AppContextHolder.getContext().getFilesDir().getPath();
			String writePath = zalrotroLocal + "/Zalrotro/wordDir/myword.dat";
			String saveWord = nword.trim() + "                    ";
			byte[] bytes;

			try {
				RandomAccessFile randomFile = new RandomAccessFile(writePath,
						"rw");
				randomFile.seek(savedWordCount * 20);
				bytes = saveWord.getBytes("KSC5601");
				randomFile.write(bytes);
				savedWords[savedWordCount] = nword.trim();
				latestWord = savedWords[savedWordCount];
				savedWordCount++;
				randomFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Linear search through the saved words loaded so far; -1 when the word is not there.
	 */
	private int findSavedWordIndex(String word) {
		int result = -1;
		try {
			for (int pos = 0; pos < savedWordCount; pos++) {
				if (word.compareTo(savedWords[pos]) == 0) {
					result = pos;
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fills the hint panel. During a hidden-word mission it shows that word; otherwise it runs
	 * findHint. A result longer than one character costs a coin and sets passOk, so the Pass
	 * button only closes the panel. When nothing is found, the main timer paused by
	 * HintClickListener is restarted and Pass will instead skip the turn. It returns the shown
	 * text.
	 */
	final String showHintAnswer() {
		String result = "";
		int found = 0;

		if (showPrompt && missionActive) {
			result = currentMission;
		} else {
			result = findHint();
		}
		try {

			int len = result.length();
			if (result != "0" && len > 1) {
				found = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			found = 0;
		}

		switch (found) {

		case 1:
			hintCoins--;
			AppPrefs.setRelayPoint(hintCoins);
			SecurityFileManager.saveLevel(hintCoins);
			passOk = true;
			passButton.setText(getString(R.string.hintok));
			break;

		default:
			passOk = false;
			passButton.setText(getString(R.string.hintpass));
			if (mainTimer != null) {

				mainTimer.start();
			}

			result = "Cannot find word !";
		}
		Animation slideAnimation = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
				R.anim.slide_in_down);
		hintLayout.startAnimation(slideAnimation);
		missionLayout.setVisibility(View.INVISIBLE);
		outCountImage.setVisibility(View.INVISIBLE);
		scoreButton.setVisibility(View.INVISIBLE);
		missionText.setVisibility(View.INVISIBLE);
		nonPassButton.setVisibility(View.INVISIBLE);
		hintLayout.setVisibility(View.VISIBLE);

		ImageView mHintImage = (ImageView) findViewById(R.id.hintimage);
		mHintImage.setVisibility(View.VISIBLE);
		TextView hintText = (TextView) findViewById(R.id.iv_hint_num);
		TextView hintWordText = (TextView) findViewById(R.id.tv_hint_msg);
		hintText.setText(String.valueOf(hintCoins));
		hintCounter.setText(String.valueOf(hintCoins));
		hintWordText.setText(result);
		return result;

	}

	/**
	 * Plays a size animation: 0 on the hint button (30 s left), 1 on the heart image (life
	 * returned), 2 on the mission image.
	 */
	private void animateImage(int code) {

		switch (code) {
		case 0:
			Animation imageAnimation = AnimationUtils.loadAnimation(appContext,
					R.anim.size_ani);
			hintButton.startAnimation(imageAnimation);
			break;
		case 1:
			Animation customAnimation = AnimationUtils.loadAnimation(appContext,
					R.anim.size_large_ani);
			outCountImage.startAnimation(customAnimation);
			break;
		case 2:
			Animation image2Animation = AnimationUtils.loadAnimation(appContext,
					R.anim.size_ani);
			missionImage.startAnimation(image2Animation);
			break;

		default:
			break;
		}

	}

	/**
	 * Looks for a hint in two passes. The first accepts only mission-scoring words at grade limits
	 * 1, 3, 5, 7 and 9; if none is found, the second accepts any word at limits 1 to 9. The result
	 * is the word, or "0" when nothing fits.
	 */
	private String findHint() {

		String result = "0";
		int pos = 1;

		while (result.equals("0") && pos < 10) {
			result = findHintAny(pos, true);
			pos = pos + 2;
		}

		pos = 1;
		if (result == "0") {
			while (result.equals("0") && pos < 10) {
				result = findHintAny(pos, false);
				pos++;
			}
		}

		return result;

	}

	/**
	 * Shows or hides a surprise mission after a word, then restarts the turn timer from zero. With
	 * type 1 and no mission on screen, once more than two words are counted in the grade, a roll
	 * of 1 or 2 out of 0 to 4 (2 in 5) opens a mission. Roll 1 gives an end-syllable mission and
	 * roll 2 a hidden-word mission. Type 0, used at setup, only sets the input hint.
	 */
	private void promptMission(int type) {
		boolean live = false;
		int roll = 5;

		// After a grade-up, the counter is zeroed again here because promptMission runs after the
		// turn that caused it.
		if (gradeUpPending) {
			gradeProgress = 0;
			updateCounter(gradeProgress);
		}

		inputEdit.setHint(hintWord);

		switch (type) {
		case 1:

			Random random = new Random();
			try {
				roll = random.nextInt(5);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!showPrompt && gradeProgress > 2) {
				if (roll == 1 || roll == 2) {
					live = true;
				}

			}

			if (live) {
				showMission(roll);
			} else {
				missionLayout.setVisibility(View.INVISIBLE);

				try {
					if (surpriseAnimation.isRunning()) {
						surpriseAnimation.stop();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				showPrompt = false;

			}
			timerTicks = 0;
			if (mainTimer != null) {

				mainTimer.start();
			}

			break;

		default:
			break;

		}

	}

	/**
	 * Loads the string resources and looks up the views. The twenty mission syllables are shuffled
	 * once per launch, so surprise missions come in a new order each time; the resource must hold
	 * at least twenty entries. The surprise image's background must be an AnimationDrawable for
	 * the cast at the end.
	 */
	private void initViews() {
		missionTypes = getResources().getStringArray(R.array.mission_type);
		wordTypeNames = getResources().getStringArray(R.array.word_type);
		missionChars = getResources().getStringArray(R.array.mission_char);
		ArrayList list = new ArrayList();
		for (int i = 0; i < 20; i++) {

			list.add(missionChars[i]);
		}
		Collections.shuffle(list);
		for (int i = 0; i < 20; i++) {

			missionChars[i] = (String) list.get(i);
		}

		missionComments = getResources().getStringArray(
				R.array.missioncomment_kor);
		falseChars = getResources().getStringArray(R.array.false_char);
		hintButton = (ImageButton) findViewById(R.id.g_ib_keyboard_key_hint);
		enterButton = (ImageButton) findViewById(R.id.g_ib_keyboard_key_enter);
		progressPointText = (TextView) findViewById(R.id.progcircle_point);
		scoreButton = (Button) findViewById(R.id.g_tv_keyboard_score);
		scoreButton.setTextColor(colorPalette[7]);
		scoreButton.setText("0");
		for (int i = 0; i < 15; i++) {
			streakFlags[i] = 0;
		}
		exitButton = (Button) findViewById(R.id.exit_btn);
		continueButton = (Button) findViewById(R.id.continue_btn);
		passButton = (Button) findViewById(R.id.pass_btn);
		nonPassButton = (Button) findViewById(R.id.nonpass_btn);
		missionText = (TextView) findViewById(R.id.display_mission);
		bestScore = GamePrefs.getBestScore();
		outCountImage = (ImageView) findViewById(R.id.g_iv_keyboard_out_count);
		relayList = (ListView) findViewById(R.id.g_lv_relay);
		inputCounter = (TextView) findViewById(R.id.g_ib_input);
		hintCounter = (TextView) findViewById(R.id.g_ib_hint);
		inputEdit = (EditText) findViewById(R.id.et_settings_input_word);
		inputEdit.setPrivateImeOptions("defaultInputmode=korean;");
		inputEdit.setFilters(new InputFilter[] { inputFilter });
		inputEdit.setOnKeyListener(keyListener);
		missionImage = (ImageView) findViewById(R.id.missionimage);
		missionImage.setVisibility(View.GONE);
		backImage = (ImageView) findViewById(R.id.back_image);
		levelImage = (ImageView) findViewById(R.id.level_image);
		// The saved colour index is taken modulo the six backgrounds, so an out-of-range
		// preference still picks a valid one.
		themeIndex = GamePrefs.getBackColor() % backgroundRes.length;
		backImage.setBackgroundResource(backgroundRes[themeIndex]);
		hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.g_rl_title);
		lastLayout = (RelativeLayout) findViewById(R.id.g_rl_last);
		missionLayout = (LinearLayout) findViewById(R.id.g_rl_mission);
		surpriseMissionText = (TextView) findViewById(R.id.surprise_mission);
		surpriseImage = (ImageView) findViewById(R.id.surpriseimage);
		this.surpriseAnimation = (AnimationDrawable) surpriseImage.getBackground();

	}

	/**
	 * Opens a surprise mission. Type 1 takes the next shuffled syllable and asks for a word ending
	 * with it. Any other type picks a hint word as the computer's hidden word and shows only its
	 * length. That type returns early while such a mission is already active or when no word is
	 * found. The highlighted part of the text is coloured, and showPrompt is set so the next
	 * submitWord closes the panel.
	 */
	private void showMission(int type) {
		String mission = "";
		String highlight = "";

		switch (type) {

		case 1:
			missionActive = false;
			missionIndex++;
			// The counter is raised before it is used, so the first mission takes entry 1, and
			// entry 0 is reached after nineteen more.
			missionIndex = missionIndex % 20;
			currentMission = missionChars[missionIndex];
			highlight = "[ " + currentMission + " ]";
			mission = "  (깜짝미션) 끝글자가 " + highlight + " 인 단어" + "    ";
			WordDataUtils.playSoundClip(6, soundEnabled,
					1.0F);

			break;
		default:
			if (missionActive) {
				return;
			}

			String word = findHint();

			try {
				if (word.trim().length() < 2) {
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			currentMission = word.trim();
			highlight = "[" + String.valueOf(currentMission.length()) + "글자]  ";
			mission = " 컴퓨터 생각은 무엇일까요 ? " + highlight;
			missionActive = true;
			WordDataUtils.playSoundClip(6, soundEnabled,
					1.0F);

			break;
		}
		missionLayout.setVisibility(View.VISIBLE);
		surpriseMissionText.setText(mission);
		highlightText(surpriseMissionText, mission,
				highlight, -8388480);
		Animation slideAnimation = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
				R.anim.translate_left_slow);
		missionLayout.startAnimation(slideAnimation);

		showPrompt = true;
		if (this.surpriseAnimation != null) {

			this.surpriseAnimation.start();
		}

	}

	/**
	 * Reads and increments a per-word play counter in bookmark.idx at the word code itself,
	 * with a minimum of 1. A word seen for the first time raises the stored total. Bytes above 100
	 * are read as 100. A read error returns 0, which the callers score as a new word.
	 */
	private byte readBookmark(int codeValue) {
		byte playCount = 100;
		String zalrotroLocal = AppContextHolder.getContext().getFilesDir().getPath();
		String readURL = zalrotroLocal + "/Zalrotro/wordDir/bookmark.idx";
		byte[] readByteBuffer = new byte[1];
		int offset = codeValue;

		if (offset < 1) {
			offset = 1;
		}
		// The file is opened for writing too, because the same byte is written back with the count
		// raised by one.
		RandomAccessFile randomFile;
		try {
			randomFile = new RandomAccessFile(readURL, "rw");

			randomFile.seek(offset);
			randomFile.read(readByteBuffer, 0, 1);

			if (readByteBuffer[0] <= 100) {
				playCount = readByteBuffer[0];
			}
		} catch (Exception e) {
			playCount = 0;
			e.printStackTrace();
			return playCount;
		}
		try {
			if (playCount < 1) {
				bookmarkCount++;
				GamePrefs.setRelayMode(bookmarkCount);
			}
			randomFile.seek(offset);
			// write(int) stores the low byte, so the count keeps growing on disk; values above 100
			// are read back as 100.
			randomFile.write(playCount + 1);
			randomFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return playCount;

	}

	/**
	 * Loads preferences and word tables; it needs the views from initViews. Hint coins are raised
	 * to at least 2. allTerminals is built from bucketKeys followed by endChars, so the two
	 * together must fit its 2000 slots. The turn time is 120 s or 300 s, and the progress bar's
	 * maximum is that time in seconds.
	 */
	private void loadSettings() {

		hintCoins = AppPrefs.getRelayPoint();
		if (hintCoins < 2) {
			hintCoins = 2;
			AppPrefs.setRelayPoint(hintCoins);
			SecurityFileManager.saveLevel(hintCoins);
		}

		hintCounter.setText(String.valueOf(hintCoins));

		if (GamePrefs.isUseSound()) {

			soundEnabled = 1;
		} else {
			soundEnabled = 0;
		}

		bookmarkCount = GamePrefs.getRelayMode();

		playerName = GamePrefs.getNickName();
		rowLayoutType = GamePrefs.getRelayBalloon();
		startMode = 0;
		gameMode = GamePrefs.getWordLevel();
		wordCodes = WordDataUtils.readIndexList(0);
		rangeStarts = WordDataUtils.readIndexList(10);
		rangeKeys = WordDataUtils.readCharList();
		bucketStarts = WordDataUtils.readChar2IndexList();
		bucketKeys = WordDataUtils.readChar2List();
		difficulty = GamePrefs.getDifficulty();
		updateDifficulty(0);
		endChars = getResources().getStringArray(R.array.end_char);
		happyChars = getResources().getStringArray(R.array.happy_char);
		int keyCount = bucketKeys.length;
		for (int i = 0; i < keyCount; i++) {
			allTerminals[i] = bucketKeys[i];
		}
		for (int i = 0; i < endChars.length; i++) {
			allTerminals[i + keyCount] = endChars[i];
		}

		initialGrade = 0;
		gradeLevel = initialGrade;
		limitProgress = (ProgressBar) findViewById(R.id.g_pb_keyboard_limited_time);
		circleProgress = (ProgressBar) findViewById(R.id.progcircle);
		circleProgress.setVisibility(View.GONE);
		timeMode = GamePrefs.getTimeMode();
		if (timeMode == 0) {
			gameDurationMs = 120000;
			maxProgress = gameDurationMs / 1000;
		} else {
			gameDurationMs = 300000;
			maxProgress = gameDurationMs / 1000;
		}
		limitProgress.setMax(maxProgress);
		updateHeartImage();
		promptMission(0);
	}

	/**
	 * Returns the code of a random unused dictionary word, drawing indexes from 1 up to length - 3
	 * until one is free. If the code list is unusable, the draw falls back to an index between 1
	 * and 100.
	 */
	private int pickRandomCode() {
		int findCode = 1;
		Random random = new Random();
		try {
			findCode = random.nextInt(wordCodes.length - 3) + 1;
			byte unused = setCodeFlag(0, wordCodes[findCode]);
			while (unused < 1) {
				findCode = random.nextInt(wordCodes.length - 3) + 1;
				unused = setCodeFlag(0, wordCodes[findCode]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			findCode = random.nextInt(100) + 1;
		}

		return wordCodes[findCode];
	}

	/**
	 * Shows the heart image for the current lives lost; counts above 3 leave it unchanged.
	 * heartLostPending is set only when prepareWordTimer gives a life back, which adds an
	 * animation and a sound, and is cleared after one showing.
	 */
	final void updateHeartImage() {
		if (mistakes <= 3) {
			outCountImage.setImageBitmap(null);
			outCountImage.setImageResource(heartImages[mistakes]);
			if (heartLostPending) {
				animateImage(1);
				WordDataUtils.playSoundClip(10, soundEnabled,
						1.0F);

			}

			heartLostPending = false;
		}

	}

	/**
	 * Lets the computer reply and returns true if it added a word. The turn timer is stopped
	 * first, and at the grade cap it only sets timeUp. Otherwise it draws a minimum length of 2 or
	 * 3, redrawing once if it equals the last draw. It then tries grade limits 2 to searchDepth +
	 * 1 from targetChar. With minimum length 3 it retries at 2, and when targetChar was the
	 * alternate syllable it tries lastChar. Example: searchDepth 3 tries limits 2, 3 and 4.
	 */
	final boolean computerTurn() {
		int roll;
		int result = 0;
		boolean relayed = false;
		Random seed = new Random();
		try {
			roll = seed.nextInt(2) + 2;
		} catch (Exception e) {
			e.printStackTrace();
			roll = 2;
		}

		if (mainTimer != null) {
			mainTimer.cancel();
			timerTicks = 0;

		}
		if (gradeLevel >= levelCap) {

			timeUp = true;

		} else {

			try {
				if (lastDice == roll) {
					roll = seed.nextInt(2) + 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				roll = 2;
			}

			lastDice = roll;
			updateHeartImage();
			boolean step = true;
			int level = 1;
			// Raising the grade limit step by step means the easiest fitting words are found
			// first; level starts at 1 and is raised before each try.
			while (step && level <= searchDepth) {
				level++;
				result = pickWordInRange(targetChar, level, roll);
				if (result == 1) {
					step = false;
				}
			}

			step = true;
			level = 1;
			if (result != 1 && roll == 3) {
				while (step && level <= searchDepth && roll == 3) {
					level++;

					result = pickWordInRange(targetChar, level, 2);
					if (result == 1) {
						step = false;
					}
				}
			}
			if (result != 1) {
				if (!lastChar.equals(targetChar) && hintAllowed) {
					step = true;
					level = 1;
					while (step && level <= searchDepth) {
						level++;
						result = pickWordInRange(lastChar, level, 2);
						if (result == 1) {
							step = false;
						}
					}
				}
			}
			if (result == 1) {

				try {

					rows.add(new RelayRow(this, 0, turnCount, "  " + currentWord + "  ",
							" " + displayText + " ", subText, getLevelIcon(), true,
							entryKind));

					lastChar = setLastChar(currentWord, 0);

					if (!rows.isEmpty()) {
						// Selecting the position one past the last row scrolls the list to its end
						// so the new reply is visible.
						relayList.setSelection((rows.size()));
					}

					adapter.notifyDataSetChanged();

					// promptMission restarts the main timer, so the player's time only runs after
					// the computer has answered.
					promptMission(1);
					relayed = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return relayed;
	}

	/**
	 * Called once a second by the main timer to fill the time bar; with 120 s, the hint button
	 * pulses at tick 90, when 30 seconds are left.
	 */
	final void tickProgress() {

		if (timerTicks < maxProgress) {
			timerTicks++;
			limitProgress.setProgress(timerTicks);

			if (timerTicks == maxProgress - 30) {
				animateImage(0);

			}
		}

	}

	/**
	 * The exit dialog is started with request code 2; onActivityResult closes this screen when it
	 * returns RESULT_OK.
	 */
	private void showExitDialog() {
		try {

			Intent intent = new Intent();

			intent.setClass(AppContextHolder.getContext(),
					Exit_Activity.class);
			intent.putExtra(
					"extras_dialog_type",
					2);
			startActivityForResult(intent, 2);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the row icon name from the grade: grade 3 gives n_img_relay_level03, grades 10 and up
	 * use the level 10 name, and above 10 the icon alternates between speed1 and speed2 by parity.
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	private int getLevelIcon() {

		int wordLevel = gradeLevel;
		String iconMid = "";

		String iconPre = "n_img_relay_level0";

		if (wordLevel > 9) {
			iconMid = String.valueOf(10);
		} else {
			iconMid = String.valueOf(wordLevel);
		}
		String iconType = iconPre + iconMid;
		if (wordLevel > 10) {

			if (wordLevel % 2 == 0) {
				iconType = "speed1";
			} else {
				iconType = "speed2";
			}
		}
		return getResources().getIdentifier(iconType, "drawable",
				getApplicationContext().getPackageName());
	}

	/**
	 * Chooses the row layout from the balloon preference; any value other than 1 or 2 uses the
	 * first layout.
	 */
	private int rowLayoutId() {
		int layout;
		switch (rowLayoutType) {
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
	 * Reads the six rule digits from GamePrefs into the unlock flags. On a parse failure the
	 * digits read so far are kept and slot 0 is switched on. Only a digit of 1 enables an option,
	 * and nothing here locks one. It then caps the saved-word count at 1000 and loads that many
	 * words from myword.dat.
	 */
	private void loadUnlockFlags() {
		String flagSet = GamePrefs.getGameRule();
		String found = "";
		try {
			for (int i = 0; i < unlockCount; i++) {
				found = flagSet.substring(i, i + 1);
				unlockFlags[i] = Integer.valueOf(found);
			}
		} catch (Exception e) {
			e.printStackTrace();
			unlockFlags[0] = 1;
		}

		if (unlockFlags[0] == 1) {
			hintAllowed = true;
		}
		if (unlockFlags[1] == 1) {
			type3Unlocked = true;
		}
		if (unlockFlags[2] == 1) {
			type4Unlocked = true;
		}
		if (unlockFlags[3] == 1) {
			type9Unlocked = true;
		}
		if (unlockFlags[4] == 1) {

			type7Unlocked = true;
		}
		if (unlockFlags[5] == 1) {
			type6Unlocked = true;
		}
		savedWordCount = GamePrefs.getSoundChar();
		if (savedWordCount > 1000) {
			savedWordCount = 1000;

		}
		loadWordFile();
	}

	/**
	 * Picks a new mission for the grade. ticket is drawn from 0 to 7 again until it differs from
	 * the current type and is not 3. Mission 0, which rewards unplayed words, is replaced by
	 * mission 4 until 1000 words have been bookmarked. The choice is applied only when
	 * missionChosen is false; submitWord clears it for each word.
	 */
	private void pickMission() {
		byte[] missionArray = new byte[9];
		missionArray[1] = 1;
		missionArray[2] = 2;
		missionArray[3] = 3;
		missionArray[4] = 4;
		missionArray[5] = 5;
		missionArray[6] = 6;
		missionArray[7] = 7;
		missionArray[8] = 8;
		Random seed = new Random();
		int ticket = 0;
		try {

			ticket = seed.nextInt(8);

			// missionArray[i] equals i, so this compares the current mission with the ticket
			// itself.
			while (missionType == missionArray[ticket] || ticket == 3) {

				ticket = seed.nextInt(8);

			}

		} catch (Exception e) {
			e.printStackTrace();
			ticket = 3;
		}

		if (bookmarkCount < 1000 && ticket == 0) {
			ticket = 4;
		}

		if (!missionChosen) {
			missionType = missionArray[ticket];
			missionName = missionTypes[ticket];
			missionText.setText(missionName);
			missionText.setTextColor(colorPalette[themeIndex]);
			missionChosen = true;
			if (soundEnabled == 1) {
				if (speechReady) {
					if (turnCount > 1) {
						TtsHelper.speak("new mission", 0.8F, 0);
					} else {
						TtsHelper.speak("check mission", 0.8F, 0);

					}

				}
			}

		}

	}

	/**
	 * Reads savedWordCount 20-byte records from myword.dat into savedWords. If the file cannot be
	 * read, the list is emptied and the count set to 0, so later saves start at the first record.
	 */
	private void loadWordFile() {

		String zalrotroLocal = AppContextHolder.getContext().getFilesDir().getPath();
		String wordPath = zalrotroLocal + "/Zalrotro/wordDir/myword.dat";
		byte[] readBytes = new byte[20];
		savedWords[0] = " ";

		try {
			RandomAccessFile randomFile = new RandomAccessFile(wordPath, "r");
			for (int i = 0; i < savedWordCount; i++) {

				randomFile.seek(i * 20);
				randomFile.read(readBytes, 0, 20);

				String s = WordDataUtils.decodeKsc(
						readBytes, 0, 19);
				savedWords[i] = s.trim();
			}
			randomFile.close();

		} catch (Exception e) {

			e.printStackTrace();
			for (int i = 0; i < savedWordCount; i++) {
				savedWords[i] = "";
			}
			savedWordCount = 0;

		}

	}

	@Override
	public void finish() {
		super.finish();

	}

	/**
	 * Request 2 is the exit dialog and request 5 the ranking screen. A ranking result with
	 * point_dialog closes this screen and passes that flag back; any other OK result resets all
	 * game state and places a new first word. Cancelling the ranking screen closes this screen
	 * too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				finish();
				break;
			case 5:
				Intent intent;
				boolean pointDialog = data.getBooleanExtra("point_dialog", false);
				if (pointDialog) {
					intent = new Intent();
					intent.putExtra("point_dialog", true);
					setResult(RESULT_CANCELED, intent);
					finish();
					break;
				}
				// The list and timer are cleared before the counters, because startFirstWord at
				// the end adds the first row and restarts the timer.
				adapter.clear();

				if (mainTimer != null) {
					mainTimer.cancel();
				}
				turnCount = 0;
				selectedIndex = -1;
				lastDice = 0;
				setCodeFlag(2, 0);
				inputStarted = 0;
				gameEnded = 0;
				comboCount = 0;
				turnParity = 0;
				resultShown = false;

				score = 0;
				shortAnswerCount = 0;
				usedCount = 0;
				pickedCount = 0;
				// Recomputes the base search depth for the new game, which can lock word types
				// again on the hardest level without rereading the game rule.
				updateDifficulty(0);
				for (int i = 0; i < 15; i++) {
					streakFlags[i] = 0;
				}
				scoreButton.setText("0");
				mistakes = 0;
				scoreMultiplier = 1;
				updateHeartImage();
				timerTicks = 0;
				gradeLevel = initialGrade;
				limitProgress.setProgress(timerTicks);
				gradeProgress = 0;
				updateCounter(gradeProgress);

				setCodeFlag(2, 0);
				startFirstWord();

				break;

			default:
				break;
			}

		} else {
			switch (requestCode) {

			case 5:
				finish();
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and keep-screen-on flag are set before super.onCreate so they apply to the
		// window.
		setTheme(R.style.Theme_MainA);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		sdkVersion = getIntent().getExtras().getInt("version");
		setContentView(R.layout.relay_activity);
		// The device API level decides whether speech is set up here and whether tapped rows are
		// spoken.
		sdkVersion = Build.VERSION.SDK_INT;
		appContext = AppContextHolder.getContext();
		if (sdkVersion > 14) {
			if (TtsHelper.isGoogleTtsInstalled()) {
				speechReady = true;
				ZalrotroApplication.getInstance().initTts();
			} else {
				speechReady = false;
			}

		}

		// The setup order matters: loadSettings uses views from initViews, and the adapter's
		// layout uses rowLayoutType, which loadSettings reads.
		initViews();
		loadSettings();
		loadUnlockFlags();
		rows = new ArrayList();
		adapter = new RelayAdapter(this, getApplicationContext(), rowLayoutId(), rows);
		relayList.setAdapter(adapter);
		relayList.setOnItemClickListener(itemClickListener);
		sentenceAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.sentence_ani);
		sentenceAnim.setAnimationListener(new SentenceAnimListener(this));
		// Built after loadSettings, so the turn limit matches the chosen time mode; it ticks once
		// a second to advance the time bar.
		mainTimer = new MainCountDownTimer(this, gameDurationMs, 1000);
		shortTimer = new ShortCountDownTimer(this, 300, 100);
		enterButton.setOnClickListener(new EnterClickListener(this));
		exitButton.setOnClickListener(new ExitClickListener(this));
		continueButton.setOnClickListener(new ContinueClickListener(this));

		nonPassButton.setOnClickListener(new NonPassClickListener(this));
		passButton.setOnClickListener(new PassClickListener(this));
		hintButton.setOnClickListener(new HintClickListener(this));
		titleLayout.setOnClickListener(new TitleClickListener(this));
		inputCounter.setOnClickListener(new InputClickListener(this));

		// startMode is set to 0 in loadSettings, so this branch places the first word.
		switch (startMode) {
		case 0:
			lastDice = 0;
			turnCount = 0;
			selectedIndex = -1;
			setCodeFlag(2, 0);
			startFirstWord();
			break;

		}

	}

	@Override
	protected void onDestroy() {

		// The saved-word count is written on destroy so the next launch reads the same number of
		// records from myword.dat.
		ViewCleaner.clean(getWindow().getDecorView());
		adapter.clear();
		GamePrefs.setSoundChar(savedWordCount);
		if (mainTimer != null) {
			mainTimer.cancel();
			mainTimer = null;
		}
		if (shortTimer != null) {
			shortTimer.cancel();
			shortTimer = null;
		}
		if (this.surpriseAnimation != null) {
			this.surpriseAnimation.stop();
			this.surpriseAnimation = null;
		}
		System.gc();
		adapter = null;
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After the game ends every key is ignored, including Back, until the ranking screen
		// returns.
		if (gameEnded == 1) {
			return false;
		}

		switch (keyCode) {
		// Before the first word, Back closes the screen directly. Once play has
		// started, it asks through the exit dialog first, and the key is used up so that it does
		// not also close the screen.
		case KeyEvent.KEYCODE_BACK:
			if (inputStarted == 0) {
				finish();
				overridePendingTransition(R.anim.normal_activity, R.anim.disappear);
			} else {
				showExitDialog();
				return true;
			}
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

	/**
	 * One row of the relay list. Speaker 0 is the computer and 1 the player; `number` is the
	 * turn number the row was added at, and `mode` the entry kind (for a dictionary word the
	 * player entered, its play count from bookmark.idx).
	 */
	static class RelayRow {
		private int speaker;
		private int number;
		private String word;
		private String meaning;
		private String sentence;
		private int imageRes;
		private boolean active;
		private int mode;

		RelayRow(HackRelay_Activity activity, int speaker, int number, String word,
				String meaning, String sentence, int imageRes, boolean active, int mode) {
			this.speaker = speaker;
			this.number = number;
			this.word = word;
			this.meaning = meaning;
			this.sentence = sentence;
			this.imageRes = imageRes;
			this.active = active;
			this.mode = mode;
		}

		int getSpeaker() {
			return speaker;
		}

		int getNumber() {
			return number;
		}

		boolean isActive() {
			return active;
		}

		int getMode() {
			return mode;
		}

		String getWord() {
			return word;
		}

		String getMeaning() {
			return meaning;
		}

		String getSentence() {
			return sentence;
		}

		int getImageRes() {
			return imageRes;
		}
	}

	/**
	 * Shows computer rows with the *0 views and player rows with the *1 views of the row layout.
	 * The meaning of the row whose turn number equals `selectedIndex` is marked selected.
	 */
	static class RelayAdapter extends ArrayAdapter {
		private HackRelay_Activity activity;
		private int resource;
		private ArrayList<RelayRow> items;
		private LayoutInflater inflater;

		RelayAdapter(HackRelay_Activity activity, Context context, int resource, ArrayList items) {
			super(context, resource, items);
			this.activity = activity;
			this.resource = resource;
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getPosition(Object item) {
			return items.lastIndexOf(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			if (convertView == null) {
				// Rows are reused, so each branch below hides the other speaker's views before
				// filling its own.
				row = inflater.inflate(resource, null);
			} else {
				row = convertView;
			}
			RelayRow entry = items.get(position);
			if (entry != null) {
				ImageView comImage = (ImageView) row.findViewById(R.id.comimage);
				((ImageView) row.findViewById(R.id.word_image)).setVisibility(View.GONE);
				((ImageView) row.findViewById(R.id.word_imagecom)).setVisibility(View.GONE);
				switch (entry.getSpeaker()) {
				case 0: {
					// the computer's word
					comImage.setVisibility(View.VISIBLE);
					((TextView) row.findViewById(R.id.insertitem1)).setVisibility(View.INVISIBLE);
					((TextView) row.findViewById(R.id.sol1)).setVisibility(View.INVISIBLE);
					((TextView) row.findViewById(R.id.sentence1)).setVisibility(View.GONE);
					TextView sentenceView = (TextView) row.findViewById(R.id.sentence0);
					TextView wordView = (TextView) row.findViewById(R.id.insertitem0);
					wordView.setVisibility(View.VISIBLE);
					TextView meaningView = (TextView) row.findViewById(R.id.sol0);
					if (entry.getSentence().length() > 0) {
						sentenceView.setVisibility(View.VISIBLE);
						sentenceView.setTextColor(activity.colorPalette[activity.themeIndex]);
						sentenceView.setText(entry.getSentence());
					} else {
						sentenceView.setVisibility(View.GONE);
					}
					meaningView.setVisibility(View.VISIBLE);
					meaningView.setSelected(activity.selectedIndex == entry.getNumber());
					// An inactive row shows a fixed image instead of the grade icon.
					comImage.setImageResource(entry.isActive() ? entry.getImageRes()
							: R.drawable.n_img_relay_saojeng);
					meaningView.setText(entry.getMeaning());
					wordView.setText(entry.getWord());
					wordView.setTextColor(Color.BLACK);
					break;
				}
				case 1: {
					// the player's word
					comImage.setVisibility(View.INVISIBLE);
					((TextView) row.findViewById(R.id.insertitem0)).setVisibility(View.INVISIBLE);
					((TextView) row.findViewById(R.id.sol0)).setVisibility(View.INVISIBLE);
					((TextView) row.findViewById(R.id.sentence0)).setVisibility(View.GONE);
					TextView sentenceView = (TextView) row.findViewById(R.id.sentence1);
					TextView wordView = (TextView) row.findViewById(R.id.insertitem1);
					wordView.setVisibility(View.VISIBLE);
					TextView meaningView = (TextView) row.findViewById(R.id.sol1);
					if (entry.getSentence().length() > 0) {
						sentenceView.setVisibility(View.VISIBLE);
						sentenceView.setTextColor(activity.colorPalette[activity.themeIndex]);
						sentenceView.setText(entry.getSentence());
					} else {
						sentenceView.setVisibility(View.GONE);
					}
					meaningView.setVisibility(View.VISIBLE);
					meaningView.setText(entry.getMeaning());
					meaningView.setSelected(activity.selectedIndex == entry.getNumber());
					wordView.setText(entry.getWord());
					// Player words of inactive rows are shown in grey; every row added in this
					// file is active.
					wordView.setTextColor(entry.isActive() ? Color.BLACK : 0xffc0c0c0);
					break;
				}
				default:
					break;
				}
			}
			return row;
		}
	}

	/**
	 * Has empty callbacks; sentenceAnim is only played for its visual effect.
	 */
	static class SentenceAnimListener implements Animation.AnimationListener {
		SentenceAnimListener(HackRelay_Activity activity) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Runs while the level image grows after the last grade: at the top cap the game ends,
	 * otherwise the player chooses between exit and continue.
	 */
	static class SizeLongAnimListener implements Animation.AnimationListener {
		private HackRelay_Activity activity;

		SizeLongAnimListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// A cap equal to the top value means the player has already continued, so the game
			// ends now instead of offering the choice again.
			if (activity.levelCap == maxWordLength) {
				activity.endGame(0);
			} else {
				activity.exitButton.setVisibility(View.VISIBLE);
				activity.continueButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			try {
				// Picks one of the five cheer images at random for the level image.
				int cheer = new Random().nextInt(5);
				activity.levelImage.setImageResource(activity.cheerImages[cheer]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Typing closes an open hint panel. Input is held to 20 characters and refused once the
	 * grade cap has been reached.
	 */
	static class KoreanInputFilter implements InputFilter {
		private HackRelay_Activity activity;

		KoreanInputFilter(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {
			// Typing while a hint request is pending closes the panel and cancels that request.
			if (activity.hintBlocked) {
				activity.hintLayout.setVisibility(View.INVISIBLE);
				activity.outCountImage.setVisibility(View.VISIBLE);
				activity.scoreButton.setVisibility(View.VISIBLE);
				activity.missionText.setVisibility(View.VISIBLE);
				if (activity.showPrompt) {
					activity.missionLayout.setVisibility(View.VISIBLE);
				}
				activity.hintBlocked = false;
			}

			int inputStringLength = activity.inputEdit.getText().toString().length();
			// The hint panel closes once the field is nearly empty, and a game end held back while
			// it was open happens here.
			if (activity.hintShown && inputStringLength < 2) {
				activity.hintLayout.setVisibility(View.INVISIBLE);
				activity.outCountImage.setVisibility(View.VISIBLE);
				activity.scoreButton.setVisibility(View.VISIBLE);
				activity.missionText.setVisibility(View.VISIBLE);
				if (activity.showPrompt) {
					activity.missionLayout.setVisibility(View.VISIBLE);
				}
				activity.hintShown = false;
				if (activity.mistakes > 2) {
					activity.endGame(2);
				}
			}

			// Returning null keeps the typed text as it is, while an empty string drops it; input
			// stops at 20 characters and after timeUp.
			if (activity.inputEdit.length() < 20 && !activity.timeUp) {
				return null;
			}
			return "";
		}
	}

	/** The Enter key of the keyboard submits the typed word. */
	static class InputKeyHandler implements View.OnKeyListener {
		private HackRelay_Activity activity;

		InputKeyHandler(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Only the key release counts, so one press submits the word once; the key is then
			// consumed.
			boolean enterReleased = keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP;
			if (!enterReleased) {
				return false;
			}
			String word = activity.inputEdit.getText().toString();
			activity.submitWord(word);
			return true;
		}
	}

	/** A tap on a row selects it and speaks its word. */
	static class ItemClickHandler implements AdapterView.OnItemClickListener {
		private HackRelay_Activity activity;

		ItemClickHandler(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Taps are ignored while a hint panel is open or pending.
			if (activity.hintShown || activity.hintBlocked) {
				return;
			}
			RelayRow row = (RelayRow) activity.rows.get(position);
			// Rows are numbered from 1 while list positions start at 0, hence position + 1 for the
			// adapter's selection match.
			activity.selectedIndex = position + 1;
			if (activity.sdkVersion > 14) {
				activity.speakWord(row.getWord(), row.getMeaning(), row.getSentence());
			}
			activity.adapter.notifyDataSetChanged();
		}
	}

	/** The time limit for one turn: running out costs a life, and the third one ends the game. */
	static class MainCountDownTimer extends CountDownTimer {
		private HackRelay_Activity activity;

		MainCountDownTimer(HackRelay_Activity activity, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onFinish() {
			activity.mistakes++;
			activity.timerTicks = 0;
			activity.updateHeartImage();
			// A lost life restarts the full turn time unless this third loss ends the game.
			if (activity.gameEnded == 0 && activity.mistakes > 2) {
				activity.endGame(2);
			} else {
				activity.mainTimer.start();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			activity.tickProgress();
		}
	}

	/** The short pause after the Hint button before the hint is shown. */
	static class ShortCountDownTimer extends CountDownTimer {
		private HackRelay_Activity activity;

		ShortCountDownTimer(HackRelay_Activity activity, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onFinish() {
			// Shows the hint once the short pause ends and sets the input hint back to the chain
			// syllable.
			activity.showHintAnswer();
			activity.inputEdit.setHint(activity.hintWord);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/** Counts a word's points up on the score button, then adds them to the score. */
	static class WordCountDownTimer extends CountDownTimer {
		private HackRelay_Activity activity;

		WordCountDownTimer(HackRelay_Activity activity, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onFinish() {
			// score only changes here; the ticks below just count the display up from
			// lastScoreMark.
			activity.score = activity.score + activity.bonusPoints;
			activity.scoreButton.setText(String.valueOf(activity.score).trim());
			activity.circleProgress.setVisibility(View.GONE);
			activity.progressPointText.setVisibility(View.GONE);
			activity.missionImage.setVisibility(View.GONE);
			activity.missionText.setVisibility(View.VISIBLE);
			if (activity.gradeProgress == 0) {
				activity.missionText.startAnimation(activity.sentenceAnim);
			}
			// The best-score colour is set once per game, when the counted score first passes
			// bestScore.
			if (!activity.resultShown && activity.lastScoreMark > activity.bestScore) {
				activity.scoreButton.setTextColor(activity.colorPalette[6]);
				activity.resultShown = true;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			activity.tickCounter++;
			// The circle shows the tick count only while it is below the points; bonusPoints of 10
			// or less never shows the circle.
			if (activity.tickCounter < activity.bonusPoints) {
				activity.progressPointText.setText(String.valueOf(activity.tickCounter).trim());
			}
			activity.lastScoreMark++;
			activity.scoreButton.setText(String.valueOf(activity.lastScoreMark).trim());
			// Every fifth tick shows the next of the five mission images in turn.
			if (activity.tickCounter % 5 == 0) {
				activity.missionImageIndex = (activity.missionImageIndex + 1) % 5;
				activity.missionImage.setImageResource(activity.missionImages[activity.missionImageIndex]);
			}
		}
	}

	/**
	 * The computer's answer after the player's word. When it finds none, the grade goes up and a
	 * new start word follows; at the grade cap the last panel is shown.
	 */
	static class KeyCountDownTimer extends CountDownTimer {
		private HackRelay_Activity activity;

		KeyCountDownTimer(HackRelay_Activity activity, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onFinish() {
			// If the computer replies, play goes on; if not, either the grade rises and the
			// 50-point bonus starts, or the cap is reached and timeUp is set.
			if (activity.computerTurn()) {
				activity.inputEdit.setHint(activity.hintWord);
			} else if (!activity.advanceLevel()) {
				activity.timeUp = true;
			} else {
				activity.startFlashTimer();
				activity.flashTimer.start();
			}

			if (activity.timeUp) {
				activity.lastLayout.setVisibility(View.VISIBLE);
				activity.setHintMessage(activity.getString(R.string.youwin), 2);
				TextView lastMessage = (TextView) activity.findViewById(R.id.last_msg);
				activity.exitButton.setVisibility(View.INVISIBLE);
				activity.continueButton.setVisibility(View.INVISIBLE);
				// At the first cap the last panel offers to continue; after continuing, reaching
				// the top cap shows the final message and a toast.
				if (activity.levelCap < maxWordLength) {
					lastMessage.setText(activity.getString(R.string.lastlevel));
				} else {
					lastMessage.setText(activity.getString(R.string.lastcontinue));
					WordDataUtils.makeToast(activity.getString(R.string.passlast), Toast.LENGTH_LONG).show();
				}
				// The grow animation's listener then shows exit and continue, or ends the game at
				// the top cap.
				activity.animateLevelImage();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/** Counts the bonus for beating the computer up on the score button, then starts anew. */
	static class FlashCountDownTimer extends CountDownTimer {
		private HackRelay_Activity activity;

		FlashCountDownTimer(HackRelay_Activity activity, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onFinish() {
			// The fixed bonus is added only when the count-up finishes, and a new computer start
			// word follows.
			activity.score = activity.score + activity.bonusPoints;
			activity.scoreButton.setText(String.valueOf(activity.score).trim());
			activity.resetGame();
			activity.circleProgress.setVisibility(View.GONE);
			activity.progressPointText.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			activity.circleProgress.setVisibility(View.VISIBLE);
			activity.progressPointText.setVisibility(View.VISIBLE);
			activity.tickCounter++;
			// The point display rises by one per 30 ms tick, about 50 times over 1500 ms.
			activity.progressPointText.setText(String.valueOf(activity.tickCounter).trim());
			activity.lastScoreMark++;
			activity.scoreButton.setText(String.valueOf(activity.lastScoreMark).trim());
		}
	}

	static class EnterClickListener implements View.OnClickListener {
		private HackRelay_Activity activity;

		EnterClickListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			String word = activity.inputEdit.getText().toString();
			activity.submitWord(word);
		}
	}

	static class ExitClickListener implements View.OnClickListener {
		private HackRelay_Activity activity;

		ExitClickListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.lastLayout.setVisibility(View.GONE);
			// Leaving from the last panel ends the game with result 0 and opens the ranking
			// screen.
			activity.endGame(0);
		}
	}

	/** Raises the grade cap to the top and lets the computer answer again. */
	static class ContinueClickListener implements View.OnClickListener {
		private HackRelay_Activity activity;

		ContinueClickListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.timeUp = false;
			activity.levelCap = maxWordLength;
			activity.lastLayout.setVisibility(View.GONE);
			// The computer answers again only if the player has counted words in this grade;
			// otherwise play resumes from the current chain.
			if (activity.gradeProgress > 0) {
				activity.createKeyTimer();
				if (activity.keyTimer != null) {
					activity.keyTimer.start();
				}
			}
		}
	}

	/** Closes the hint panel. */
	static class NonPassClickListener implements View.OnClickListener {
		private HackRelay_Activity activity;

		NonPassClickListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.hintLayout.setVisibility(View.INVISIBLE);
			activity.outCountImage.setVisibility(View.VISIBLE);
			activity.scoreButton.setVisibility(View.VISIBLE);
			activity.missionText.setVisibility(View.VISIBLE);
			// Closing the panel clears both hint states, so a game end held back while it was open
			// happens now.
			activity.hintBlocked = false;
			activity.hintShown = false;
			if (activity.mistakes > 2 && !activity.hintShown) {
				activity.endGame(2);
			}
		}
	}

	/**
	 * Closes the hint panel. On the new-word panel it saves the word to the player's list. When
	 * no hint was found it passes the turn: that costs a life and the computer answers.
	 */
	static class PassClickListener implements View.OnClickListener {
		private HackRelay_Activity activity;

		PassClickListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.hintLayout.setVisibility(View.INVISIBLE);
			activity.outCountImage.setVisibility(View.VISIBLE);
			activity.scoreButton.setVisibility(View.VISIBLE);
			activity.missionText.setVisibility(View.VISIBLE);
			if (activity.hintShown) {
				// The offered word is saved unless it equals the last saved word; the check stops
				// a second tap from saving it twice.
				if (!activity.latestWord.equals(activity.lastAddedWord.trim())) {
					activity.saveWord(activity.lastAddedWord);
				}
				activity.hintBlocked = false;
				activity.hintShown = false;
				if (activity.mistakes <= 2 || activity.hintShown) {
					return;
				}
			} else {
				activity.hintBlocked = false;
				activity.hintShown = false;
				// After a found hint, Pass only closes the panel and the player answers with the
				// shown word.
				if (activity.passOk) {
					return;
				}
				// With no hint found, passing with fewer than two lost lives costs one and lets
				// the computer move; at two lost lives the pass ends the game.
				if (activity.mistakes < 2) {
					activity.mistakes++;
					activity.updateHeartImage();
					activity.createKeyTimer();
					if (activity.keyTimer != null) {
						activity.keyTimer.start();
					}
					return;
				}
			}
			activity.endGame(2);
		}
	}

	/** Asks for a hint, which costs a hint coin once one is found. */
	static class HintClickListener implements View.OnClickListener {
		private HackRelay_Activity activity;

		HintClickListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			if (!activity.hintShown && !activity.timeUp) {
				if (activity.hintBlocked) {
					WordDataUtils.makeToast(activity.getString(R.string.alreadyclick), Toast.LENGTH_SHORT).show();
					return;
				}
				activity.hintBlocked = true;
				// A hint needs a coin and at least one word on the board. The turn timer is
				// paused, and the hint appears when shortTimer finishes 300 ms later.
				if (activity.hintCoins > 0 && activity.turnCount > 0) {
					activity.inputEdit.setHint("Waiting...");
					if (activity.mainTimer != null) {
						activity.mainTimer.cancel();
					}
					activity.shortTimer.start();
				} else {
					WordDataUtils.makeToast(activity.getString(R.string.nohintitem), Toast.LENGTH_SHORT).show();
					// Without coins the block is lifted at once, so the button can be pressed
					// again later.
					activity.hintBlocked = false;
				}
			}
		}
	}

	/** A tap on the title cycles the background. */
	static class TitleClickListener implements View.OnClickListener {
		private HackRelay_Activity activity;

		TitleClickListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			// Moves to the next of the six backgrounds, stores the choice and recolours the
			// mission text to match.
			activity.themeIndex = (activity.themeIndex + 1) % activity.backgroundRes.length;
			activity.backImage.setBackgroundResource(activity.backgroundRes[activity.themeIndex]);
			GamePrefs.setBackColor(activity.themeIndex);
			activity.missionText.setTextColor(activity.colorPalette[activity.themeIndex]);
		}
	}

	/** A tap on the turn counter opens the keyboard. */
	static class InputClickListener implements View.OnClickListener {
		private HackRelay_Activity activity;

		InputClickListener(HackRelay_Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			// SHOW_FORCED asks the input method to show the keyboard even though the request was
			// not made by touching the text field.
			activity.inputEdit.requestFocus();
			((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
					.showSoftInput(activity.inputEdit, InputMethodManager.SHOW_FORCED);
		}
	}
}

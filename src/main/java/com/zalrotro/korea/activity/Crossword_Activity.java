/*
 * Runs a Korean crossword screen that shows each puzzle's words on a 9×9 grid as their initial
 * consonants, which the player spells out with a 27-key on-screen keyboard. onCreate binds views,
 * shuffles the candidate characters, builds the grid adapter and a 180-second timer, then
 * startRound parses the current puzzle into shared arrays (letterGrid, charGrid, cellState,
 * cellFilled, cellWordIndex, wordLayout) and fills the keyboard. Key taps go through onKeyClick to
 * placeLetter, and once a word's length is reached checkAnswer either confirms its cells and moves
 * to the next open word or counts a mistake, with a third mistake opening Exit_Activity. When
 * every word is solved or enough cells are filled, onPuzzleSolved saves the next puzzle index and
 * startCountdown waits three seconds before the next round. Exit_Activity results come back
 * through onExitResult, which branches on the request code stored in GamePrefs before launch.
 */
package com.zalrotro.korea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zalrotro.korea.korean.relayi.R;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 한글 초성 크로스워드 게임 화면
 */
public class Crossword_Activity extends AppCompatActivity {
	// 한글 초성 자모
	private static final char[] CONSONANTS = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143,

			0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e

	};

	/**
	 * Incremented on every keyboard tap; finishGame shows the interstitial ad only when this is
	 * above 10.
	 */
	int tapCount;
	/**
	 * Assigned by the load callback and set back to null when the ad is dismissed, fails to show
	 * or fails to load, so finishGame skips the ad whenever none is ready.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * 0 until the first key tap and 1 after it; the back key finishes at once in mode 0 but asks
	 * through the exit dialog in mode 1. A retry from Exit_Activity sets it back to 0.
	 */
	private int mode;
	/**
	 * Letter of the key just pressed, or a single space while onKeyClick inserts a word's space;
	 * placeLetter writes this into the cell.
	 */
	private String answerInput;
	/**
	 * Correct syllable of the cell placeLetter last wrote to; isCellCorrect compares it with
	 * answerInput.
	 */
	private String lastAnswer;
	// 셀 그리드의 한 줄에 해당하는 셀 개수 (불변)
	private final int gridSize = 9;
	/**
	 * Word that receives key input and navigation.
	 */
	private int wordIndex = 0;
	/**
	 * Word whose cells refreshBoard repaints to their resting look; it lags wordIndex when the
	 * player moves away, so the previously highlighted word is restored before the new one is
	 * shown.
	 */
	private int focusIndex = 0;
	/**
	 * Cells are fetched with getChildAt(position), so these lookups expect child index to equal
	 * the cell position x + y * 9.
	 */
	GridView gridView;
	// GridAdapter : 테이블의 출력 문자 관리
	CellAdapter cellAdapter;
	// 단어보드의 문자코드 조립
	private final String[][] letterGrid = new String[11][11];
	/**
	 * Initial-consonant clue shown in each word cell, or ' ' where the word has a space.
	 */
	private final char[][] charGrid = new char[11][11];
	/**
	 * Row 0 holds the clue shown on screen, with the answer masked until the word is solved; row 1
	 * holds the unmasked clue.
	 */
	private final String[][] hintTable = new String[4][12];
	// 각 단어의 입력 방향
	// 0 : Row
	// 1 : Col
	private final int[] wordOrientations = new int[11];
	// 퍼즐의 CellState : 0:배경 1:비입력 2:입력
	private final int[] cellState = new int[11 * 11];
	/**
	 * 1 once a correct word has confirmed the cell; crossing words share cells, so a cell
	 * confirmed by one word stays confirmed for the other.
	 */
	private final int[] cellFilled = new int[11 * 11];
	// Grid위치에 따른 Word Index
	private final int[] cellWordIndex = new int[11 * 11];
	// 입력 중인 셀의 Cell위치를 저장한 Buffer
	private final int[] typedCells = new int[11];
	/**
	 * Set when a hint is bought for a word; showCurrentWord then recolours the word's keys without
	 * charging again.
	 */
	private final boolean[] wordHinted = new boolean[11];
	/**
	 * 1 when the word has been answered correctly; solved words refuse further input.
	 */
	private final int[] wordSolved = new int[11];
	/**
	 * Letters typed so far for the current word, auto-inserted spaces included; its length is the
	 * position the next key writes to.
	 */
	private String typedText = "";

	/**
	 * Number of '~'-separated entries in the puzzle string.
	 */
	private int wordCount;
	private int solvedCount = 0;

	/**
	 * Starts at spaceCount and grows by one for each newly confirmed cell; the puzzle ends once
	 * this reaches requiredCount.
	 */
	private int scoreProgress = 0;
	/**
	 * Number of cells with state 1 after parsing, space cells included, which is why scoreProgress
	 * starts at spaceCount.
	 */
	private int requiredCount = 0;
	// 단어별 x, y위치와 입력방향
	private final int[][] wordLayout = new int[3][11];
	/**
	 * All answer words joined together; buildKeyboard strips spaces and appends the shuffled
	 * candidates before choosing keys.
	 */
	private String allLetters;

	// 객체 참조변수
	private ImageView backButton, hintButton, leftButton, rightButton, lifeImage;
	private TextView levelText, coinText, progressText, explainText;
	private ProgressBar timeProgress, circleProgress;
	/**
	 * Shown with its frame animation for three seconds after a correct word that does not finish
	 * the puzzle.
	 */
	private ImageView dogImageLeft;
	private ImageView dogImageRight;
	/**
	 * Frame animations taken from the dog images' backgrounds; onDestroy stops them and sets them
	 * to null, and showDogAnimation checks for null.
	 */
	AnimationDrawable dogAnimLeft;
	AnimationDrawable dogAnimRight;

	// KeyBoard버튼 (최대 27개)
	private final int[] keyIds = { R.id.g_ib_keyboard_key_0, R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2,
			R.id.g_ib_keyboard_key_3, R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6,
			R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10,
			R.id.g_ib_keyboard_key_11, R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13, R.id.g_ib_keyboard_key_14,
			R.id.g_ib_keyboard_key_15, R.id.g_ib_keyboard_key_16, R.id.g_ib_keyboard_key_17, R.id.g_ib_keyboard_key_18,
			R.id.g_ib_keyboard_key_19, R.id.g_ib_keyboard_key_20, R.id.g_ib_keyboard_key_21, R.id.g_ib_keyboard_key_22,
			R.id.g_ib_keyboard_key_23, R.id.g_ib_keyboard_key_24, R.id.g_ib_keyboard_key_25, R.id.g_ib_keyboard_key_26 };
	// 남은 목숨 이미지
	private final int[] lifeDrawables = { R.drawable.n_img_common_life_01,
			R.drawable.n_img_common_life_02, R.drawable.n_img_common_life_03, R.drawable.n_img_common_life_04 };

	// GridAdapter에서 Cell배경을 reference할 resource Id Buffer
	private final int[] cellDrawables = { R.drawable.cell_null, R.drawable.cell_white50, R.drawable.cell_white50,
			R.drawable.cell_white, R.drawable.cell_main4 };

	/**
	 * Trimmed answer word for each word index; resetGame clears all eleven slots to "".
	 */
	private final String[] words = new String[11];
	/**
	 * Replaced by the char_set resource array and shuffled in place by loadPuzzleSet.
	 */
	private String[] shuffledChars = new String[27];

	/**
	 * Index of the puzzle loaded by parsePuzzle, kept between 0 and 549 by the code that sets it.
	 */
	private int puzzleIndex = 0;

	/**
	 * Grows by 50 each time the between-puzzle countdown finishes and returns to 0 on a retry.
	 */
	private int bonusScore = 0;
	private int hasBonus = 0;
	/**
	 * Set once the last puzzle index is passed; from then on puzzles are picked at random and the
	 * level shows "Last".
	 */
	private boolean puzzlesExhausted = false;
	/**
	 * While 1, onKeyDown ignores every key and the timer's game-over path is skipped.
	 */
	private int busyFlag = 0;
	// Key Object
	private Button[] keyButtons = new Button[27];
	// 키보드에 표현된 문자정보 저장 (최대 27개)
	private final String[] keyLetters = new String[27];
	// 27개의 키 버튼 사용 횟수 관리
	private final int[] keyCounts = new int[27];
	// SoundPool
	SoundPool soundPool;
	// 입력된 글자마다 누른 키의 위치
	private final int[] keySlots = new int[11];

	/**
	 * Hint currency read from AppPrefs in bindViews; each bought hint costs one.
	 */
	private int coins = 0;
	/**
	 * Wrong answers and timer expiries in the current game; it indexes lifeDrawables and more than
	 * two ends the game.
	 */
	private int mistakes = 0;

	/**
	 * Counter shown in progressText during the between-puzzle countdown; startCountdown resets it
	 * to 0.
	 */
	private int idleSeconds = 0;
	/**
	 * Text colour of confirmed cells, chosen by theme in bindViews.
	 */
	private int filledTextColor;
	/**
	 * Seconds counted by onTimerTick for the time bar; startRound and the timer's finish reset it
	 * to 0.
	 */
	private int frameTicks;
	// 시간 Control
	private CountDownTimer timer;
	private CountDownTimer nextTimer;
	/**
	 * Read once when the activity is created; startRound starts the countdown timer only when this
	 * is 0.
	 */
	private final int timedMode = GamePrefs.getTimedMode();

	/**
	 * Spaces across every word of the current puzzle, counted as placeWord writes them.
	 */
	private int spaceCount = 0;
	/**
	 * Run of "○" marks built by buildMask to hide the answer inside its clue.
	 */
	private String maskText = "";
	/**
	 * Launches Exit_Activity for game over, quit and hint purchase; onExitResult tells them apart
	 * by the request code.
	 */
	private ActivityResultLauncher<Intent> exitLauncher;

	/**
	 * Shows the interstitial before finish() so the ad appears over this screen; request code 1111
	 * is stored for whichever screen reads it next.
	 */
	private void finishGame() {
		if (tapCount > 10) {
			if (interstitialAd != null) {
				interstitialAd.show(this);

			}
		}

		setResult(RESULT_OK);

		GamePrefs.setRequestCode(1111);

		finish();

	}



	/**
	 * Loads the scale animation again on each call and plays it on the given view.
	 */
	private void pulseView(View target) {
		Animation flash = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.size_large_ani);
		target.startAnimation(flash);
	}

	// 현재 단어가 모두 채워진 상태 Check
	// return-> true : 단어 셀 모두 채움 (오류 시에도 true)
	// false : 채워지지 않은 셀이 있음
	private boolean isWordFilled() {
		// grid위의 x,y위치, 입력방향 가져오기
		int x = wordLayout[0][wordIndex];
		// Cell position is x + y * 9: across words add 1 per letter and down words add 9. A down
		// word starting at x = 2, y = 3 has its third letter (i = 2) at 2 + 5 * 9 = 47.
		int y = wordLayout[1][wordIndex];
		int orientation = wordLayout[2][wordIndex];
		int length = words[wordIndex].length(); // Cell개수

		try {
			if (orientation == 0) {
				// 가로입력 상태
				for (int i = 0; i < length; i++) {

					if (cellFilled[x + i + y * gridSize] != 1)
						return false;
				}
			} else if (orientation == 1) {
				for (int i = 0; i < length; i++) {

					if (cellFilled[x + (y + i) * gridSize] != 1)
						return false;
				}
			}
			// Also reached when the direction is neither 0 nor 1, so such a word counts as filled.
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			return true;
		}
	}

	// 틀린단어마다 이미지 업데이트
	private void updateLifeImage() {
		// lifeDrawables holds four images (indices 0 to 3), so counts past 3 leave the last image
		// in place.
		if (mistakes > 3) {
			return;
		}
		lifeImage.setImageBitmap(null);
		lifeImage.setImageResource(lifeDrawables[mistakes]);

	}

	/**
	 * After a wrong answer, repaints every typed cell: a letter confirmed by a crossing word is
	 * shown again with the completed background, and any other cell is left blank with the plain
	 * background.
	 */
	private void refreshTypedCells() {
		int charCount = typedText.length();
		for (int i = 0; i < charCount; i++) {
			// 그리드 셀 위치 가져오기
			int cellPos = typedCells[i];
			int x = cellPos % gridSize;
			int y = cellPos / gridSize;
			TextView cellText = (TextView) gridView.getChildAt(cellPos).findViewById(R.id.charbutton);

			String charText = (cellFilled[cellPos] == 1) ? letterGrid[x][y] : "";
			int bg = (cellState[cellPos] == 2) ? cellDrawables[2] : cellDrawables[3];
			cellText.setBackgroundResource(bg);
			cellText.setText(charText);

			cellText.setTextColor(filledTextColor);

		}
	}

	/**
	 * Restores the focusIndex word's cells to their resting look: confirmed letters in
	 * filledTextColor on the completed background, consonant clues elsewhere, and an empty
	 * background on space cells. If that word was hinted, key colours are reset first.
	 */
	private void refreshBoard() {
		// 힌트가 존재하면 키 버튼 색상변경
		if (wordHinted[focusIndex]) {

			// Keys whose remaining use count fell below 1 are dimmed; the rest get the normal dark
			// text, which clears the hint highlight.
			for (int i = 0; i < 27; i++) {
				if (keyCounts[i] < 1) {
					keyButtons[i].setTextColor(0x22000000);
				} else {
					keyButtons[i].setTextColor(Color.parseColor("#AA000000"));
				}
			}
		}
		// grid위의 x,y위치, 입력방향 가져오기
		int x = wordLayout[0][focusIndex];
		int y = wordLayout[1][focusIndex];
		int orientation = wordLayout[2][focusIndex];
		int length = words[focusIndex].length(); // Cell개수

		try {
			TextView cellText;
			String charText;
			int bg;
			if (orientation == 0) {
				// 가로입력 상태
				for (int m = 0; m < length; m++) {

					// Across word: the m-th letter sits m cells to the right of the start.
					cellText = (TextView) gridView.getChildAt(x + m + y * gridSize).findViewById(R.id.charbutton);
					if (cellState[x + m + y * gridSize] == 2) {
						bg = cellDrawables[2];
						cellText.setTextColor(filledTextColor);
					} else {
						bg = cellDrawables[3];
						cellText.setTextColor(0x99000000);
					}
					// Space cells keep the empty-cell background even though they belong to the
					// word.
					if (letterGrid[x + m][y].equals(" ")) {
						bg = cellDrawables[0];
					}
					// Confirmed cells show the syllable; other cells show the consonant clue.
					charText = (cellFilled[x + m + y * gridSize] == 1) ? letterGrid[x + m][y]
							: String.valueOf(charGrid[x + m][y]);
					cellText.setBackgroundResource(bg);
					cellText.setText(charText);
				}
			} else if (orientation == 1) {
				for (int m = 0; m < length; m++) {

					// Down word: each letter is one row lower, so the position grows by gridSize.
					cellText = (TextView) gridView.getChildAt(x + (y + m) * gridSize).findViewById(R.id.charbutton);
					if (cellState[x + (y + m) * gridSize] == 2) {
						bg = cellDrawables[2];
						cellText.setTextColor(filledTextColor);
					} else {
						bg = cellDrawables[3];
						cellText.setTextColor(0x99000000);
					}
					if (letterGrid[x][y + m].equals(" ")) {
						bg = cellDrawables[0];
					}
					charText = (cellFilled[x + (y + m) * gridSize] == 1) ? letterGrid[x][y + m]
							: String.valueOf(charGrid[x][y + m]);
					cellText.setBackgroundResource(bg);
					cellText.setText(charText);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Only a cell already confirmed by a crossing word can be wrong while typing; there the
	 * pressed letter must match the known syllable, and any other cell is accepted until
	 * checkAnswer compares the whole word.
	 */
	private boolean isCellCorrect(int cellPos) {
		// 이미 채워진 셀이 아니면 항상 true
		if (cellFilled[cellPos] != 1)
			return true;
		return lastAnswer.equals(answerInput);
	}

	// 정답 Effect(개 애니메이션)
	private void showDogAnimation() {
		// Picks one of the two dogs at random and hides it again after three seconds.
		Random rand = new Random();
		int dogAnim = rand.nextInt(2); // 개 애니메이션 선택
		AnimationDrawable anim;
		if (dogAnim == 0) {

			dogImageLeft.setVisibility(View.VISIBLE);
			anim = dogAnimLeft;
			if (anim != null) {
				anim.start();
			}

		} else {

			dogImageRight.setVisibility(View.VISIBLE);
			anim = dogAnimRight;
			if (anim != null) {
				anim.start();
			}

		}
		// Runs only for its 3000 ms finish; the ticks do nothing.
		CountDownTimer countTimer = new CountDownTimer(3000, 500) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				AnimationDrawable anim;
				if (dogAnim == 0) {

					dogImageLeft.setVisibility(View.INVISIBLE);
					anim = dogAnimLeft;
					if (anim == null)
						return;
				}

				else {
					dogImageRight.setVisibility(View.INVISIBLE);
					anim = dogAnimRight;
					if (anim == null)
						return;
				}
				anim.stop();

			}
		}.start();
	}

	/**
	 * With showKeys 0 the hint is bought: the word is marked hinted, one coin is spent and saved
	 * through AppPrefs and SecurityFileManager, and the coin counter animates. In both cases every
	 * key whose letter appears in the current word is coloured orange; showCurrentWord passes 1 to
	 * reapply the colours without charging.
	 */
	private void revealWordHints(int showKeys) {

		if (showKeys == 0) {
			wordHinted[wordIndex] = true;
			Animation point_animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
					R.anim.point_disappear);

			coins--;
			AppPrefs.setRelayPoint(coins);
			SecurityFileManager.saveLevel(coins);
			coinText.setText(String.valueOf(coins));

			coinText.startAnimation(point_animation);
			playSound(0);
		}
		int countWord = (words[wordIndex]).length();
		String[] usedLetters = new String[countWord];
		// 현재 단어를 한글자씩 분리 Buffer에 저장
		for (int i = 0; i < countWord; i++) {
			usedLetters[i] = words[wordIndex].substring(i, (i + 1));
		}
		// A letter occurring twice in the word colours its key twice, with the same result.
		for (int j = 0; j < 27; j++) {
			for (int k = 0; k < countWord; k++) {
				if (usedLetters[k].equals(keyLetters[j])) {
					keyButtons[j].setTextColor(0xFFFF4500);
				}
			}
		}

	}

	private void refreshKeyboard() {
		updateLevelText();
		buildKeyboard();
	}

	/**
	 * Plays sound 3, then shows the string for ids 2, 4, 5 or 8 as a short toast; any other id
	 * leaves s at its initial value.
	 */
	private void showMessage(int messageId) {

		String s = "";
		playSound(3);
		switch (messageId) {

		case 2:
			s = getString(R.string.usehint);
			break;
		case 4:
			s = getString(R.string.puzzle_buypoint);

			break;
		case 5:
			s = getString(R.string.completeword);
			break;

		case 8:
			s = getString(R.string.joinrecord);
			break;

		}
		WordDataUtils.makeToast(s, Toast.LENGTH_SHORT).show();
	}

	// 타이머 종료 후 종료 화면 표시
	private void launchExitScreen() {
		// The game timer is stopped so it cannot count further mistakes while the exit screen is
		// open; request code 5 makes onExitResult treat the result as game over.
		if (timer != null) {
			timer.cancel();
		}
		try {
			Intent intent = new Intent();
			intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
			GamePrefs.setRequestCode(5);
			exitLauncher.launch(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate so the inflated layout picks it up.
		setTheme(R.style.Theme_MainA);

		super.onCreate(savedInstanceState);
		// Loading starts at once so an ad may be ready by the time finishGame runs.
		loadInterstitialAd();

		 
		setContentView(R.layout.crossword_activity);

		mode = 0;



		// Views must be bound before loadPuzzleSet, whose updateLevelText writes to levelText.
		bindViews();



		loadPuzzleSet();

		// Up to five sounds can play at once on the music stream.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		
		 
		// Uses gridView, so it must follow bindViews.
		resetBoardArrays();

		// Nine columns match gridSize and the adapter's 81 cells.
		gridView.setNumColumns(9);
		cellAdapter = new CellAdapter(getApplicationContext());
		gridView.setAdapter(cellAdapter);
		cellAdapter.notifyDataSetChanged();

		// Each sample that finishes loading is played by onSoundLoaded, in addition to the play
		// call inside playSound.
		soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> onSoundLoaded(soundPool, sampleId, status));

		// 180 seconds with one-second ticks. When it runs out the round counts as a mistake; with
		// more than two mistakes (and busyFlag 0) the exit screen opens, otherwise the timer
		// restarts from full.
		timer = new CountDownTimer(180000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				onTimerTick();
			}

			@Override
			public void onFinish() {

				mistakes++;
				frameTicks = 0;
				updateLifeImage();
				playSound(0);
				if (busyFlag == 0 && mistakes > 2) {
					launchExitScreen();
				} else {
					timer.start();
				}
			}
		};
		// The first round is built before the click listeners are attached.
		startRound();
		hintButton.setOnClickListener(v -> onHintClick(v));
		backButton.setOnClickListener(v -> onBackspaceClick(v));
		leftButton.setOnClickListener(v -> onPrevClick(v));
		rightButton.setOnClickListener(v -> onNextClick(v));
		// OnClickListener

		for (int i = 0; i < 27; i++) {
			// All 27 keys share onKeyClick, which finds the pressed key by comparing view ids with
			// keyIds.
			keyButtons[i].setOnClickListener(v -> onKeyClick(v));

			// Result launchers must be registered while the activity is being created;
			// exitLauncher keeps the one from the last iteration.
			exitLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
					result -> onExitResult(result));

		}
		gridView.setOnItemClickListener((parent, view, position, id) -> onCellClick(parent, view, position, id));


	}

	/**
	 * Requires at least one coin. A word that already has a hint gets a message; otherwise
	 * Exit_Activity opens with request code 14, and a RESULT_OK there calls revealWordHints(0).
	 */
	private void onHintClick(View v) {
		if (coins < 1) {
			WordDataUtils.makeToast(getString(R.string.puzzle_buypoint), Toast.LENGTH_SHORT).show();

			return;
		}
		if (wordHinted[wordIndex]) {
			WordDataUtils.makeToast(getString(R.string.usehint), Toast.LENGTH_SHORT).show();
		} else {
			openHintOrExit(1);
		}

	}

	/**
	 * Removes the last typed letter and returns its cell to the confirmed syllable or its
	 * consonant clue, on the typing background.
	 */
	private void onBackspaceClick(View v) {
		int charCount = typedText.length();

		if (charCount < 1)
			return;
		
		playSound(2);
		int cellPos = typedCells[charCount - 1];
		int x = cellPos % gridSize;
		int y = cellPos / gridSize;
		TextView typedTextView = (TextView) gridView.getChildAt(cellPos).findViewById(R.id.charbutton);
		String charText = (cellFilled[cellPos] == 1) ? letterGrid[x][y] : String.valueOf(charGrid[x][y]);
		// 입력 Char를 Table에서 가져와 표시하기
		typedTextView.setText(charText);
		typedTextView.setBackgroundResource(cellDrawables[4]);
		typedTextView.setTextColor(0x99000000);
		// 삭제 처리를한 좌표 지우기
		typedCells[charCount - 1] = 0;
		typedText = typedText.substring(0, charCount - 1);

		// If removing the letter exposes a trailing auto-inserted space, it is dropped too so the
		// next key inserts it again. For "가 나다" with "가 나" typed, backspace leaves "가 " and then
		// "가".
		if (charCount > 1) {
			boolean isSpace = typedText.substring(charCount - 2).equals(" ");
			if (wordIndex == 0 && spaceCount > 0 && isSpace) {
				typedText = typedText.substring(0, charCount - 2);
			}
		}

	}

	/**
	 * Steps to the previous word and wraps from the first to the last; with 5 words, index 0
	 * becomes 4. The local wordCount shadows the field.
	 */
	private void onPrevClick(View v) {
		int wordCount = (wordIndex <= 0) ? this.wordCount : wordIndex;
		wordIndex = wordCount - 1;
		refreshBoard();

		if (wordSolved[wordIndex] == 1) {
			explainText.setText(hintTable[0][wordIndex]);
		} else {
			focusIndex = wordIndex;
			showCurrentWord();
		}

	}

	/**
	 * Clears cell states and syllables before the adapter first reads them, and installs the
	 * grid's fade-in layout animation.
	 */
	private void resetBoardArrays() {
		for (int i = 0; i < 11 * 11; i++) {
			cellState[i] = 0;
			cellFilled[i] = 0;
		}
		for (int m = 0; m < 11; m++) {
			for (int n = 0; n < 11; n++) {
				letterGrid[m][n] = "";
			}
		}
		// 키 버튼으로 입력받은 글자와 셀의 정답 글자
		answerInput = "";
		lastAnswer = "";
		LayoutAnimationController layoutAnimation = AnimationUtils.loadLayoutAnimation(this, 
				R.anim.grid_random_fade);
		gridView.setLayoutAnimation(layoutAnimation);
		
	}

	

	/**
	 * Steps to the next word and wraps; with 5 words, index 4 becomes 0. Nothing happens before a
	 * puzzle is parsed.
	 */
	private void onNextClick(View v) {
		if (wordCount < 1)
			return;
		wordIndex = (wordIndex + 1) % wordCount;
		refreshBoard();

		if (wordSolved[wordIndex] == 1) {
			explainText.setText(hintTable[0][wordIndex]);
		}

		else {

			focusIndex = wordIndex;

			showCurrentWord();
		}

	}

	// 새로운 퍼즐을 위한 초기화
	private void resetGame() {

		// Clears all per-puzzle state before parsePuzzle fills it again; keys are re-enabled with
		// a use count of 1, the baseline that buildKeyboard adds to.
		wordIndex = 0;
		focusIndex = 0;
		spaceCount = 0;
		solvedCount = 0;
		scoreProgress = 0;
		requiredCount = 0;

		typedText = "";
		allLetters = "";
		// 초성문자 버튼 복원 및 입력Index 초기화
		for (int n = 0; n < 27; n++) {
			// Key의 색상정보 초기화
			keyButtons[n].setTextColor(0xAA000000);
			keyButtons[n].setBackgroundResource(R.drawable.n_btn_push_key);
			keyButtons[n].setClickable(true);
			keyCounts[n] = 1;
		}
		// Clear GridCells
		for (int m = 0; m < 11 * 11; m++) {
			cellState[m] = 0;
			cellFilled[m] = 0;
			cellWordIndex[m] = 0;
		}
		for (int n = 0; n < 11; n++) {
			// -1 marks a letter position with no recorded key, which releaseKeySlots skips.
			keySlots[n] = -1;
			hintTable[0][n] = "";
			hintTable[1][n] = "";
			hintTable[2][n] = "";
			hintTable[3][n] = "";
			words[n] = "";
			wordOrientations[n] = 0;
			wordSolved[n] = 0;
			wordHinted[n] = false;
		}
		// Data reset----------------------------
		for (int i = 0; i < 11; i++) {
			for (int j = 0; j < 11; j++) {
				letterGrid[i][j] = "";
			}
		}

		wordCount = 0;

	}

	/**
	 * Every tap plays a click, pulses the key and switches the back button to the confirm dialog,
	 * even when the word is already solved.
	 */
	private void onKeyClick(View v) {
		
		playSound(2);
		tapCount++;
		mode = 1;
		pulseView(v);

		if (wordSolved[wordIndex] == 1) {
			showMessage(5);
			return;
		}

		for (int j = 0; j < 27; j++) {
			// Button Resource에서 Key ID값 얻기
			if (v.getId() == keyIds[j]) {
				int charCount = typedText.length();
				// Records which key produced this letter position so releaseKeySlots can use up
				// that key once the word is solved.
				keySlots[charCount] = j;
				answerInput = keyLetters[j];
				// 단어의 마지막 글자 입력
				if (typedText.length() == (words[wordIndex].length() - 1)) {
					placeLetter(charCount);
					typedText += answerInput;
					checkAnswer();
					break;
				}
				// 띄워쓰기가 포함된 단어 처리
				else {

					boolean insertSpace = false;
					if (charCount < (words[wordIndex].length() - 1)) {
						// Checks whether the word has a space at the position about to be typed.
						insertSpace = (' ' == words[wordIndex].charAt(charCount));

					}
					// Spaces are inserted automatically only for the first word; the space cell is
					// written first, then the pressed letter goes in the next cell.
					if (wordIndex == 0 && spaceCount > 0 && insertSpace) {
						answerInput = " ";
						placeLetter(typedText.length());
						typedText += " ";
						answerInput = keyLetters[j];

					}

					// 아직 마지막 글자가 아닌 경우
					if (typedText.length() != words[wordIndex].length() - 1) {
						placeLetter(typedText.length());
						typedText += answerInput;
						break;
					}
					// 마지막 글자 입력 후 정답 확인
					else {
						placeLetter(typedText.length());
						typedText = typedText + answerInput;
						checkAnswer();
						break;
					}
				}

			}
		}
	}

	/**
	 * The typed string must equal the whole answer, spaces included.
	 */
	private void checkAnswer() {
		int i;
		try {
			// 정답처리
			if (this.typedText.equals(words[wordIndex])) {

				// 해당갯수만큼 배경표시 입력처리
				for (i = 0; i < this.typedText.length(); i++) {

					// Only cells not yet confirmed add to scoreProgress, so a cell shared with an
					// earlier solved word is not counted twice.
					if (cellFilled[typedCells[i]] != 1) {
						scoreProgress++;
					}
					cellFilled[typedCells[i]] = 1;
					cellState[typedCells[i]] = 2;

				}

				if (words[wordIndex].contains(" ")) {
					// Offsets the space cells of this word, which were counted just above although
					// scoreProgress already started at spaceCount.
					scoreProgress -= spaceCount;
				}
				wordSolved[wordIndex] = 1;
				// Swaps the masked clue for the full one now that the word is solved.
				hintTable[0][wordIndex] = hintTable[1][wordIndex];
				maskText = "";
				solvedCount++;

				// Must run before typedText is cleared at the end, because it loops over
				// typedText's length.
				releaseKeySlots();

				// 정답시 GRID 버튼 배경 표시 입력처리
				refreshBoard();

				// The puzzle ends when every word is solved or the confirmed-cell count reaches
				// requiredCount, whichever comes first.
				if (solvedCount == wordCount || scoreProgress >= requiredCount) {

					playSound(4);

					onPuzzleSolved();

				}

				// 정답처리 - 단어별 풀이완료
				else {

					playSound(3);

					showDogAnimation();

					// 아직 풀리지 않은 다음 단어를 검색
					int counter = 0;
					// Moves to the next word that is neither solved nor fully filled by crossings,
					// giving up after wordCount steps. With 4 words, solving word 1 while word 2
					// is done tries 2 and then stops at 3.
					while ((isWordFilled() || wordSolved[wordIndex] == 1) && counter < wordCount) {
						wordIndex = (wordIndex + 1) % wordCount;
						counter++;
					}
					focusIndex = wordIndex;
					showCurrentWord();

				}

			}
			// 오답처리----------
			else {

				playSound(1);

				// A wrong word costs a life; the third ends the game, otherwise the typed cells
				// are repainted and the word is highlighted again for a new try.
				mistakes++;

				updateLifeImage();
				if (mistakes > 2) {
					launchExitScreen();
				} else {

					focusIndex = wordIndex;
					// Grid 다시 채우기
					refreshTypedCells();
					showCurrentWord();
				}
			}

			// Cleared on both paths so the next key starts a fresh word.
			typedText = "";

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "-error-", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * The request code stored in GamePrefs before launch decides the action: 5 restarts the same
	 * puzzle with full lives, 12 quits and 14 buys a hint. A non-OK result after game over (code
	 * 5) finishes the screen.
	 */
	private void onExitResult(ActivityResult result) {
		int actionCode = GamePrefs.getRequestCode();
		switch (result.getResultCode()) {
		case RESULT_OK:
			switch (actionCode) {
			case 5: {
				mode = 0;
				mistakes = 0;
				updateLifeImage();
				busyFlag = 0;
				bonusScore = 0;
				puzzlesExhausted = false;

				gridView.setAdapter(cellAdapter);
				cellAdapter.notifyDataSetChanged();
				startRound();

				break;
			}
			case 12: {
				finishGame();
				break;

			}
			case 14: {
				revealWordHints(0);

				break;

			}
			}
			break;

		default:
			if (actionCode == 5) {
				finishGame();
			}

		}

	}

	// 가로(=Row: x축 이동 / 고정:y위치) 세로(=Col: y축 이동 / 고정:x 위치)
	private void placeWord(int index, int x, int y, String word) {

		// 단어의 힌트 문구 찾기
		int iHint;
		// The search ends one past the dictionary's last word, the count that closes char.idx.
		int[] charIndex = WordDataUtils.readIndexList(10);
		iHint = WordDataUtils.binarySearchRelay1(word, 1, charIndex[charIndex.length - 1] + 1);
		// When the search returns -2 the word itself becomes the clue, and hintTable row 0 keeps
		// whatever was set for this index before.
		if (iHint == -2) {
			hintTable[1][index] = word;
		} else {
			String hintText = WordDataUtils.readWordData(iHint, 4).trim();
			hintTable[1][index] = hintText;
			// 힌트 문구 안의 정답 단어를 가림
			if (hintText.contains(word)) {
				buildMask(word);

				hintTable[0][index] = hintText.replace(word, maskText);

			} else
				hintTable[0][index] = hintText;
		}
		// Runs for every word placed, but always shows word 0's clue, so the first word's clue is
		// on screen after parsing.
		explainText.setText(hintTable[0][0]);

		// 0(가로), 1(세로)
		int wordDirection = wordOrientations[index];

		try {
			// Grid에 타겟문자열 삽입
			if (wordDirection == 1) {
				for (int i = y; i < word.length() + y; i++) {

					// One syllable per cell, taken by its offset from the start row.
					letterGrid[x][i] = word.substring((i - y), (i - y) + 1);
					// A blank syllable counts toward spaceCount and gets no consonant clue.
					if (letterGrid[x][i].trim().length() < 1) {

						spaceCount++;
						charGrid[x][i] = ' ';
					} else {
						charGrid[x][i] = toInitialConsonant(letterGrid[x][i].charAt(0));
					}
					// 해당 Cell에 단어입력 체크
					cellState[x + i * gridSize] = 1;
					// Cell에 대응되는 word index를 적용
					cellWordIndex[x + i * gridSize] = index;

				}
			}
			// 가로 배열 word layout
			else {

				for (int i = x; i < word.length() + x; i++) {
					letterGrid[i][y] = word.substring((i - x), (i - x) + 1);

					// 만약 word에 띄워쓰기가 포함되어있는 경우
					if (letterGrid[i][y].trim().length() < 1) {
						// 띄워쓰기 개수정보를 입력
						spaceCount++;
						charGrid[i][y] = ' ';

					} else {
						// Across words walk x from the start column with y fixed.
						charGrid[i][y] = toInitialConsonant(letterGrid[i][y].charAt(0));

					}
					// 해당 Cell에 단어입력 체크
					cellState[y * gridSize + i] = 1;
					// Cell에 대응되는 word index를 적용
					cellWordIndex[y * gridSize + i] = index;

				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), word + "--err--", Toast.LENGTH_LONG).show();

			e.printStackTrace();
		}

	}

	/**
	 * Selects the word that owns the tapped cell; a cell shared by two words belongs to the one
	 * placed later, and cells outside every word map to word 0.
	 */
	private void onCellClick(AdapterView parent, View view, int position, long id) {
		wordIndex = cellWordIndex[position];
		refreshBoard();

		if (wordSolved[wordIndex] == 1) {
			explainText.setText(hintTable[0][wordIndex]);
		}

		else {

			focusIndex = wordIndex;
			showCurrentWord();
		}

	}

	 
	/**
	 * Picks background, keyboard and clue colours from the saved theme index, taken modulo the
	 * number of backgrounds so it always indexes the arrays, then caches all views used by the
	 * game.
	 */
	private void bindViews() {
		RelativeLayout gBackgroundView = (RelativeLayout) findViewById(R.id.baduk_body);
		// Main 배경 이미지 구성
		RelativeLayout gMainView = (RelativeLayout) findViewById(R.id.g_rl_main);
		// 키보드 배경 이미지 구성
		LinearLayout gKeyboardView = (LinearLayout) findViewById(R.id.g_ll_keyboard);

		int theme = GamePrefs.getBackColor() % ConfigConstants.backgrounds.length;

		// 테마별 배경 이미지 구성
		gBackgroundView.setBackgroundResource(ConfigConstants.backgrounds[theme]);
		gMainView.setBackgroundResource(ConfigConstants.mainBackgrounds[theme]);
		gKeyboardView.setBackgroundResource(ConfigConstants.keyboardBackgrounds[theme]);

		switch (theme) {
			case 0:
			case 1:
			case 2:
			case 3:
				// Theme 0 uses the gray completed background and themes 1 to 3 the blue one.
				cellDrawables[2] = (theme == 0) ? R.drawable.cell_gray : R.drawable.cell_blue;
				filledTextColor = Color.WHITE;
				break;
			case 4:
				cellDrawables[2] = R.drawable.cell_complete1;
				filledTextColor = Color.WHITE;
				break;
		}

		// Load KeyboardButton Object References
		for (int i = 0; i < 27; i++) {
			keyButtons[i] = (Button) findViewById(keyIds[i]);

		}

		timeProgress = (ProgressBar) findViewById(R.id.g_pb_info_limited_time);
		backButton = (ImageView) findViewById(R.id.g_ib_keyboard_key_back);
		hintButton = (ImageView) findViewById(R.id.g_ib_keyboard_key_hint);
		leftButton = (ImageView) findViewById(R.id.btn_left);
		rightButton = (ImageView) findViewById(R.id.btn_right);

		levelText = (TextView) findViewById(R.id.iv_title_level_img);
		coinText = (TextView) findViewById(R.id.g_tb_coin);
		// Coins are loaded here, so hint checks rely on bindViews having run.
		coins = AppPrefs.getRelayPoint();
		coinText.setText(String.valueOf(coins));

		explainText = (TextView) findViewById(R.id.g_tv_explain);
		explainText.setTextColor(ConfigConstants.explainColors[theme]);
		lifeImage = (ImageView) findViewById(R.id.iv_out_count);
		lifeImage.setImageResource(R.drawable.n_img_common_life_01);

		gridView = (GridView) findViewById(R.id.g_gv_baduk);

		circleProgress = (ProgressBar) findViewById(R.id.progcircle);
		progressText = (TextView) findViewById(R.id.progcircle_point);
		dogImageLeft = (ImageView) findViewById(R.id.dog_image);
		dogImageRight = (ImageView) findViewById(R.id.dog_image1);
		// The dog images' backgrounds are cast to AnimationDrawable so they can be started and
		// stopped.
		dogAnimLeft = (AnimationDrawable) dogImageLeft.getBackground();
		dogAnimRight = (AnimationDrawable) dogImageRight.getBackground();
	}

	/**
	 * Fills the 27 keys: answer letters first, then shuffled candidates, skipping duplicates,
	 * until 27 distinct letters are found. The keys are sorted and each use of a letter in the
	 * answers adds one to its key's count; answer letters "가나가" leave 가 at 1 + 2 = 3 and 나 at 1 +
	 * 1 = 2.
	 */
	private void buildKeyboard() {
		// After game over the keyboard is left as it is.
		if (mistakes > 2) {
			return;
		}

		// 키보드 버튼 초기화
		for (int i = 0; i < 27; i++) {
			keyLetters[i] = "";
		}
		StringBuilder sLetter = new StringBuilder();

		// 섞인 후보 문자 추가
		for (int i = 0; i < 27; i++) {
			sLetter.append(shuffledChars[i]);
		}

		// 공백 제거 후 정답 단어 글자 뒤에 후보 문자를 붙임
		allLetters = allLetters.replace(" ", "");
		// Keeps the answer-only part so its length marks where the candidates begin.
		String wordLetters = allLetters;
		allLetters += sLetter;
		// 이미 키보드에 있는 글자와 중복되는 글자는 건너뜀
		int j = 0;

		for (int i = 0; i < allLetters.length(); i++) {
			// allLetter의 음절을 한글자씩 분리
			String chosenLetter = allLetters.substring(i, i + 1);

			boolean isDuplicate = false;
			int k = 0;
			
			// Only the first min(i, 27) slots are checked; slots past j are still "", which no
			// single letter equals.
			while (k < Math.min(i, 27)) {
				if (keyLetters[k].equals(chosenLetter)) {
					isDuplicate = true;
					break;
				}
				k++;
			}
			// 최대 27개 키
			if (!isDuplicate) {
				keyLetters[j] = chosenLetter;
				j++;
				// Stops once all 27 slots hold a letter.
				if (j > 26) {
					break;
				}
			}
		}

		// After sorting, a key's position follows String order rather than the order letters were
		// collected.
		Arrays.sort(keyLetters);
		// keyButtons 의 글자 배열
		for (int iKey = 0; iKey < 27; iKey++) {

			keyButtons[iKey].setText(keyLetters[iKey]);
			keyButtons[iKey].setVisibility(View.VISIBLE);

		}
		// 정답 단어에 쓰인 글자마다 키 사용 횟수 증가
		int wordLetterCount = wordLetters.length();

		// m runs only over the answer letters at the front of allLetters, so candidates add no
		// uses.
		for (int m = 0; m < wordLetterCount; m++) {
			String currentLetter = allLetters.substring(m, m + 1);
			for (int n = 0; n < 27; n++) {

				boolean existToken = (keyLetters[n].equals(currentLetter));

				if (existToken) {

					keyCounts[n] += 1;

					break;
				}

			}
		}
	}

	/**
	 * Reset must come first because parsePuzzle adds to counters and strings that resetGame
	 * zeroes.
	 */
	private void resetAndParse() {
		resetGame();
		parsePuzzle();
	}

	// 다음레벨
	private void onPuzzleSolved() {

		// The countdown starts before the index changes; startRound reads puzzleIndex only when
		// the countdown finishes.
		startCountdown();

		if (puzzlesExhausted) {
			// Once exhausted, any of the 550 puzzles (0 to 549) may come next.
			puzzleIndex = new Random().nextInt(550);
		} else {
			GamePrefs.savePuzzleIndex(++puzzleIndex);
			// Saving index 549 (after solving 548) marks the set exhausted, so the next solve
			// picks at random.
			if (puzzleIndex > 548) {
				puzzlesExhausted = true;
			}
		}

	}

	/**
	 * Loads the chosen sound on every call and plays the returned id at once at half volume and
	 * double rate; SoundPool loads asynchronously, and onSoundLoaded also plays the sample when
	 * loading completes.
	 */
	private void playSound(int soundType) {

		int sampleId;
		switch (soundType) {
		case 0:
			sampleId = soundPool.load(this, R.raw.ding, 1);
			break;
		case 1:
			sampleId = soundPool.load(this, R.raw.bomb, 1);
			break;
		case 2:
			sampleId = soundPool.load(this, R.raw.click, 1);
			break;
		case 3:
			sampleId = soundPool.load(this, R.raw.completeword, 1);
			break;
		case 4:
			sampleId = soundPool.load(this, R.raw.completequiz, 1);
			break;
		default:
			sampleId = 0;
		}
		soundPool.play(sampleId, 0.5f, 0.5f, 0, 0, 2.0f);

	}

	/**
	 * One "○" per character, so a three-letter answer becomes "○○○".
	 */
	private void buildMask(String hintWord) {

		// 입력된 표시단어 길이 만큼 그림 표시
		maskText = "";
		for (int i = 0; i < hintWord.length(); i++) {
			maskText += "○";
		}

	}

	/**
	 * Counts the elapsed seconds of the 180-second timer up to 181; the sound at 160 marks 20
	 * seconds left.
	 */
	private void onTimerTick() {

		if (frameTicks < 181) {
			frameTicks++;
			timeProgress.setProgress(frameTicks);
			if (frameTicks == 160) {
				playSound(0);
			}
			return;
		}
	}

	// 현재 단어의 셀을 입력 대기 상태로 표시
	// 가로방향(x+, y) / 세로방향(x, y+)
	private void showCurrentWord() {
		// Clearing typedText discards any partly typed word when the player switches words.
		typedText = "";

		// grid위의 x,y위치, 입력방향 가져오기
		int x = wordLayout[0][wordIndex];
		int y = wordLayout[1][wordIndex];
		int orientation = wordLayout[2][wordIndex];
		int length = words[wordIndex].length(); // Cell개수

		// Solved words show their full clue, hinted words get their key colours again, and other
		// words show the masked clue.
		if (wordSolved[wordIndex] == 1) {
			explainText.setText(hintTable[0][wordIndex]);
		}
		// 힌트 사용시
		else if (wordHinted[wordIndex]) {
			revealWordHints(1);
		}

		else {
			explainText.setText(hintTable[0][wordIndex]);

		}
		try {
			TextView cellText;
			if (orientation == 0) {
				// 가로입력 상태
				for (int i = 0; i < length; i++) {

					cellText = (TextView) gridView.getChildAt(x + i + y * gridSize).findViewById(R.id.charbutton);
					// Highlights the word's cells for typing, leaving space cells on the empty
					// background.
					cellText.setBackgroundResource((letterGrid[x + i][y].equals(" ")) ? cellDrawables[0]
							: cellDrawables[4]);
					cellText.setTextColor(0x99ffffff);
					// Text Effect
					pulseView(cellText);

				}
			} else if (orientation == 1) {
				for (int m = 0; m < length; m++) {

					cellText = (TextView) gridView.getChildAt(x + (y + m) * gridSize).findViewById(R.id.charbutton);
					cellText.setBackgroundResource((letterGrid[x][y + m].equals(" ")) ? cellDrawables[0]
							: cellDrawables[4]);
					cellText.setTextColor(0x99ffffff);
					// Text Effect
					pulseView(cellText);

				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Writes answerInput into letter position index of the current word, records the cell's
	 * correct syllable in lastAnswer, turns the text dark red with a ding if it contradicts a
	 * confirmed letter, and stores the cell in typedCells for checkAnswer and backspace.
	 */
	private void placeLetter(int index) {

		// grid위의 x,y위치, 입력방향 가져오기
		int x = wordLayout[0][wordIndex];
		int y = wordLayout[1][wordIndex];
		int orientation = wordLayout[2][wordIndex];
		// Space cells keep their empty background instead of the typing background.
		boolean insertSpace = (' ' == answerInput.charAt(0));
		TextView cellText;
		try {

			if (orientation == 0) {
				// 가로입력 상태
				cellText = (TextView) gridView.getChildAt(x + index + y * gridSize).findViewById(R.id.charbutton);

				cellText.setText(answerInput);
				lastAnswer = letterGrid[x + index][y];
				if (!insertSpace) {
					cellText.setBackgroundResource(cellDrawables[4]);
				}

				if (isCellCorrect(x + index + y * gridSize)) {
					cellText.setTextColor(Color.WHITE);
				} else {
					playSound(0);
					cellText.setTextColor(0xFF800000);
				}
				typedCells[index] = x + index + y * gridSize;

			} else if (orientation == 1) {
				cellText = ((TextView) gridView.getChildAt((x + (y + index) * gridSize)).findViewById(R.id.charbutton));
				cellText.setText(answerInput);
				lastAnswer = letterGrid[x][y + index];
				if (!insertSpace) {
					cellText.setBackgroundResource(cellDrawables[4]);
				}
				if (isCellCorrect(x + (y + index) * gridSize)) {
					cellText.setTextColor(Color.WHITE);
				} else {
					playSound(0);
					cellText.setTextColor(0xFF800000);
				}
				typedCells[index] = x + (y + index) * gridSize;

			} else {
				return;
			}

			// Pop Effect Show
			pulseView(cellText);

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Standard Hangul syllables are laid out as 19 initial consonants × 21 vowels × 28 finals from
	 * 0xAC00, so dividing the offset by 588 gives the initial consonant's index; a syllable 1176
	 * past 0xAC00 gives index 2.
	 */
	private static char toInitialConsonant(char hangul) {
		int idx = (hangul - 0xac00) / (21 * 28);
		return CONSONANTS[idx];
	}

	/**
	 * Requests one interstitial ad with the ad unit id from resources; the callback stores it and
	 * clears the field once it is dismissed or fails.
	 */
	private void loadInterstitialAd() {
		AdRequest adReq = new AdRequest.Builder().build();
		InterstitialAd.load(this,
				getResources().getString(R.string.admob_page_id), adReq,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								interstitialAd = null;
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								interstitialAd = null;
							}

							@Override
							public void onAdShowedFullScreenContent() {
							}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadError) {
						interstitialAd = null;
					}
				});
	}

	/**
	 * Shuffles the candidate characters and restores the saved puzzle index; an index past 549
	 * switches to random puzzles.
	 */
	private void loadPuzzleSet() {
		if (GamePrefs.isBonusEnabled()) {
			hasBonus = 1;
		}
		updateLevelText();
		shuffledChars = getResources().getStringArray(R.array.char_set);
		try {
			// Arrays.asList is backed by shuffledChars, so the shuffle reorders that array
			// directly and toArray writes the same order back.
			List<String> list = Arrays.asList(shuffledChars);
			Collections.shuffle(list);
			list.toArray(shuffledChars);
		} catch (Exception ignored) {
		}

		puzzleIndex = GamePrefs.getSavedPuzzleIndex();
		if (puzzleIndex > 549) {
			puzzlesExhausted = true;
			puzzleIndex = new Random().nextInt(550);
		}
	}

	/**
	 * The puzzle string holds '~'-separated entries of the form "x,y,direction,word"; an entry
	 * "2,3,1,…" places its word down from column 2, row 3.
	 */
	private void parsePuzzle() {
		int[] startX = new int[11];
		int[] startY = new int[11];
		String puzzleString = WordDataUtils.loadPuzzleData(puzzleIndex);
		String[] puzzleWords = puzzleString.split("~", 0);
		wordCount = puzzleWords.length;
		for (int i = 0; i < wordCount; i++) {
			String[] wordData = puzzleWords[i].split(",", 0);
			startX[i] = Integer.parseInt(wordData[0]);
			startY[i] = Integer.parseInt(wordData[1]);
			wordOrientations[i] = Integer.parseInt(wordData[2]);
			// placeWord gets the untrimmed word, while words[i] stores the trimmed one that typing
			// is checked against.
			placeWord(i, startX[i], startY[i], wordData[3]);
			wordLayout[0][i] = startX[i];
			wordLayout[1][i] = startY[i];
			wordLayout[2][i] = wordOrientations[i];
			words[i] = wordData[3].trim();
		}
		StringBuilder allWords = new StringBuilder();
		for (int i = 0; i < wordCount; i++) {
			allWords.append(words[i]);
		}
		// Every cell placeWord marked with state 1, space cells included, counts toward completing
		// the puzzle.
		for (int col = 0; col < 9; col++) {
			for (int row = 0; row < 9; row++) {
				if (cellState[col + row * 9] == 1) {
					requiredCount++;
				}
			}
		}
		allLetters += allWords;
		// Space cells are credited up front because they cannot be typed into except in the first
		// word.
		scoreProgress += spaceCount;
	}

	/**
	 * Uses up the key behind each letter of the solved word; a key reaching a count of 2 is
	 * disabled and drops to 0. A key used once starts at 2 and is disabled at once; one used twice
	 * goes 3 to 2 and is disabled on its second letter.
	 */
	private void releaseKeySlots() {
		try {
			for (int i = 0; i < typedText.length(); i++) {
				if (keySlots[i] > -1) {
					if (keyCounts[keySlots[i]] == 2) {
						keyButtons[keySlots[i]].setTextColor(0x22000000);
						keyButtons[keySlots[i]].setBackgroundResource(R.drawable.keyboard_press);
						keyButtons[keySlots[i]].setClickable(false);
						keyCounts[keySlots[i]]--;
					}
					keyCounts[keySlots[i]]--;
					keySlots[i] = -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays each sample when it finishes loading, at volume 100f and normal rate.
	 */
	private static void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {
		soundPool.play(sampleId, 100f, 100f, 1, 0, 1f);
	}

	/**
	 * Draws the 81 grid cells from cellState: 1 shows the consonant clue, 2 the confirmed
	 * syllable, and anything else an empty background.
	 */
	public class CellAdapter extends BaseAdapter {
		LayoutInflater inflater;

		CellAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override

		public int getCount() {
			// 9 × 9 cells; cellState is larger, but only the first 81 entries are drawn.
			return 81;
		}

		@Override
		public Object getItem(int position) {
			return cellState[position];

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override

		public View getView(int position, View convertView, ViewGroup parent) {
			// Position 40 maps to x = 4, y = 4, the centre cell.
			int x = position % 9;
			int y = position / 9;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.grid_crosswordview, parent, false);
			}

			// R.layout.grid_crosswordview의 TextView에 접근
			TextView view = (TextView) convertView.findViewById(R.id.charbutton);

			switch (cellState[position]) {
				case 1:
					view.setBackgroundResource(cellDrawables[3]);
					view.setText(String.valueOf(charGrid[x][y]));

					view.setTextColor(0x99000000);
					break;
				case 2:
					view.setText(letterGrid[x][y]);

					view.setBackgroundResource(cellDrawables[2]);
					view.setTextColor(filledTextColor);
					break;
				case 0:
					view.setText("");
					view.setBackgroundResource(cellDrawables[0]);
					view.setTextColor(0x00ffffff);
					break;
				default:
					view.setText("");
					view.setBackgroundResource(cellDrawables[0]);
					view.setTextColor(filledTextColor);
					break;

			}

			return convertView;
		}
	}

	/**
	 * Stops the game timer and shows the circular counter until the next round starts.
	 */
	private void startCountdown() {
		if (timer != null) {
			timer.cancel();
		}
		idleSeconds = 0;
		circleProgress.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		// This is a 3-second pause between puzzles; onTick bumps idleSeconds about every 60 ms
		// just for the on-screen counter. onDestroy cancels it.
		nextTimer = new CountDownTimer(3000, 60) {
			@Override
			public void onTick(long millisUntilFinished) {
				idleSeconds++;
				progressText.setText(String.valueOf(idleSeconds).trim());
			}

			@Override
			public void onFinish() {
				bonusScore += 50;
				circleProgress.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);
				// Clears the finished animation before startRound installs a new layout animation.
				gridView.clearAnimation();
				startRound();
			}
		};
		nextTimer.start();
	}

	/**
	 * Shows the 1-based puzzle number, so index 0 displays "1", or "Last" once the set is
	 * exhausted.
	 */
	private void updateLevelText() {

		int level = puzzleIndex + 1;
		if (puzzlesExhausted) {
			levelText.setText("Last");
		} else {
			levelText.setText(String.valueOf(level));

		}
	}

	// 종료 또는 힌트 구매 화면 표시
	private void openHintOrExit(int mode) {
		try {
			Intent intent = new Intent();
			intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
			if (mode == 0) {
				intent.putExtra("extras_dialog_type", 2);
				GamePrefs.setRequestCode(12);
			} else {
				GamePrefs.setRequestCode(14);
			}
			exitLauncher.launch(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the puzzle and keyboard, resets the time bar and restarts the timer in timed mode.
	 */
	private void startRound() {
		resetAndParse();
		circleProgress.setVisibility(View.INVISIBLE);

		LayoutAnimationController gridAnimation = AnimationUtils.loadLayoutAnimation(this,
                R.anim.grid_random_fade);
		gridView.setLayoutAnimation(gridAnimation);
		// Cells are recreated by setAdapter below, so the current word is highlighted only after
		// the grid's layout animation ends.
		gridView.setLayoutAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showCurrentWord();
			}
		});
		gridView.setAdapter(cellAdapter);
		refreshKeyboard();
		frameTicks = 0;
		timeProgress.setProgress(0);
		// When timedMode is not 0, the timer never starts and rounds are untimed.
		if (timedMode == 0 && timer != null) {
			timer.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Both timers are cancelled so their callbacks cannot touch views after destruction.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dogAnimLeft != null) {
			dogAnimLeft.stop();
			dogAnimLeft = null;
		}
		if (dogAnimRight != null) {
			dogAnimRight.stop();
			dogAnimRight = null;
		}
		if (nextTimer != null) {
			nextTimer.cancel();
		}
		// Releasing the SoundPool frees its loaded samples; playSound would fail after this point.
		soundPool.release();
		soundPool = null;
		keyButtons = null;
		gridView.setAdapter(null);
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While busyFlag is 1 every key is ignored and passed on as unhandled.
		if (busyFlag == 1)
			return false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Before the first key tap the back key leaves at once; after it, the exit dialog asks
			// first.
			switch (mode) {
				case 0:
					finishGame();
					break;

				case 1:
					openHintOrExit(0);
					break;
				default:
					break;

			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}

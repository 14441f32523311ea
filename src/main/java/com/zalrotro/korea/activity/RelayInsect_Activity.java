/*
 * Runs a two-sided word-relay game in which each new word must start with the last syllable of the
 * previous one, or with that syllable's mapped alternative from a lookup table. onCreate binds the
 * views, loads settings and the index tables, builds the list adapter and places the first word.
 * From then on, each expiry of turnTimer calls tryAddWord, which searches the word data for an
 * unused match and appends it to relayItems, and nextTurn switches sides and starts the next
 * timer. A failed search or the tenth round goes to showJokerResult, which offers one joker per
 * game or opens Exit_Activity, and onActivityResult then resets or finishes. gridFlags, wordLevel,
 * targetWord and lastSyllable are shared state that the search methods read and update between
 * turns.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.TtsHelper;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Random;

public class RelayInsect_Activity extends Activity {

	/**
	 * Turns per round counted by nextTurn; initViews also uses it to set the progress bar maximum
	 * to 5 * 20 = 100.
	 */
	private static int roundsPerWord = 5;

	/**
	 * Text returned by buildSentenceText for the word just picked; it becomes the lower line of
	 * the list row.
	 */
	private String spokenText = " ";
	private String sentence = " ";
	private String currentWord = " ";
	private String lastSyllable = "";
	private String translation = "";
	/**
	 * Syllable that the next search must start with, set by extractLastSyllable or drawn from
	 * missionChars.
	 */
	private String targetWord = "";
	private int wordCount = 0; // 全体的に出た単語をカウントする。(progressbar用)

	/**
	 * Data position of the word picked last; tryPickQuestion and startFirstRound set it.
	 */
	private int currentIndex = 3;
	/**
	 * tryAddWord stops adding words once roundCount reaches this value.
	 */
	private int maxWords = 10;
	// 2000個までのインデックス対応
	private int[] wordStartIndex = new int[2000];
	/**
	 * Sorted syllables from readCharList; wordStartIndex holds the first data position for the
	 * entry at the same index, and the next entry bounds the range in findWordRange.
	 */
	private String[] wordList = new String[2000];
	/**
	 * Candidate positions for the first word, replaced in loadSettings; pickRandomIndex draws from
	 * it.
	 */
	private int[] codeList = new int[1000];

	private int lastIndex = 0; // 以前に抽出したindex
	private int roundCount = 0; // 何会連続追跡したかカウントする▲
	private int wordLevel = 1; // 検索する最大レベル

	/**
	 * Turn count inside the current round; nextTurn raises it only on turns of side 1.
	 */
	private int turnCounter = 0;

	/**
	 * Minimum length (2 or 3) chosen by the previous tryAddWord call, so that the next call
	 * re-rolls once on a repeat.
	 */
	private int lastRandom = 0;

	/**
	 * Compared with RelayItem numbers. The first row has number 1 at position 0, which is why the
	 * click handler stores position + 1.
	 */
	private int selectedPosition = -1; // 選択された項目のポジション
	/**
	 * Chooses the row layout in pickRowLayout; value 1 selects relay_row_type_2.
	 */
	private int rowType = 1;
	// True = 変換した音節を優先して検索する / False = 最後の音節のみで検索する
	private boolean useMeaning = true;
	private boolean speechEnabled = true; // true: 発音可能 / false:発音しない

	/**
	 * One used flag per word data position, read and written through accessGridFlag; the value 8
	 * marks a used word.
	 */
	private byte[] gridFlags = new byte[95001];

	/**
	 * Paired by index with translatedSyllables: lookupTranslation returns the entry at the same
	 * index, so both arrays must keep the same length and order.
	 */
	private String[] koreanSyllables = { "\ub140", "\ub141", "\ub144", "\ub150", "\ub155", "\ub1e8", "\ub274",
			"\ub77c", "\ub77d", "\ub780", "\ub784", "\ub78c", "\ub78d", "\ub791", "\ub798", "\ub7ad", "\ub7b5",
			"\ub7c9", "\ub824", "\ub825", "\ub828", "\ub82c", "\ub834", "\ub835", "\ub839", "\ub840", "\ub85c",
			"\ub85d", "\ub860", "\ub871", "\ub8b0", "\ub8cc", "\ub8e1", "\ub8e8", "\ub958", "\ub959", "\ub95c",
			"\ub960", "\ub96d", "\ub975", "\ub984", "\ub985", "\ub989", "\ub9ac", "\ub9b0", "\ub9bc", "\ub9bd" };

	private String[] translatedSyllables = { "\uc5ec", "\uc5ed", "\uc5f0", "\uc5fc", "\uc601", "\uc694", "\uc720",
			"\ub098", "\ub099", "\ub09c", "\ub0a0", "\ub0a8", "\ub0a9", "\ub0ad", "\ub0b4", "\ub0c9", "\uc57d",
			"\uc591", "\uc5ec", "\uc5ed", "\uc5f0", "\uc5f4", "\uc5fc", "\uc5fd", "\uc601", "\uc608", "\ub178",
			"\ub179", "\ub17c", "\ub18d", "\ub1cc", "\uc694", "\uc6a9", "\ub204", "\uc720", "\uc721", "\uc724",
			"\uc728", "\uc735", "\ub291", "\ub2a0", "\ub2a1", "\ub2a5", "\uc774", "\uc778", "\uc784", "\uc785" };

	/**
	 * Filled from a resource; the callers draw an index with nextInt(20), so the resource needs at
	 * least 20 entries.
	 */
	private String[] missionChars = new String[20];
	/**
	 * Label per missionType, indexed with the values 0 to 3.
	 */
	private String[] missionSorts = new String[4];
	/**
	 * Indexed by languageIndex, which the language click handler cycles through 0, 1 and 2.
	 */
	private String[] otherLanguages = new String[3];
	private int languageIndex = 0;

	// Other Flags
	private int turnState = 0;
	/**
	 * bgmState and soundOn change together: bgmState 0 goes with soundOn 1 (sound on), and
	 * bgmState 1 goes with soundOn 0.
	 */
	private int bgmState = 0;
	/**
	 * 1 while the mission selection panel is shown.
	 */
	private int selectState = 0;

	private int missionType = 0; // 0 = 기본, 1 = 3음절만 , 2 = 4음절만 , 3 = missiontype 4만
	/**
	 * Relay points, loaded from AppPrefs and saved again after every deduction in spendPoints.
	 */
	private int points = 0;
	private int progressValue = 0;
	/**
	 * Clamped to 1 to 10 by updateSpeakerLevel, which derives timerDuration as level * 600 ms; for
	 * example, level 5 gives the initial 3000 ms.
	 */
	private int speakerLevel = 5;
	private int timerDuration = 3000;
	/**
	 * Jokers used in this game; showJokerResult offers the joker only while this is 0.
	 */
	private int jokerUsed = 0;
	/**
	 * False while the game is paused or after a failure; the stop image shows btn_stop in that
	 * state.
	 */
	private boolean timerRunning = true;
	private boolean gameActive = true;

	/**
	 * Five animation drawables that applyTheme copies into currentDogAnims: 0 and 1 are the
	 * resting images of the two players, and 2 to 4 are the ones showJokerResult swaps in.
	 */
	private int[] dogAnimIds = { R.drawable.dogboy_anim,
			R.drawable.doggirlback_anim, R.drawable.dogangry_anim,
			R.drawable.doggirlbackangry_anim, R.drawable.doggirlangry_anim };

	// 시작시 및 테마 변경시 재구성
	private int[] currentDogAnims = new int[5];

	/**
	 * 0 selects the first theme and the insect sizes in prefs; any other value selects the
	 * dinosaur sizes. It also indexes countryNames.
	 */
	private int countryIndex = 0;
	private String[] countryNames = new String[2];

	private int sdkVersion;

	/**
	 * Per-side scores that showJokerResult raises and saves for the current theme;
	 * updateRoundState uses the larger one to raise wordLevel.
	 */
	private int boySize;
	private int girlSize;

	// Animation
	AnimationDrawable boyAnim, girlAnim, dogAnim;

	// UI Controls
	private Button twoButton, threeButton, fourButton, sajaButton;
	private TextView missionText;
	private LinearLayout selectLayout;
	private ListView relayListView;
	private RelayAdapter relayAdapter;
	private ArrayList<RelayItem> relayItems;
	private ToggleButton selectToggle;
	private ImageView stopImage, fastImage, slowImage;
	private ImageView jokerImage;
	private TextView speakerText;
	private LinearLayout resultLayout;
	private ImageView backImage;
	private ImageView announceDog;
	private TextView announceResult;
	private ImageView boyImage, girlImage;
	private TextView boySizeText, girlSizeText;

	private ToggleButton bgmToggle;
	private TextView languageText;

	/**
	 * turnTimer paces the turns: createTimer builds it, callers start it, and pause or failure
	 * cancels it and sets it to null.
	 */
	private CountDownTimer gameTimer, turnTimer, extraTimer;
	private ProgressBar speedBar;
	SoundPool soundPool;
	private int soundOn;
	private TextView quizTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_MainA);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relayinsect_activity);

		sdkVersion = Build.VERSION.SDK_INT;

		initViews();
		loadSettings();
		rebuildListAdapter();

		// Up to five streams. The listener plays each sample once its asynchronous load completes,
		// so every playSound call is heard even if the sample was not ready yet.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundPool
						.play(sampleId, 100.0f, 100.0f, 1, 0, 1.0f);
			}
		});

		// New-game state: every used flag is cleared and the turn counter starts at 1, which
		// shortens the first round (see nextTurn).
		lastRandom = 0;
		turnState = 0;
		accessGridFlag(2, 0);
		turnCounter = 1;

		// Mission 0 opens with a random word from codeList; the other missions search from a
		// random mission syllable.
		if (missionType == 0) {
			startFirstRound();
		} else {
			Random rand = new Random();
			int index = rand.nextInt(20);

			targetWord = missionChars[index];
			tryAddWord();
		}

		languageText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cycles 0, 1, 2, 0 and saves the choice, which selects both the text column in
				// buildSentenceText and the speech language in speakHint.
				languageIndex = (languageIndex + 1) % 3;
				languageText.setText(otherLanguages[languageIndex]);
				GamePrefs.setSpeakLanguage(languageIndex);
			}
		});

		jokerImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With one point or less spendPoints refuses the joker, and the failed game stays
				// stopped.
				if (points <= 1) {
					spendPoints(2, 0);
					return;
				}

				// Joker: the failed game resumes with wordLevel raised by one, which widens the
				// grade limits in tryAddWord, and with a new random start syllable. The restarted
				// timer then runs tryAddWord from that syllable.
				resultLayout.setVisibility(View.INVISIBLE);
				jokerImage.setVisibility(View.INVISIBLE);
				wordLevel++;

				spendPoints(2, 0);
				Random rand = new Random();
				int index = rand.nextInt(20);

				targetWord = missionChars[index];
				timerRunning = true;
				stopImage.setBackgroundResource(R.drawable.btn_pause);
				createTimer();
				if (turnTimer != null) {
					turnTimer.start();
				}
			}
		});
	}

	View.OnClickListener bgmClickListener = new View.OnClickListener() { // BGM
																			// ON/OFF
		public void onClick(View v) {
			// Selected state follows sound: selected means soundOn is 1.
			if (bgmState != 1) {
				bgmToggle.setSelected(false);
				bgmState = 1;
				soundOn = 0;
			} else {
				bgmToggle.setSelected(true);
				soundOn = 1;
				bgmState = 0;
			}
		}
	};

	View.OnClickListener selectClickListener = new View.OnClickListener() { // チャレンジ選択
																			// ON/OFF
		public void onClick(View v) {
			if (selectState != 1) {
				selectLayout.setVisibility(View.VISIBLE);
				selectToggle.setSelected(false);
				selectState = 1;
			} else {
				selectLayout.setVisibility(View.INVISIBLE);
				selectToggle.setSelected(true);
				selectState = 0;
			}
		}
	};

	View.OnClickListener imageClickListener = new View.OnClickListener() { // スピードコントロールBtn
		public void onClick(View v) {

			// Click sound for all three buttons.
			playSound(2); // クリック音

			String statusText;
			switch (v.getId()) {
			case R.id.fast_image: // スピード UP
				// Lower level means a shorter turn: level 5 becomes 4 and the timer 3000 ms
				// becomes 2400 ms. The new duration applies from the next createTimer call.
				speakerLevel--;
				updateSpeakerLevel();
				break;

			case R.id.slow_image: // スピード DOWN
				speakerLevel++;
				updateSpeakerLevel();
				break;

			case R.id.stop_image: // PAUSEボタン

				if (timerRunning == true) { // 一時停止モードへ

					// Cancelling and dropping the timer keeps onFinish from searching while the
					// game is paused; resuming builds a new timer with the full duration, not the
					// time that remained.
					if (turnTimer != null) {
						turnTimer.cancel();
						turnTimer = null;
					}

					stopImage.setBackgroundResource(R.drawable.btn_stop);
					statusText = getString(R.string.stoprelay);
					timerRunning = false;

				} else { // リスタートモードへ
					statusText = getString(R.string.restartrelay);
					timerRunning = true;
					createTimer();
					if (turnTimer != null) {
						turnTimer.start();
					}
					stopImage.setBackgroundResource(R.drawable.btn_pause);
				}

				// The notice is spoken when sound is on and shown as a toast otherwise.
				if (soundOn == 1) {
					TtsHelper.speak(statusText, 1.0f, 1);
				} else {
					WordDataUtils.makeToast(statusText, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	View.OnClickListener missionClickListener = new View.OnClickListener() { // Select
																				// Mission
		public void onClick(View v) {
			// With one point or less spendPoints refuses the change, and the mission stays.
			if (points <= 1) {
				spendPoints(2, 1);
				return;
			}
			// The new rule takes effect at the next search through matchesRule; the words already
			// in the chain are kept. updateRoundState recomputes wordLevel because missions 1 to 3
			// start at a higher level.
			switch (v.getId()) {
			case R.id.two_btn:
				missionType = 0;
				break;
			case R.id.three_btn:
				missionType = 1;
				break;
			case R.id.four_btn:
				missionType = 2;
				break;
			case R.id.saja_btn:
				missionType = 3;
				break;
			}

			spendPoints(2, 1);
			GamePrefs.setSelectMission(missionType);
			updateRoundState();
			selectLayout.setVisibility(View.GONE);

		}
	};

	private AdapterView.OnItemClickListener relayItemClickListener = new AdapterView.OnItemClickListener() { // 아이템 클릭
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			RelayItem item = relayItems.get(position);
			String mainText = item.getTopText();
			String subText = item.getBottomText();
			String sentence = item.getSentence();
			// Row numbers start at 1 (wordCount is incremented before the row is added), so
			// position + 1 selects the clicked row's number for highlighting.
			selectedPosition = position + 1;

			// SDK 15 이상이면 TTS 출력
			if (sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				speakHint(mainText, subText, sentence);
			}

			// Redraw so that getView moves the highlight to the clicked row.
			relayAdapter.notifyDataSetChanged();
		}
	};

	// 실패 또는 종료 처리
	private void showJokerResult(int kind) {

		// kind 0 is a failed search and kind 1 is the end of the game after roundCount reaches 10.
		// Both stop the turn timer and mark the game stopped. On a failure, the score of the side
		// matching turnState goes up by one and is saved for the current theme. The joker is
		// offered only while jokerUsed is 0; the second failure opens exit dialog 8 or 7 and skips
		// the result banner.
		Animation myAnim = AnimationUtils.loadAnimation(
				AppContextHolder.getContext(), R.anim.point_ani);

		if (turnTimer != null) {
			turnTimer.cancel();
			turnTimer = null;
		}

		gameActive = false;
		stopImage.setBackgroundResource(R.drawable.btn_stop);
		timerRunning = false;

		String infoText;
		switch (kind) {

		case 0:
			if (turnState == 0) {
				boySize++;
				infoText = "     " + getString(R.string.helpjoker) + "     ";

				if (countryIndex == 0) {
					GamePrefs.setInsectSize(boySize);
				} else {
					GamePrefs.setDinosaurSize(boySize);
				}

				announceDog.setBackgroundResource(currentDogAnims[4]);
				girlImage.setBackgroundResource(currentDogAnims[3]);
				girlAnim = (AnimationDrawable) girlImage.getBackground();

				if (girlAnim != null) {
					girlAnim.start();
				}
				boySizeText.setText(String.valueOf(boySize));
				boySizeText.startAnimation(myAnim);

			} else {
				girlSize++;

				if (countryIndex == 0) {
					GamePrefs.setInsectGirlSize(girlSize);
				} else {
					GamePrefs.setDinosaurGirlSize(girlSize);
				}

				infoText = "     " + getString(R.string.helpjoker) + "     ";
				announceDog.setBackgroundResource(currentDogAnims[2]);
				boyImage.setBackgroundResource(currentDogAnims[2]);
				boyAnim = (AnimationDrawable) boyImage.getBackground();

				if (boyAnim != null) {
					boyAnim.start();
				}

				girlSizeText.setText(String.valueOf(girlSize));
				girlSizeText.startAnimation(myAnim);
			}

			if (jokerUsed < 1) {
				jokerUsed++;
				jokerImage.setVisibility(View.VISIBLE);
			} else {
				showExitDialog(0);
				break;
			}

			dogAnim = (AnimationDrawable) announceDog.getBackground();
			resultLayout.setVisibility(View.VISIBLE);
			Animation goAnim = AnimationUtils.loadAnimation(
					AppContextHolder.getContext(), R.anim.translate_left);

			resultLayout.startAnimation(goAnim);
			announceResult.setText(infoText);

			if (dogAnim != null) {
				dogAnim.start();
			}

			break;

		case 1:
			showExitDialog(1);
			break;
		}

		// The end sound plays in every case, including when a dialog has just been opened.
		playSound(1);
	}

	// 最後の音節を取り出し、次に検索する音節を決める
	private String extractLastSyllable(String word, int skipTranslation) {
		// Takes the last character as the syllable; for a three-character word, that is
		// substring(2, 3).
		int trimmedLength = word.trim().length();

		try {
			int start = trimmedLength - 1;
			int end = trimmedLength;

			lastSyllable = word.substring(start, end);

			// With skipTranslation 0 the syllable is looked up in the mapping table. When a mapped
			// syllable exists and useMeaning is set, the next search uses the mapped form, and
			// lastSyllable keeps the original for the fallback pass in tryAddWord.
			if (skipTranslation == 0) {
				translation = lookupTranslation(lastSyllable);
			} else {
				translation = "";
			}

			if ((translation.trim().length() > 0) && useMeaning) {
				targetWord = translation; // used meaning syllable
			} else {
				targetWord = lastSyllable;
			}

		} catch (Exception e) {
			e.printStackTrace();

			int start = trimmedLength - 1;
			int end = trimmedLength;

			lastSyllable = word.substring(start, end);
			targetWord = lastSyllable;
		}

		// Clears the sentence so that a stale example sentence does not carry into the next row.
		sentence = "";
		return lastSyllable;

	}

	private void initViews() {

		// Views, resource arrays and persisted settings are loaded here; applyTheme needs the size
		// text views and player images, so it runs after they are found.
		quizTitleText = (TextView) findViewById(R.id.g_tv_quiz_title);

		countryNames = getResources().getStringArray(R.array.country_name);
		countryIndex = GamePrefs.getSelectCountry();

		missionChars = getResources().getStringArray(R.array.mission_char);

		resultLayout = (LinearLayout) findViewById(R.id.result_layout);

		backImage = (ImageView) findViewById(R.id.back_image);
		announceDog = (ImageView) findViewById(R.id.announce_dog);
		boyImage = (ImageView) findViewById(R.id.boy_image);
		girlImage = (ImageView) findViewById(R.id.girl_image);
		boySizeText = (TextView) findViewById(R.id.boy_size);
		girlSizeText = (TextView) findViewById(R.id.girl_size);

		applyTheme(0);

		boyAnim = (AnimationDrawable) boyImage.getBackground();

		if (boyAnim != null) {
			boyAnim.start();
		}

		girlAnim = (AnimationDrawable) girlImage.getBackground();

		if (girlAnim != null) {
			girlAnim.start();
		}

		announceResult = (TextView) findViewById(R.id.announce_result);

		otherLanguages = getResources().getStringArray(R.array.other_lang);
		missionSorts = getResources().getStringArray(R.array.mission_sort);

		missionText = (TextView) findViewById(R.id.mission_text);
		missionType = GamePrefs.getSelectMission();
		selectLayout = (LinearLayout) findViewById(R.id.liniear_select);

		twoButton = (Button) findViewById(R.id.two_btn);
		threeButton = (Button) findViewById(R.id.three_btn);
		fourButton = (Button) findViewById(R.id.four_btn);
		sajaButton = (Button) findViewById(R.id.saja_btn);

		twoButton.setOnClickListener(missionClickListener);
		fourButton.setOnClickListener(missionClickListener);
		threeButton.setOnClickListener(missionClickListener);
		sajaButton.setOnClickListener(missionClickListener);

		relayListView = (ListView) findViewById(R.id.g_lv_relay);

		selectToggle = (ToggleButton) findViewById(R.id.select_on_off);
		selectToggle.setOnClickListener(selectClickListener);

		selectState = 0;
		selectToggle.setSelected(true);

		bgmToggle = (ToggleButton) findViewById(R.id.bgm_on_off);
		bgmToggle.setOnClickListener(bgmClickListener);

		languageText = (TextView) findViewById(R.id.select_language);

		boySize = countryIndex == 0 ? GamePrefs.getInsectSize() : GamePrefs.getDinosaurSize();
		girlSize = countryIndex == 0 ? GamePrefs.getInsectGirlSize() : GamePrefs.getDinosaurGirlSize();

		boySizeText.setText(String.valueOf(boySize));
		girlSizeText.setText(String.valueOf(girlSize));

		speedBar = (ProgressBar) findViewById(R.id.speed_time);
		// Progress max 100, with one step per word through updateProgressBar.
		speedBar.setMax(roundsPerWord * 20);

		speakerText = (TextView) findViewById(R.id.speaker_text);
		speakerLevel = GamePrefs.getSpeakSpeed();

		speakerText.setText(String.valueOf(speakerLevel));

		speedBar.setProgress(0);
		// Clamps the stored speed and derives timerDuration before the first timer is built.
		updateSpeakerLevel();

		fastImage = (ImageView) findViewById(R.id.fast_image);
		slowImage = (ImageView) findViewById(R.id.slow_image);
		stopImage = (ImageView) findViewById(R.id.stop_image);

		fastImage.setOnClickListener(imageClickListener);
		slowImage.setOnClickListener(imageClickListener);
		stopImage.setOnClickListener(imageClickListener);

		jokerImage = (ImageView) findViewById(R.id.joker_image);

	}

	private void applyTheme(int themeType) {

		// Both themes use the same animation set; they differ in background, in which stored sizes
		// are read, and in the swapped text backgrounds of the two size labels.
		if (countryIndex == 0) {
			backImage.setBackgroundResource(R.drawable.back_village);

			for (int i = 0; i < 5; i++) {
				currentDogAnims[i] = dogAnimIds[i];
			}

			boySize = GamePrefs.getInsectSize();
			girlSize = GamePrefs.getInsectGirlSize();
			girlSizeText.setBackgroundResource(R.drawable.girltext);
			boySizeText.setBackgroundResource(R.drawable.boytext);

		} else {
			backImage.setBackgroundResource(R.drawable.backgong);

			for (int i = 0; i < 5; i++) {
				currentDogAnims[i] = dogAnimIds[i];
			}

			boySize = GamePrefs.getDinosaurSize();
			girlSize = GamePrefs.getDinosaurGirlSize();
			girlSizeText.setBackgroundResource(R.drawable.boytext);
			boySizeText.setBackgroundResource(R.drawable.girltext);

		}

		boyImage.setBackgroundResource(currentDogAnims[0]);
		girlImage.setBackgroundResource(currentDogAnims[1]);
		quizTitleText.setText(countryNames[countryIndex]);

	}

	private void spendPoints(int pointAmount, int type) {

		String statusText;
		Animation myAnim;

		switch (type) {

		case 0: // JOKER
			if (points <= 1) {

				statusText = getResources().getString(R.string.notchange);

				// Here the refusal is spoken when soundOn is 0 and shown as a toast when it is 1.
				if (soundOn == 0) {
					TtsHelper.speak(statusText, 1.0f, 1);
				} else {
					Toast toastNotice = WordDataUtils.makeToast(statusText,
							Toast.LENGTH_LONG);
					toastNotice.show();
				}
			} else {

				myAnim = AnimationUtils.loadAnimation(
						AppContextHolder.getContext(), R.anim.point_disappear);
				points = points - pointAmount;
				AppPrefs.setRelayPoint(points);
				SecurityFileManager.saveLevel(points);
				statusText = getResources().getString(R.string.usetwopoint)
						+ " [" + String.valueOf(points) + "]";
				Toast toastNotice = WordDataUtils.makeToast(statusText,
						Toast.LENGTH_SHORT);
				toastNotice.show();
			}

			break;

		case 1: // SELECT MISSION
			if (points <= 1) {

				statusText = getResources().getString(R.string.notchange);

				if (soundOn == 0) {
					TtsHelper.speak(statusText, 1.0f, 1);
				} else {
					Toast toastNotice = WordDataUtils.makeToast(statusText,
							Toast.LENGTH_LONG);
					toastNotice.show();
				}
			} else {
				points = points - pointAmount;
				AppPrefs.setRelayPoint(points);
				SecurityFileManager.saveLevel(points);
				statusText = getResources().getString(R.string.usetwopoint)
						+ " [" + String.valueOf(points) + "]";
				Toast toastNotice = WordDataUtils.makeToast(statusText,
						Toast.LENGTH_SHORT);
				toastNotice.show();
			}

			break;

		case 2: // RESET
			if (points <= 8) { // 8 포인트 이하는 리셋할 수 없다
				statusText = getString(R.string.needpause);

				if (soundOn == 0) {
					TtsHelper.speak("", 1.0f, 1);
				} else {
					WordDataUtils
							.makeToast(statusText, Toast.LENGTH_LONG).show();
				}
				finish();
			} else { // 8포인트 초과는 5포인트의 페널티
				myAnim = AnimationUtils.loadAnimation(
						AppContextHolder.getContext(), R.anim.point_disappear);
				points = points - 5;
				AppPrefs.setRelayPoint(points);
				SecurityFileManager.saveLevel(points);
				statusText = getResources().getString(R.string.usefivepoint)
						+ " [" + String.valueOf(points) + "]";
				Toast toastNotice = WordDataUtils.makeToast(statusText,
						Toast.LENGTH_SHORT);
				toastNotice.show();
			}

			break;
		}
	}

	private void speakHint(String mainText, String subText, String sentence) {

		try {
			if (speechEnabled == true) {
				switch (languageIndex) {
				case 0:
					TtsHelper.speak(subText, 1.0f, 0);
					break;

				case 1:
					TtsHelper.speak(subText, 1.0f, 4);
					break;

				case 2:
					TtsHelper.speak(subText, 1.0f, 2);
					break;

				default:
					TtsHelper.speak(mainText, 1.0f, 1);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 and sets currentIndex, currentWord and spokenText when it finds an unused entry
	 * starting with targetWord whose grade is at most maxGrade, whose length is at least minLength and
	 * which fits the mission rule; otherwise returns 0.
	 */
	private int tryPickQuestion(String targetWord, int maxGrade, int minLength) {

		Random rand = new Random();
		// No matching syllable gives {0, 0}, so r is 0 and the method returns 0 at once.
		int[] range = findWordRange(targetWord);

		int s = range[0];
		int e = range[1];
		int r = e - s;

		if (r < 1) {
			return 0;
		}

		int currentPos;

		try {
			// Starts at a random point in [s, e) so that repeated games do not always return the
			// first entry for a syllable.
			currentPos = (s + rand.nextInt(r));
		} catch (Exception ex) {
			ex.printStackTrace();
			currentPos = s;
		}

		int retryCount = r; // 最大試行を同じにする例えば　4個同じなら最大4回試行
		int retries = 0;
		boolean status = false;

		// Walks forward at most r positions, wrapping from e back to s; for example, with s = 100
		// and e = 104 and a start at 102, it probes 102, 103, 104 and 100.
		while (retries < retryCount) {
			byte flag = accessGridFlag(0, currentPos);
			String gradeText = readGradeText(currentPos, maxGrade);

			// The word must be unused and pass the grade limit; readGradeText returns an empty
			// string when the grade is above maxGrade.
			status = (flag == 1) && (gradeText.length() > 0);

			// Guards against positions in the range whose first syllable is not the target.
			if (!WordDataUtils.readFirstDat(currentPos).equals(targetWord)) {
				status = false;
			}

			if (status == true) {
				currentWord = WordDataUtils.readRelayLine(currentPos, 1);

				if (currentWord.length() < minLength) {
					status = false;
				}
			}

			if (status == true) {
				currentWord = WordDataUtils.readRelayLine(currentPos, 1);

				if (matchesRule(currentPos, currentWord)) {
					// Marks the word used so that it cannot be picked again until the flags are
					// cleared.
					accessGridFlag(1, currentPos);
					currentIndex = currentPos;

					spokenText = buildSentenceText(currentIndex);
					return 1;
				}
			}

			retries++;
			currentPos++;

			if (currentPos > e) {
				currentPos = s;
			}
		}

		return 0;
	}

	private boolean matchesRule(int position, String word) {

		// Length is counted in characters, and one Hangul syllable is one character.
		int length = word.length();

		switch (missionType) {
		case 1: // 3음절
			return length == 3;

		case 2: // 4음절
			return length == 4;

		case 3: // missiontype.idx 값이 4
			return readMissionType(position) == 4;

		default:
			return true;
		}
	}

	/**
	 * Linear scan for an exact match in wordList. The range runs from that entry's start to one
	 * past the next entry's start; no match, or an exception during the scan such as a null entry
	 * reached before a match, yields {0, 0}.
	 */
	private int[] findWordRange(String syllable) {

		int[] range = { 0, 0 };

		try {
			for (int i = 0; i < wordList.length; i++) {

				if (syllable.compareTo(wordList[i]) == 0) {
					range[0] = wordStartIndex[i];
					range[1] = wordStartIndex[i + 1] + 1;
					return range;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return range;
	}

	/**
	 * action selects the operation: 0 reads (returns 1 when unused, 0 when used or out of range), 1
	 * marks index i used with the value 8, and 2 clears the flags. Negative indices are clamped to
	 * 0.
	 */
	private byte accessGridFlag(int action, int i) {
		// An out-of-range read falls into the catch and returns 0, so tryPickQuestion treats that
		// position as used.
		if (i < 0) {
			i = 0;
		}

		switch (action) {

		case 0: // read
			try {
				int state = gridFlags[i];

				if (state == 8) { // 使用済み
					return 0;
				} else { // 未使用
					return 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}

		case 1: // change
			try {
				gridFlags[i] = 8;
				return 1;

			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}

		case 2: // all clear
			try {
				for (int k = 0; k < 95000; k++) {
					gridFlags[k] = 0;
				}

				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Reads the single byte for this position in missiontype.idx (positions are 1-based, hence pos
	 * - 1) and parses it as a digit. Any failure yields 0, which never equals 4, so mission 3 then
	 * rejects the word.
	 */
	private int readMissionType(int pos) {

		String path = AppContextHolder.getContext().getFilesDir().getPath();
		path = path + "/Zalrotro/korData/missiontype.idx";

		byte[] oneByte = new byte[1];
		int gradeResult = 0;

		try {
			// Open File
			RandomAccessFile fileReader = new RandomAccessFile(path, "r");

			fileReader.seek(pos - 1);
			fileReader.read(oneByte, 0, 1);

			String gradeText = new String(oneByte, "KSC5601");
			gradeResult = Integer.valueOf(gradeText);

			fileReader.close();

		} catch (Exception e) {
			e.printStackTrace();
			gradeResult = 0;
		}

		return gradeResult;

	}

	private String lookupTranslation(String syll) {
		// Returns an empty string when the syllable has no mapping; extractLastSyllable then keeps
		// the syllable itself.
		for (int i = 0; i < koreanSyllables.length; i++) {
			if (syll.equals(koreanSyllables[i])) {
				return translatedSyllables[i];
			}
		}

		return "";
	}

	private void updateSpeakerLevel() {

		if (speakerLevel < 1) {
			speakerLevel = 1;
		}

		if (speakerLevel > 10) {
			speakerLevel = 10;
		}

		// For example, level 10 gives the longest turn of 6000 ms and level 1 the shortest of 600
		// ms.
		timerDuration = speakerLevel * 600;

		speakerText.setText(String.valueOf(speakerLevel));
		GamePrefs.setSpeakSpeed(speakerLevel);
	}

	/**
	 * One byte per position in grade.dat, 1-based: a digit is parsed as the grade and W counts as
	 * 10. An unreadable byte gives grade 0, which passes any limit. For example, grade 3 with
	 * gradeType 2 returns an empty string, which tryPickQuestion treats as a failure.
	 */
	private String readGradeText(int index, int gradeType) {
		int gradeValue = 0;
		String gradeText = "";
		String path = AppContextHolder.getContext().getFilesDir().getPath();
		path = path + "/Zalrotro/korData/grade.dat";
		byte[] oneByte = new byte[1];

		try {
			// Open File
			RandomAccessFile fileReader = new RandomAccessFile(path, "r");

			fileReader.seek(index - 1);
			fileReader.read(oneByte, 0, 1);

			gradeText = new String(oneByte, "KSC5601");

			if (gradeText.trim().equals("W")) {
				gradeValue = 10;
			} else {
				gradeValue = Integer.valueOf(gradeText);
			}

			fileReader.close();

		} catch (Exception e) {
			e.printStackTrace();
			gradeValue = 0;
		}

		if (gradeValue <= gradeType) { // 지정 등급 이하만 사용
			return WordDataUtils.readFirstDat(index);
		} else {
			return "";
		}
	}

	private void updateProgressBar() {
		// The bar maximum is 100, set in initViews.
		progressValue = wordCount;

		if (wordCount > 100) {
			wordCount = 100;
		}

		speedBar.setProgress(progressValue);
	}

	private void loadSettings() {
		// Must run after initViews, because it sets bgmToggle, languageText and missionText. It
		// replaces the preallocated index arrays with the tables that findWordRange and
		// pickRandomIndex search.
		points = AppPrefs.getRelayPoint();

		if (GamePrefs.isUseSound()) {
			bgmToggle.setSelected(true);
			bgmState = 0;
			soundOn = 1;
		} else {
			bgmToggle.setSelected(false);
			bgmState = 1;
			soundOn = 0;
		}

		GamePrefs.setRelayGameLevel(6);
		// The stored language must be 0 to 2, because it indexes otherLanguages here and
		// sentenceIndices in buildSentenceText.
		languageIndex = GamePrefs.getSpeakLanguage();
		languageText.setText(otherLanguages[languageIndex]);

		codeList = WordDataUtils.readIndexList(0);
		wordStartIndex = WordDataUtils.readIndexList(11);
		wordList = WordDataUtils.readCharList();

		updateRoundState();
	}

	// 확인 다이얼로그 출력 (결과는 onActivityResult)
	private void showExitDialog(int kind) {
		// After a failure the request code is 8 on side 0's turn and 7 on side 1's turn; game end
		// uses 9. The same value is sent as the dialog type, and onActivityResult handles the
		// answer.
		try {
			Intent intent = new Intent();
			intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
			int requestCode;

			switch (kind) {
			case 0:
				if (turnState == 0) {
					requestCode = 8;
					intent.putExtra("extras_dialog_type", 8);
				} else {
					requestCode = 7;
					intent.putExtra("extras_dialog_type", 7);
				}
				break;

			case 1:
				requestCode = 9;
				intent.putExtra("extras_dialog_type", 9);
				break;

			default:
				return;
			}

			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * languageIndex picks the data column (6, 8 or 7) for the current speak language, and it
	 * must stay in 0 to 2. Each call also counts one word toward the progress bar.
	 */
	private String buildSentenceText(int position) {

		int[] sentenceIndices = { 6, 8, 7 };
		String[] lines = { "", "" };

		// lines[0] is returned as the spoken text, and lines[1] is stored as the example sentence
		// for the row.
		lines = WordDataUtils.readWordTexts(position, sentenceIndices[languageIndex],
				currentWord);
		sentence = lines[1];

		wordCount++;

		if (soundOn == 1) {
			TtsHelper.speak(currentWord, 1.0f, 1);
		}
		updateProgressBar();
		return lines[0];
	}

	private void resetGame() {

		resultLayout.setVisibility(View.INVISIBLE);
		selectToggle.setVisibility(View.VISIBLE);

		if (gameTimer != null) {
			gameTimer.cancel();
		}

		// 리셋 시 5 포인트 감소
		spendPoints(5, 2);

		rebuildListAdapter();
		roundCount = 0;
		lastRandom = 0;
		gameActive = true;
		jokerUsed = 0;

		wordCount = 0;
		updateProgressBar();

		selectedPosition = -1;
		turnState = 0;

		timerRunning = true;
		stopImage.setBackgroundResource(R.drawable.btn_pause);

		boyImage.setBackgroundResource(currentDogAnims[0]);
		girlImage.setBackgroundResource(currentDogAnims[1]);
		boyAnim = (AnimationDrawable) boyImage.getBackground();

		if (boyAnim != null) {
			boyAnim.start();
		}

		girlAnim = (AnimationDrawable) girlImage.getBackground();
		if (girlAnim != null) {
			girlAnim.start();
		}

		// Runs after roundCount is zeroed so that wordLevel starts again from the mission's base.
		updateRoundState();

		// Flags are cleared before the first word is picked, so every word can be used again.
		accessGridFlag(2, 0);
		turnCounter = 1;

		if (missionType == 0) {
			startFirstRound();
		} else {
			Random rand = new Random();
			int index = rand.nextInt(20);

			targetWord = missionChars[index];
			tryAddWord();
		}
	}

	/**
	 * The higher of the two sizes adds one level per 20 points. Missions 1 to 3 start at level 6
	 * and stop at 9; mission 0 climbs from 1 by one level per round and stops at 8.
	 */
	private void updateRoundState() {
		// Example: boySize 45 and girlSize 30 give a boost of 45 / 20 = 2. Mission 1 then gets
		// level 8 in round 0 and is capped at 9 from round 1; mission 0 ignores the boost and gets
		// level 4 in round 3.
		int levelBoost = boySize > girlSize ? boySize : girlSize;
		levelBoost = levelBoost / 20;

		missionText.setText(missionSorts[missionType]);

		// missionType 0 일때 progressive level up, 그 외 미션은 높은 레벨에서 시작
		if (missionType != 0) {
			wordLevel = 6 + roundCount + levelBoost; // default level 6

			if (wordLevel > 9) { // max level 9
				wordLevel = 9;
			}
		} else {
			wordLevel = roundCount + 1;

			if (roundCount > 7) { // max level 8
				wordLevel = 8;
			}
		}
	}

	private void playSound(int kind) {
		// Each call loads the sample again and plays the returned id right away at half volume and
		// double rate; the load listener from onCreate also plays it once it is ready.
		int soundId = R.raw.ding;

		try {

			switch (kind) {
			case 1:
				soundId = soundPool.load(this, R.raw.dingdongdang, 1);
				break;

			case 2:
				soundId = soundPool.load(this, R.raw.ding, 1);
				break;
			}

			if (soundPool != null) {
				soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 2.0f);
			}

		} catch (Exception ep) {
			ep.printStackTrace();
		}

	}

	private int pickRowLayout() {
		int layoutId;

		switch (rowType) {
		case 1:
			layoutId = R.layout.relay_row_type_2;
			break;

		case 2:
			layoutId = R.layout.relay_row_type_3;
			break;

		default:
			layoutId = R.layout.relay_row_type_1;
			break;
		}

		return layoutId;
	}

	private void nextTurn() {
		// Decided before the increment, so a round turns over on the call after the counter has
		// reached 5. Starting from 1, the first round turns over on the ninth call; from 0, each
		// later round takes ten calls.
		boolean isNextRound = turnCounter >= roundsPerWord;

		if (turnState == 1) {
			turnCounter++;
		}

		if (isNextRound) {
			turnCounter = 0;
			roundCount++;
		}

		// Ten completed rounds end the game; this matches maxWords, at which tryAddWord also stops
		// adding.
		if (roundCount == 10) {
			showJokerResult(1); // 게임 종료
		} else {
			turnState = (turnState + 1) % 2;

			createTimer(); // Timer 생성
			if (turnTimer != null) {
				turnTimer.start();
			}
		}

	}

	private void startFirstRound() {
		// A random unused position from codeList; it is marked used immediately, even when the
		// word turns out too short to be added.
		currentIndex = pickRandomIndex();

		currentWord = WordDataUtils.readRelayLine(currentIndex, 1);
		accessGridFlag(1, currentIndex);

		try {
			if (currentWord.length() > 1) {
				spokenText = buildSentenceText(currentIndex);
				lastIndex = currentIndex;

				relayItems.add(new RelayItem(turnState, wordCount, "  "
						+ currentWord + "  ", " " + spokenText + " ", sentence,
						getLevelIconId(), true, lastIndex));

				lastSyllable = extractLastSyllable(currentWord, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The turn advances whether or not a word was added, which starts the timer that makes the
		// first search.
		nextTurn();
	}

	private void createTimer() {

		// Builds but does not start the timer; every caller starts it. When the time is up, the
		// next word is searched automatically, and a successful search calls nextTurn, which
		// builds and starts the following timer.
		turnTimer = new CountDownTimer(timerDuration, 500) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				boolean added = tryAddWord();

				if (added == false) {
					showJokerResult(0); // 끝말잇기 실패
				}
			}
		};
	}

	private int pickRandomIndex() {
		int slot = 0;
		Random rand = new Random();

		try {
			// Draws a slot from 1 to length - 5; for example, a list of 1000 gives slots 1 to 995.
			// Draws repeat until the position is unused, and an exception falls back to a slot
			// from 1 to 100.
			slot = rand.nextInt(codeList.length - 5) + 1;

			while (accessGridFlag(0, codeList[slot]) < 1) {
				slot = rand.nextInt(codeList.length - 5) + 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
			slot = rand.nextInt(100) + 1;
		}

		return codeList[slot];
	}

	private boolean tryAddWord() {

		int level = 1;
		int retryLevel = 1;
		int random;
		int status = 0;
		boolean successFlag = false; // false = one more / true = success

		Random rand = new Random();

		// 최소 2음절 / 3음절을 랜덤 취득!
		try {
			// Minimum word length for the first pass, 2 or 3.
			random = rand.nextInt(2) + 2;
		} catch (Exception e) {
			e.printStackTrace();
			random = 2;
		}

		if (gameTimer != null) {
			gameTimer.cancel();
		}

		if (roundCount >= maxWords) {
			return false;
		}

		// 同じランダムが出た場合、再取得する
		try {

			// A repeat of the last length gets one re-roll, which can still give the same value.
			if (lastRandom == random) {
				random = rand.nextInt(2) + 2;
			}

		} catch (Exception e) {
			e.printStackTrace();
			random = 2;
		}

		lastRandom = random;

		// First pass: the grade limit grows from 2 to wordLevel + 1. For example, wordLevel 3
		// tries the limits 2, 3 and 4 and stops at the first hit.
		while ((successFlag == false) && (level <= wordLevel)) {
			retryLevel = level + 1;
			status = tryPickQuestion(targetWord, retryLevel, random);

			if (status == 1) {
				successFlag = true;
			} else {
				successFlag = false;
			}

			level++; // next level 試みる！
		}

		// 3음절 검색 실패시 2음절 찾자
		if (status != 1) {
			successFlag = false;
			level = 1;

			while ((successFlag == false) && (level <= wordLevel)
					&& (random == 3)) {
				retryLevel = level + 1;
				status = tryPickQuestion(targetWord, retryLevel, 2);

				if (status == 1) {
					successFlag = true;
				} else {
					successFlag = false;
				}

				level++; // next level 試みる
			}
		}

		// 変換した音節で見つからないとき、最後の音節で検索する
		if ((status != 1) && (!lastSyllable.equals(targetWord))
				&& (useMeaning == true)) {
			successFlag = false;
			level = 1;

			while ((successFlag == false) && (level <= wordLevel)) {
				retryLevel = level + 1;
				status = tryPickQuestion(lastSyllable, retryLevel, 2);

				if (status == 1) {
					successFlag = true;
				} else {
					successFlag = false;
				}

				level++; // next level 試みる
			}
		}

		// On success the new row takes the current side and number, the new word sets the next
		// target syllable, and the list scrolls to the end before the turn passes.
		if (status == 1) {
			try {
				lastIndex = currentIndex;

				relayItems.add(new RelayItem(turnState, wordCount, "  "
						+ currentWord + "  ", " " + spokenText + " ", sentence,
						getLevelIconId(), true, lastIndex));

				lastSyllable = extractLastSyllable(currentWord, 0);

				if (!relayItems.isEmpty())
					relayListView.setSelection(relayItems.size());

				relayAdapter.notifyDataSetChanged();
				nextTurn();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	private int getLevelIconId() {

		// roundCount 0 to 9 selects icons level00 to level09, and anything above 9 keeps level09.
		// getIdentifier returns 0 when no drawable has that name.
		int num = roundCount;
		String iconName = null;

		if (num > 9) {
			iconName = "n_img_relay_level09";
		} else {
			iconName = "n_img_relay_level0" + num;
		}

		return getResources().getIdentifier(iconName, "drawable",
				getApplicationContext().getPackageName());
	}

	/**
	 * Discards the old list state and creates a new item list and adapter over it. The adapter
	 * shares relayItems with the activity, so adding to relayItems and calling
	 * notifyDataSetChanged shows a new row. It must run before any word is added.
	 */
	private void rebuildListAdapter() {

		if (relayListView != null) {
			relayListView.clearChoices();
			relayListView = null;
		}

		if (relayAdapter != null) {
			relayAdapter.clear();
			relayAdapter = null;
		}

		if (relayItems != null) {
			relayItems.clear();
			relayItems = null;
		}

		// 뷰 재출력
		relayListView = (ListView) findViewById(R.id.g_lv_relay);
		relayItems = new ArrayList<RelayItem>();
		relayAdapter = new RelayAdapter(getApplicationContext(), pickRowLayout(),
				relayItems);

		relayListView.setAdapter(relayAdapter);
		relayListView.setOnItemClickListener(relayItemClickListener);
	}

	/**
	 * One list row: viewType is the side that played the word, number is wordCount at the time it
	 * was added, and the texts are the padded word, the spoken text and the example sentence. Both
	 * places that create items pass correct as true.
	 */
	public class RelayItem {
		private String bottomText;
		private String topText;
		private String sentence; // 참고 문장
		private int viewType;
		private int number; // 순번
		private int imageId;
		private boolean correct; // 정답 여부
		private int index;

		public RelayItem(int viewType, int number, String topText,
				String bottomText, String sentence, int imageId,
				boolean correct, int index) {

			this.viewType = viewType;
			this.number = number;

			this.topText = topText;
			this.bottomText = bottomText;
			this.sentence = sentence;

			this.imageId = imageId;
			this.correct = correct;

			this.index = index;
		}

		public int getViewType() {
			return viewType;
		}

		public int getNumber() {
			return number;
		}

		public boolean isCorrect() {
			return correct;
		}

		public String getTopText() {
			return topText;
		}

		public String getBottomText() {
			return bottomText;
		}

		public String getSentence() {
			return sentence;
		}

		public int getImageId() {
			return imageId;
		}
	}

	/**
	 * Inflates one row layout for all items and fills either the side-0 widgets (ids ending in 0)
	 * or the side-1 widgets (ids ending in 1) depending on the item's viewType. Every case resets
	 * the visibility of the other side's widgets, because recycled views keep whatever state they
	 * last had.
	 */
	public class RelayAdapter extends ArrayAdapter {
		private Context context;
		private int layoutId;
		private ArrayList<RelayItem> items;
		private LayoutInflater inflater;

		public RelayAdapter(Context context, int layoutId,
				ArrayList<RelayItem> items) {

			super(context, layoutId, items);

			this.context = context;
			this.layoutId = layoutId;
			this.items = items;

			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int indexOfItem(RelayItem vItem) {
			return items.lastIndexOf(vItem);
		}

		public RelayItem getItemAt(int position) {
			return items.get(position);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public int getPosition(Object vItem) {
			return indexOfItem((RelayItem) vItem);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = inflater.inflate(layoutId, null);
			}

			// Data Set
			RelayItem item = getItemAt(position);

			if (item != null) {
				int vType = item.getViewType();

				ImageView imageView = (ImageView) view
						.findViewById(R.id.comimage);

				ImageView peopleWordImage = (ImageView) view
						.findViewById(R.id.word_image);

				ImageView computerWordImage = (ImageView) view
						.findViewById(R.id.word_imagecom);

				// Both word images are hidden for every row before the side-specific setup.
				computerWordImage.setVisibility(View.GONE);
				peopleWordImage.setVisibility(View.GONE);

				switch (vType) {

				case 0:
					imageView.setVisibility(View.VISIBLE);

					TextView computerInserted = (TextView) view
							.findViewById(R.id.insertitem1);
					computerInserted.setVisibility(View.INVISIBLE);

					TextView computerPicker = (TextView) view
							.findViewById(R.id.sol1);
					computerPicker.setVisibility(View.INVISIBLE);

					TextView computerSentence = (TextView) view
							.findViewById(R.id.sentence1);
					computerSentence.setVisibility(View.GONE);

					TextView peopleSentence = (TextView) view
							.findViewById(R.id.sentence0);
					View peopleControl = view
							.findViewById(R.id.insertitem0);
					peopleControl.setVisibility(View.VISIBLE);

					TextView peopleTextView = (TextView) view
							.findViewById(R.id.sol0);

					String sentencetext = item.getSentence();

					if (sentencetext.length() > 0) {
						peopleSentence.setVisibility(View.VISIBLE);
						peopleSentence.setText(item.getSentence());
					} else {
						peopleSentence.setVisibility(View.GONE);
					}

					int itemNumber = Integer.valueOf(item.getNumber());

					peopleTextView.setVisibility(View.VISIBLE);

					// Highlights the row whose number the click handler stored.
					if (selectedPosition == itemNumber) {
						peopleTextView.setSelected(true);
					} else {
						peopleTextView.setSelected(false);
					}

					imageView.setImageResource(item.getImageId());
					peopleTextView.setText(item.getBottomText());

					((TextView) peopleControl).setText(item.getTopText());
					((TextView) peopleControl).setTextColor(Color.BLACK);
					break;

				case 1:
					imageView.setVisibility(View.INVISIBLE);

					TextView peopleInserted = (TextView) view
							.findViewById(R.id.insertitem0);
					peopleInserted.setVisibility(View.INVISIBLE);

					TextView peoplePicker = (TextView) view
							.findViewById(R.id.sol0);
					peoplePicker.setVisibility(View.INVISIBLE);

					TextView peopleSentences = (TextView) view
							.findViewById(R.id.sentence0);
					peopleSentences.setVisibility(View.GONE);

					TextView computerSentences = (TextView) view
							.findViewById(R.id.sentence1);

					View computerControl = view
							.findViewById(R.id.insertitem1);
					computerControl.setVisibility(View.VISIBLE);

					TextView computerPickerView = (TextView) view
							.findViewById(R.id.sol1);

					String sentText = item.getSentence();

					if (sentText.length() > 0) {
						computerSentences.setVisibility(View.VISIBLE);
						computerSentences.setText(item.getSentence());
					} else {
						computerSentences.setVisibility(View.GONE);
					}

					int numberVal = Integer.valueOf(item.getNumber());
					computerPickerView.setVisibility(View.VISIBLE);
					computerPickerView.setText(item.getBottomText());

					if (selectedPosition == numberVal) {
						computerPickerView.setSelected(true);
					} else {
						computerPickerView.setSelected(false);
					}

					((TextView) computerControl).setText(item.getTopText());

					if (item.isCorrect()) {
						((TextView) computerControl).setTextColor(Color.BLACK); // 정답일
																				// 때
																				// 검은색
					} else {
						((TextView) computerControl)
								.setTextColor(0xFFC0C0C0); // 오답일
															// 때 회색
					}
					break;
				}
			}

			return view;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes 7, 8 and 9 come from showExitDialog, where Yes starts a new game and No closes the
		// activity. Code 3 comes from the back key, where Yes closes the activity and No returns
		// to the game.
		if (resultCode == RESULT_OK) { // Yes를 클릭
			switch (requestCode) {

			case 7: // リセット(失敗した後)
			case 8: // リセット(失敗した後)
			case 9:
				resetGame();
				break;

			case 3:
				finish();
				break;
			}
		} else { // No를 클릭

			switch (requestCode) {

			case 7: // 종료(失敗した後)
			case 8: // 종료(失敗した後)
			case 9:
				finish();
				break;
			}
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The adapter shares its list with relayItems, so clearing it empties the game's list as
		// well.
		relayAdapter.clear();

		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}

		if (dogAnim != null) {
			dogAnim.stop();
			dogAnim = null;
		}

		if (boyAnim != null) {
			boyAnim.stop();
			boyAnim = null;
		}

		if (girlAnim != null) {
			girlAnim.stop();
			girlAnim = null;
		}

		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}

		// Cancelling here keeps a pending onFinish from running a search after the activity is
		// gone.
		if (turnTimer != null) {
			turnTimer.cancel();
			turnTimer = null;
		}

		if (extraTimer != null) {
			extraTimer.cancel();
			extraTimer = null;
		}

		System.gc();
		relayAdapter = null;

		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) { // Back key

		// The back key opens a confirmation dialog with request code 3 and consumes the event, so
		// the activity closes only after Yes in onActivityResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			try {
				Intent intent = new Intent();
				intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
				intent.putExtra("extras_dialog_type", 3);
				startActivityForResult(intent, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

}

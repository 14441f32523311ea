/*
 * Runs a care screen where two animated characters walk along randomly chosen paths, eat food
 * dropped for them, leave dirt to be cleaned and grow in size, and where they can also be sent to
 * a seesaw, a football rally or a penalty shoot-out. Coins are read from and written back to
 * AppPrefs through updateCoins, and every paid action calls it. Movement is a chain of animations:
 * each walk, seesaw, football or penalty step starts the next one from its onAnimationEnd
 * callback, so mode flags such as footballMode and soccerMode, and shared counters, decide when a
 * chain stops or changes. Sizes, feed and dirt counts, and the background offset are kept in
 * GamePrefs. Other screens come back through onActivityResult, keyed by request code. A word-hint
 * cycle driven by hintCount runs alongside the walk, seesaw and football steps.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.Random;

/**
 * Insect care screen: feeding, cleaning and the seesaw, football and penalty games.
 */
public class Insect_Activity extends Activity {
	private Button seasawBtn, footballBtn, soccerBtn, cleanBtn, foodBtn, talkBtn;
	/**
	 * Only cancelled and cleared in onDestroy.
	 */
	private CountDownTimer idleTimer;
	private MediaPlayer bgmPlayer;
	private ToggleButton bgmToggle, sportToggle;
	private LinearLayout scoreBoard, sportLayout;
	private TextView boySizeText, girlSizeText, coinText, boyScoreText, girlScoreText, infoText;
	private ImageView boyImage, girlImage, foodImage, mistyBack, beetleImage, kickImage, guidepostImage,
			seasawImage, footballImage, dogImage, dogSleepImage, wasteImage, goalnetImage, goalkeeperImage;
	private ImageButton backMainBtn, findHelpBtn;
	/**
	 * Each holds the frame animation currently running on a view. Steps stop the old one and
	 * re-read the view background after setBackgroundResource has swapped it, so the reference
	 * always matches the drawn sprite.
	 */
	AnimationDrawable boyAnim, girlAnim, seasawAnim, footballAnim, dogAnim, goalkeeperAnim;

	/**
	 * foodType is an index into food for the item on the ground, or -1 after a character has
	 * refused it. girlSide and boySide (0 or 1) record which half of the field each player stands
	 * on, and they choose run versus stand animations.
	 */
	private int foodType, feedSoundId, kickSoundId, footballCount, girlSide, boySide, girlGoals, boyGoals;
	private int girlKickAnimId, boyKickAnimId;
	/**
	 * boyRow and girlRow (0..5) pick one of walk0..walk5, and boyPose and girlPose (0..5) pick the
	 * step within it. baseHeight is the unscaled sprite height that growth scales from. startMode
	 * comes from the "istate" extra and is lowered by feeding and cleaning.
	 */
	private int boyPose, girlPose, boyRow, girlRow, dirtCount, feedCount, boySize, girlSize, startMode, baseHeight,
			seasawStep;

	private Animation beetleFade, hintSlide;
	private RelativeLayout fieldLayout;
	private TextView titleText;
	private ImageView playgroundImage;
	private int screenWidth, screenHeight;
	private float touchDownX, touchDownY;
	private TextView nationText;

	View boyView, girlView, foodView;
	SoundPool soundPool;
	ImageView backgroundImage, wordImage;
	HorizontalScrollView scrollView;

	/**
	 * Twelve sprite drawables that setupCountry copies into frames. Walking uses frames 0..7 (boy
	 * 0..3, girl 4..7), and football uses 8 and 10.
	 */
	private int[] dogAnimIds = { R.drawable.dogangry_anim, R.drawable.dogback_anim, R.drawable.dogbackangry_anim,
			R.drawable.dogboy_anim, R.drawable.doggirl_anim, R.drawable.doggirlangry_anim,
			R.drawable.doggirlback_anim, R.drawable.doggirlbackangry_anim, R.drawable.footballboy_anim,
			R.drawable.footballboystop_anim, R.drawable.footballgirl_anim, R.drawable.footballgirlstop_anim };
	/**
	 * Filled by setupCountry. Both country branches copy the same list, so an index means the same
	 * sprite in either country.
	 */
	private int[] frames = new int[12];

	/**
	 * Six translate animations per walking row. The row number selects the array and the pose
	 * selects the entry.
	 */
	private int[] walk0 = { R.anim.go_1, R.anim.go_2, R.anim.go_3, R.anim.go_4, R.anim.go_5, R.anim.go_6 };
	private int[] walk1 = { R.anim.go_7, R.anim.go_8, R.anim.go_9, R.anim.go_10, R.anim.go_11, R.anim.go_12 };
	private int[] walk2 = { R.anim.go_13, R.anim.go_14, R.anim.go_15, R.anim.go_16, R.anim.go_17, R.anim.go_18 };
	private int[] walk3 = { R.anim.go_19, R.anim.go_20, R.anim.go_21, R.anim.go_22, R.anim.go_23, R.anim.go_24 };
	private int[] walk4 = { R.anim.go_25, R.anim.go_26, R.anim.go_27, R.anim.go_28, R.anim.go_29, R.anim.go_30 };
	private int[] walk5 = { R.anim.go_31, R.anim.go_32, R.anim.go_33, R.anim.go_34, R.anim.go_35, R.anim.go_36 };

	/**
	 * Ten seesaw animations per character, picked by size / 10. updateSizeBySport keeps sizes in
	 * 0..99, so the index stays in 0..9.
	 */
	private int[] boyPlay = { R.anim.goseasawboy0, R.anim.goseasawboy1, R.anim.goseasawboy2, R.anim.goseasawboy3,
			R.anim.goseasawboy4, R.anim.goseasawboy5, R.anim.goseasawboy6, R.anim.goseasawboy7, R.anim.goseasawboy8,
			R.anim.goseasawboy9 };
	private int[] girlPlay = { R.anim.goseasawgirl0, R.anim.goseasawgirl1, R.anim.goseasawgirl2,
			R.anim.goseasawgirl3, R.anim.goseasawgirl4, R.anim.goseasawgirl5, R.anim.goseasawgirl6,
			R.anim.goseasawgirl7, R.anim.goseasawgirl8, R.anim.goseasawgirl9 };

	/**
	 * Seventeen food images, picked at random by feedFood. Index 5 is refused by the boy, 4 by the
	 * girl, and 2 and 1 get a liking message from the boy and the girl.
	 */
	private int[] food = { R.drawable.apple0, R.drawable.food1, R.drawable.food2, R.drawable.food3,
			R.drawable.food4, R.drawable.food5, R.drawable.food6, R.drawable.food7, R.drawable.food8,
			R.drawable.food9, R.drawable.food10, R.drawable.food11, R.drawable.food12, R.drawable.food13,
			R.drawable.food14, R.drawable.food15, R.drawable.food16 };
	// 1 where the walking character is shown from behind, per row and pose
	private int[] backFacing = { 0, 1, 1, 1, 0, 0,
			1, 0, 1, 0, 0, 0,
			1, 1, 0, 0, 1, 1,
			0, 1, 1, 1, 0, 0,
			1, 0, 1, 1, 0, 1,
			0, 1, 0, 1, 1, 0 };
	/**
	 * Ball position 0..3 in the football rally, updated by each pass so the next round starts from
	 * it.
	 */
	private int footballState = 0;
	/**
	 * Which shooter takes the next penalty, flipped after every accepted kick.
	 */
	private int kickTurn = 0;
	/**
	 * Chooses the penalty idle ball animation: 0 gives the go pose, used once when the shoot-out
	 * starts. Every shot's end sets it to 1.
	 */
	private int playPoseNo = 0;
	/**
	 * 0 means the sport panel is open with no sport chosen, and 1, 2 and 3 are seesaw, football
	 * and penalty. toggleSportPanel reads it to tear down the right views.
	 */
	private int sportMode = 0;
	private int bgmState = 0;
	/**
	 * 1 while the sport panel is open or a sport runs, 0 otherwise. It decides whether
	 * toggleSportPanel opens or closes.
	 */
	private int sportOn = 0;
	/**
	 * Local copy of the AppPrefs relay point balance. updateCoins keeps the two in step.
	 */
	private int coins = 0;
	/**
	 * False from feedFood until a character eats. While false, a second feeding is refused and
	 * each walk loop checks, at the end of a row, whether to eat.
	 */
	private boolean feedReady = true;
	/**
	 * One-shot request for the next walk animation start to update mistyBack, cleared as soon as
	 * it is applied.
	 */
	private boolean mistyReset = false;
	private boolean voiceOn = false;
	private boolean footballMode = false;
	private boolean seasawMode = false;
	private boolean soccerMode = false;
	private boolean justKicked = false;
	/**
	 * Blocks kick taps from the moment a shot starts until playPenalty(-1) or restartMatch clears
	 * it.
	 */
	private boolean kickOver = false;
	private boolean goalScored = false;
	/**
	 * Set once a win dialog is opened, so repeated animation ends do not open another.
	 */
	private boolean resultShown = false;
	/**
	 * True when there is nothing to clean, and then the clean button does nothing.
	 */
	private boolean cleaningOver = false;
	/**
	 * Goals a side needs before judgeTeam ends the match.
	 */
	private int winGoals = 5;
	/**
	 * These three flags are written only by updateLeading.
	 */
	private boolean girlLeading = false;
	private boolean boyLeading = false;
	private boolean tied = true;
	private boolean footballGoal = false;
	/**
	 * 0 or 1. It selects which pair of size preferences (insect or dinosaur) is loaded and saved,
	 * and the title from countryName.
	 */
	private int countryIndex = 0;
	private String[] countryName = new String[2];
	private int voiceLanguage = 0;
	/**
	 * Saved background offset in pixels, advanced by a tenth of the screen width per feeding.
	 */
	private int fieldScroll = 0;
	/**
	 * Width of the background image, from GamePrefs, used to find where the offset wraps.
	 */
	private int fieldScrollMax = 0;
	/**
	 * Offset currently on screen. Swipes move it back freely but never forward past fieldScroll.
	 */
	private int fieldScrollShown = 0;
	/**
	 * Cleared once the background wraps to the start. Later calls to scrollBackground then stop
	 * moving the image.
	 */
	private boolean mainScrollFree = true;
	/**
	 * Whether the current hint image has been paid for. showHintImage resets it for each new
	 * image.
	 */
	private boolean hintAnswer = false;
	/**
	 * initViews replaces this with the list from WordDataUtils.readIndexList(5).
	 */
	private int[] wordNo = new int[220];
	private int wordCount = 0;
	private String hintWord = "";
	private String hintImage = "";
	/**
	 * Step counter of the hint cycle run by hintTime. It starts at 19 so a new word is loaded
	 * within the first few steps.
	 */
	private int hintCount = 19;

	/**
	 * The music starts paused, because initViews sets bgmState to 1 and leaves the toggle
	 * unselected.
	 */
	View.OnClickListener bgmToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// bgmState 1 means the music is paused and 0 means it is playing. playBgm
			// returns at once when the value is 0.
			if (bgmState != 1) {
				bgmPlayer.pause();
				bgmToggle.setSelected(false);
				bgmState = 1;
			} else {
				playBgm();
				bgmToggle.setSelected(true);
				bgmState = 0;
			}
		}
	};

	/**
	 * The same toggle opens the sport panel and ends a running sport, and toggleSportPanel decides
	 * which from sportOn.
	 */
	View.OnClickListener sportToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toggleSportPanel();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the layout is inflated with
		// it.
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.insect_activity);
		// The screen size drives the scroll step and the background limits. If this fails, both
		// stay 0.
		try {
			Display display = this.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The launching intent must carry extras with an "istate" int. A value above 0 starts with
		// the mist shown and the alternate sprites.
		startMode = getIntent().getExtras().getInt("istate");

		// initViews reads dirtCount and builds the views that the next three calls use, so it must
		// come first.
		initViews();

		setDirtyImage();
		setBackgroundByScreen();
		// Mode 0 restores the saved background offset without advancing it.
		scrollBackground(0);

		bgmPlayer = new MediaPlayer();
		// Five streams at most. The load-complete listener plays every sample as soon as it is
		// loaded, so each soundPool.load call in this class also makes that sound play once.
		this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(final SoundPool soundPool,
					final int sampleId, final int status) {
				soundPool.play(sampleId, 100, 100, 1, 0, 1f);
			}
		});

		// When the fade ends the beetle is hidden, so a tapped beetle leaves the screen.
		beetleFade = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.translate_rightdisappear);
		beetleFade.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				beetleImage.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		// When the slide ends the hint image and the word text are hidden together, closing one
		// hint cycle.
		hintSlide = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.translate_disleft);
		hintSlide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				wordImage.setVisibility(View.INVISIBLE);
				nationText.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		// Each tap adds one to the make-insect count, even past the limit. At most nine earlier
		// creations let the beetle flag reset. For example, a stored count of 9 gives result 10,
		// which is above 9, so only the overbeetle message is shown.
		beetleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beetleImage.startAnimation(beetleFade);
				int result = GamePrefs.getMakeInsectNum() + 1;
				if (result > 9) {
					String beetleText = getString(R.string.overbeetle);
					if (!voiceOn) {
						WordDataUtils.makeToast(beetleText, Toast.LENGTH_LONG).show();
					} else {
						TtsHelper.speak(beetleText, 1.0f, voiceLanguage);
					}
				} else {
					GamePrefs.setBeetleNum(0);
					String beetleText = getString(R.string.makebeetle);
					if (!voiceOn) {
						WordDataUtils.makeToast(beetleText, Toast.LENGTH_LONG).show();
					} else {
						TtsHelper.speak(beetleText, 1.0f, voiceLanguage);
					}
				}
				GamePrefs.setMakeInsectNum(result);
			}
		});

		// Revealing the word costs one coin the first time per image, because hintAnswer is set
		// afterwards. The word is always spoken with language 0.
		wordImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (coins < 1) {
					String text = getResources().getString(R.string.nosee);
					if (voiceOn) {
						TtsHelper.speak(text, 1.0f, voiceLanguage);
					} else {
						WordDataUtils.makeToast(text, Toast.LENGTH_LONG).show();
					}
				} else {
					if (!hintAnswer) {
						updateCoins(1);
					}
					// Raising hintCount to 17 brings the rest of the cycle forward. From 5 it
					// jumps to 17, so hintTime speaks the word two steps later (at 18) and slides
					// the image out at 20.
					if (hintCount < 17) {
						hintCount = 17;
					}
					hintAnswer = true;
					nationText.setText(hintImage);
					nationText.setVisibility(View.VISIBLE);
					TtsHelper.speak(hintImage, 1.0f, 0);
					Animation shakeAnim = AnimationUtils.loadAnimation(
							AppContextHolder.getContext(), R.anim.image_shake);
					wordImage.startAnimation(shakeAnim);
				}
			}
		});

		// Uses the same test as updateCoins. Under 40 coins or a fresh session opens FreePoint
		// with 1111, which reloads coins and sizes on return. Otherwise the Animal screen opens
		// with 1024, which needs nothing on return.
		guidepostImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (WordDataUtils.checkAndResetSession(1) || coins < 40) {
					Intent intent = new Intent(Insect_Activity.this, FreePoint_Activity.class);
					startActivityForResult(intent, 1111);
				} else {
					Intent intent = new Intent(Insect_Activity.this, Animal_Activity.class);
					intent.putExtra("istate", 1);
					startActivityForResult(intent, 1024);
					overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
				}
			}
		});

		cleanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cleaningOver) {
					return;
				}
				// A coin is required only while dirt is counted. Cleaning the mist with no dirt
				// still calls updateCoins(1), which clamps the balance at 0.
				if ((dirtCount > 0) && (coins < 1)) {
					String text = getResources().getString(R.string.notclean);
					if (voiceOn) {
						TtsHelper.speak(text, 1.0f, voiceLanguage);
					} else {
						WordDataUtils.makeToast(text, Toast.LENGTH_LONG).show();
					}
				} else {
					cleanUp();
				}

			}
		});

		foodBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in a fixed order: a sport is running, food is already down (a
				// fast ding plays), more than five feedings since the last sport, then no coins.
				if (seasawMode || footballMode || soccerMode) {
					String cancelFood = getString(R.string.cannotfood);
					if (voiceOn) {
						TtsHelper.speak(cancelFood, 1.0f, voiceLanguage);
					} else {
						WordDataUtils.makeToast(cancelFood, Toast.LENGTH_LONG).show();
					}
					return;
				} else if (!feedReady) {
					soundPool.play(feedSoundId, 0.5f, 0.5f, 0, 0, 2.0f);
					return;
				} else if (feedCount > 5) {
					String needSport = getString(R.string.needsport);
					if (voiceOn) {
						TtsHelper.speak(needSport, 1.0f, voiceLanguage);
					} else {
						WordDataUtils.makeToast(needSport, Toast.LENGTH_LONG).show();
					}
					return;
				} else if (coins < 1) {
					String text = getResources().getString(R.string.notfood);
					if (voiceOn) {
						TtsHelper.speak(text, 1.0f, voiceLanguage);
					} else {
						WordDataUtils.makeToast(text, Toast.LENGTH_LONG).show();
					}
				} else {
					feedFood();
				}

			}
		});

		talkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Charges nine coins without a balance check, and updateCoins clamps at 0. Request
				// 1111 reloads sizes and coins when the other screen returns.
				updateCoins(9);
				sportLayout.setVisibility(View.GONE);
				Intent intent = new Intent(Insect_Activity.this, RelayInsect_Activity.class);
				startActivityForResult(intent, 1111);
				overridePendingTransition(R.anim.appear, R.anim.disappear);
			}
		});

		dogSleepImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips between the two countries, saves the choice, and reloads sizes and sprites
				// with the restart animation and message.
				countryIndex = (countryIndex + 1) % 2;
				GamePrefs.setSelectCountry(countryIndex);
				setupCountry(1);
			}
		});

		seasawBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No coin check is made here, because toggleSportPanel shows these buttons only
				// with at least 5 coins. Resetting feedCount lets the characters be fed again
				// after sport.
				seasawMode = true;
				sportMode = 1;
				updateCoins(5);
				kickImage.setVisibility(View.GONE);
				sportLayout.setVisibility(View.GONE);
				seasawImage.setVisibility(View.VISIBLE);
				dogImage.setVisibility(View.VISIBLE);
				boyView.setBackgroundResource(frames[3]);
				girlView.setBackgroundResource(frames[6]);
				playSeasaw(0);
				feedCount = 0;
				GamePrefs.setFoodNumber(feedCount);
			}
		});

		footballBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				justKicked = false;
				footballMode = true;
				sportMode = 2;
				footballCount = 0;
				girlGoals = 0;
				boyGoals = 0;
				boyScoreText.setText(String.valueOf(boyGoals));
				girlScoreText.setText(String.valueOf(girlGoals));
				updateCoins(5);
				kickImage.setVisibility(View.GONE);
				sportLayout.setVisibility(View.GONE);
				scoreBoard.setVisibility(View.VISIBLE);
				goalnetImage.setVisibility(View.VISIBLE);
				playgroundImage.setVisibility(View.VISIBLE);
				footballImage.setVisibility(View.VISIBLE);
				// The ball drop's end sees footballMode and calls startFootball, so the rally
				// begins only after the ball has landed.
				dropAnimation(1);
				feedCount = 0;
				GamePrefs.setFoodNumber(feedCount);
			}
		});

		soccerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				justKicked = false;
				soccerMode = true;
				sportMode = 3;
				footballCount = 0;
				girlGoals = 0;
				boyGoals = 0;
				boyScoreText.setText(String.valueOf(boyGoals));
				girlScoreText.setText(String.valueOf(girlGoals));
				updateCoins(5);
				// Swaps in the still-ball drawable for the shoot-out. When closing,
				// toggleSportPanel puts football_anim back.
				footballImage.setBackgroundResource(R.drawable.footballstop_anim);
				sportLayout.setVisibility(View.GONE);
				kickImage.setVisibility(View.VISIBLE);
				scoreBoard.setVisibility(View.VISIBLE);
				goalnetImage.setVisibility(View.VISIBLE);
				playgroundImage.setVisibility(View.VISIBLE);
				footballImage.setVisibility(View.VISIBLE);
				// The drop's end sees soccerMode and calls startPenalty, which sets up the players
				// and waits for a kick tap.
				dropAnimation(1);
				feedCount = 0;
				GamePrefs.setFoodNumber(feedCount);
			}
		});

		kickImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (kickOver) {
					return;
				}
				kickOver = true;
				if (voiceOn) {
					soundPool.play(kickSoundId, 0.5f, 0.5f, 0, 0, 2.0f);
				}
				// The kick alternates shooters. While kickTurn is 0 the girl shoots, and her goals
				// are credited in playPenalty. Then kickTurn flips between 0 and 1.
				if (kickTurn == 0) {
					girlKickAnimId = R.anim.kickpenaltygirlgo;
					boyKickAnimId = R.anim.kickpenaltyboygocenter;
				} else {
					girlKickAnimId = R.anim.kickpenaltygirlgocenter;
					boyKickAnimId = R.anim.kickpenaltyboygo;
				}
				playPoseNo = 0;
				// kickTurn is 0 or 1 and never -1, so every tap is a real shot with a random
				// target. movePenaltyPlayers then chooses the run animations from girlSide,
				// replacing the ids set just above.
				shootPenalty(kickTurn);
				// The flip comes after shootPenalty, because playPenalty credits any goal to the
				// shooter given by the old kickTurn during that same call.
				kickTurn = (kickTurn + 1) % 2;
			}
		});

		backMainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The board opens in a browser only when a network is available. Otherwise a short
				// toast is shown.
				boolean connect = WordDataUtils.isNetworkAvailable();
				String internetText = getResources().getString(R.string.internet_off);
				if (!connect) {
					WordDataUtils.makeToast(internetText, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/board/365"));
				startActivity(intent);
			}
		});

		findHelpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Insect_Activity.this, Guide_Activity.class);
				// startnum tells the guide which page to open first. Request 1024 needs nothing on
				// return.
				intent.putExtra("startnum", 1);
				startActivityForResult(intent, 1024);
				overridePendingTransition(R.anim.translate_left, R.anim.normal_activity);
			}
		});

		coinText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoText.setVisibility(View.VISIBLE);
			}
		});

		infoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoText.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Loads the sprite list and the size pair for countryIndex. The second country also swaps
	 * which label background the two size texts get. restart 0 only loads values, as initViews and
	 * the 1111 return need. restart 1 also fades the field in, refits the sprites and announces
	 * the switch.
	 */
	private void setupCountry(int restart) {
		String messageText;
		if (countryIndex == 0) {
			guidepostImage.setBackgroundResource(R.drawable.freepost);
			girlSizeText.setBackgroundResource(R.drawable.girltext);
			boySizeText.setBackgroundResource(R.drawable.boytext);
			for (int i = 0; i < dogAnimIds.length; i++) {
				frames[i] = dogAnimIds[i];
			}
			boySize = GamePrefs.getInsectSize();
			girlSize = GamePrefs.getInsectGirlSize();
			messageText = getResources().getString(R.string.gointoinsect);
		} else {
			guidepostImage.setBackgroundResource(R.drawable.freepost);
			girlSizeText.setBackgroundResource(R.drawable.boytext);
			boySizeText.setBackgroundResource(R.drawable.girltext);
			for (int i = 0; i < dogAnimIds.length; i++) {
				frames[i] = dogAnimIds[i];
			}
			boySize = GamePrefs.getDinosaurSize();
			girlSize = GamePrefs.getDinosaurGirlSize();
			messageText = getResources().getString(R.string.gointogonglong);
		}
		// countryName must have an entry for each countryIndex value, 0 and 1.
		titleText.setText(countryName[countryIndex]);
		if (restart == 1) {
			Animation appear = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.appear);
			fieldLayout.startAnimation(appear);
			updateSizeBySport();
			boyView.setBackgroundResource(frames[3]);
			girlView.setBackgroundResource(frames[6]);
			if (voiceOn) {
				TtsHelper.speak(messageText, 1.0f, voiceLanguage);
			} else {
				WordDataUtils.makeToast(messageText, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Binds views and loads saved state. Each view is looked up before its first use:
	 * setupCountry(0) needs the title, the guidepost and the size texts, updateCoins(0) needs
	 * coinText and the guidepost, and updateSizeBySport needs both sprites and the beetle.
	 */
	private void initViews() {
		fieldScroll = GamePrefs.getCurrentPosition();
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll);
		scrollView.setOnTouchListener(new ScrollTouchListener());
		backgroundImage = (ImageView) findViewById(R.id.jmiropr_img);
		wordImage = (ImageView) findViewById(R.id.word_img);

		wordNo = WordDataUtils.readIndexList(5);
		wordCount = wordNo.length;
		fieldScrollMax = GamePrefs.getImageWidth();
		voiceLanguage = GamePrefs.getDeviceLanguage();
		WordDataUtils.endsWithConsonant(GamePrefs.getNickName().trim());
		countryName = getResources().getStringArray(R.array.country_name);

		fieldLayout = (RelativeLayout) findViewById(R.id.field_layout);
		guidepostImage = (ImageView) findViewById(R.id.guidepost_img);
		titleText = (TextView) findViewById(R.id.g_tv_quiz_title);
		countryIndex = GamePrefs.getSelectCountry();
		countryIndex = 0;
		nationText = (TextView) findViewById(R.id.nation_text);
		boySizeText = (TextView) findViewById(R.id.boy_size);
		girlSizeText = (TextView) findViewById(R.id.girl_size);
		setupCountry(0);
		coins = AppPrefs.getRelayPoint();
		backMainBtn = (ImageButton) findViewById(R.id.back_main);
		findHelpBtn = (ImageButton) findViewById(R.id.find_help);
		voiceOn = GamePrefs.isUseSound();
		dirtCount = GamePrefs.getDungNumber();
		feedCount = GamePrefs.getFoodNumber();
		bgmToggle = (ToggleButton) findViewById(R.id.bgm_on_off);
		bgmToggle.setOnClickListener(bgmToggleListener);
		bgmToggle.setSelected(false);
		bgmState = 1;
		sportToggle = (ToggleButton) findViewById(R.id.sport_on_off);
		sportToggle.setOnClickListener(sportToggleListener);
		sportToggle.setSelected(true);
		sportOn = 0;
		mistyBack = (ImageView) findViewById(R.id.misty_back);
		if (startMode > 0) {
			mistyBack.setVisibility(View.VISIBLE);
		}
		seasawBtn = (Button) findViewById(R.id.seasaw_btn);
		footballBtn = (Button) findViewById(R.id.football_btn);
		soccerBtn = (Button) findViewById(R.id.soccer_btn);
		footballBtn.setVisibility(View.VISIBLE);
		soccerBtn.setVisibility(View.VISIBLE);
		cleanBtn = (Button) findViewById(R.id.clean_btn);
		foodBtn = (Button) findViewById(R.id.food_btn);
		talkBtn = (Button) findViewById(R.id.talk_btn);
		scoreBoard = (LinearLayout) findViewById(R.id.score_board);
		sportLayout = (LinearLayout) findViewById(R.id.liniear_sport);
		infoText = (TextView) findViewById(R.id.information_text);
		boyScoreText = (TextView) findViewById(R.id.boy_score);
		girlScoreText = (TextView) findViewById(R.id.girl_score);
		coinText = (TextView) findViewById(R.id.coin_num);
		coinText.setText(String.valueOf(coins));
		updateCoins(0);
		goalnetImage = (ImageView) findViewById(R.id.goalnet_img);
		playgroundImage = (ImageView) findViewById(R.id.playground_img);
		goalkeeperImage = (ImageView) findViewById(R.id.goalkeeper_img);
		wasteImage = (ImageView) findViewById(R.id.waste_img);
		seasawImage = (ImageView) findViewById(R.id.seasaw_img);
		footballImage = (ImageView) findViewById(R.id.football_img);
		kickImage = (ImageView) findViewById(R.id.kick_img);
		dogImage = (ImageView) findViewById(R.id.dog_img);
		dogSleepImage = (ImageView) findViewById(R.id.dogsleep_img);
		dogSleepImage.setVisibility(View.INVISIBLE);
		beetleImage = (ImageView) findViewById(R.id.beetle);
		foodImage = (ImageView) findViewById(R.id.food0);
		boyImage = (ImageView) findViewById(R.id.surpriseimage0);
		girlImage = (ImageView) findViewById(R.id.surpriseimage1);
		// Taken before updateSizeBySport resizes the sprite, so growth always scales from the
		// layout height.
		baseHeight = boyImage.getLayoutParams().height;
		updateSizeBySport();
		foodView = foodImage;
		boyAnim = (AnimationDrawable) boyImage.getBackground();
		boyView = boyImage;
		if (boyAnim != null) {
			boyAnim.start();
		}
		girlAnim = (AnimationDrawable) girlImage.getBackground();
		girlView = girlImage;
		if (girlAnim != null) {
			girlAnim.start();
		}
		// Picks distinct starting rows. For example, 3 and 3 becomes 3 and 4.
		Random random = new Random();
		boyRow = random.nextInt(6);
		girlRow = random.nextInt(6);
		if (boyRow == girlRow) {
			girlRow = (girlRow + 1) % 6;
		}
		if (GamePrefs.getBeetleNum() > 0) {
			Animation fadeIn = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.animal3_ani);
			beetleImage.setVisibility(View.VISIBLE);
			beetleImage.startAnimation(fadeIn);
		}
		// The girl starts one pose ahead, so the two walks are out of step from the start.
		walkBoy(0);
		walkGirl(1);

	}

	/**
	 * A positive value spends that many coins, clamps at 0, saves to AppPrefs and
	 * SecurityFileManager, and fades the counter. For example, 3 coins minus 5 gives 0. A value of
	 * 0 re-reads the stored balance, for after another screen has changed it. Either way the
	 * guidepost shows the free-point image below 40 coins.
	 */
	private void updateCoins(int value) {
		Animation imageDisappear;
		if (value > 0) {
			imageDisappear = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.point_disappear);
			coins = coins - value;
			if (coins < 0) {
				coins = 0;
			}
			AppPrefs.setRelayPoint(coins);
			SecurityFileManager.saveLevel(coins);
			coinText.startAnimation(imageDisappear);
		} else {
			coins = AppPrefs.getRelayPoint();
			AppPrefs.setRelayPoint(coins);
		}
		coinText.setText(String.valueOf(coins));
		if (WordDataUtils.checkAndResetSession(1) || (coins < 40)) {
			guidepostImage.setBackgroundResource(R.drawable.freepost);
		} else {
			guidepostImage.setBackgroundResource(R.drawable.guidepost);
		}
	}

	/**
	 * A rematch costs 5 coins. Without them, the sport is closed through toggleSportPanel. Mode 1
	 * resets and restarts the football loop. Mode 2 only clears the score and kickOver, because
	 * the penalty idle loop keeps running and waits for the next tap.
	 */
	private void restartMatch(int mode) {
		if (coins < 5) {
			String errorText = getResources().getString(R.string.notsport);
			if (voiceOn) {
				TtsHelper.speak(errorText, 1.0f, voiceLanguage);
			} else {
				WordDataUtils.makeToast(errorText, Toast.LENGTH_LONG).show();
			}
			toggleSportPanel();
			return;
		}
		updateCoins(5);
		switch (mode) {
		case 1:
			resultShown = false;
			justKicked = false;
			footballCount = 0;
			kickOver = false;
			girlGoals = 0;
			boyGoals = 0;
			boyScoreText.setText(String.valueOf(boyGoals));
			girlScoreText.setText(String.valueOf(girlGoals));
			startFootball();
			break;
		case 2:
			resultShown = false;
			justKicked = false;
			kickOver = false;
			footballCount = 0;
			girlGoals = 0;
			boyGoals = 0;
			boyScoreText.setText(String.valueOf(boyGoals));
			girlScoreText.setText(String.valueOf(girlGoals));
			break;
		default:
			break;
		}
	}

	/**
	 * Loading kick and ding plays both once through the load-complete listener, and keeps
	 * kickSoundId for the rally. Both sides start at 0 and the ball starts at position 0.
	 */
	private void startFootball() {
		kickSoundId = soundPool.load(this, R.raw.kick, 1);
		feedSoundId = soundPool.load(this, R.raw.ding, 1);
		boyView.setBackgroundResource(frames[8]);
		girlView.setBackgroundResource(frames[10]);
		goalkeeperAnim = (AnimationDrawable) goalkeeperImage.getBackground();
		if (goalkeeperAnim != null) {
			goalkeeperAnim.start();
		}
		resultShown = false;
		girlSide = 0;
		boySide = 0;
		playFootball(0);
	}

	/**
	 * The girl starts ready and the boy standing. shootPenalty(-1) sets up the ball and players
	 * without a shot or a score.
	 */
	private void startPenalty() {
		kickSoundId = soundPool.load(this, R.raw.kick, 1);
		boyView.setBackgroundResource(frames[8]);
		girlView.setBackgroundResource(frames[10]);
		goalkeeperAnim = (AnimationDrawable) goalkeeperImage.getBackground();
		if (goalkeeperAnim != null) {
			goalkeeperAnim.start();
		}
		girlKickAnimId = R.anim.kickpenaltyready;
		boyKickAnimId = R.anim.kickpenaltyboystop;
		playPoseNo = 0;
		kickTurn = 0;
		girlSide = 0;
		boySide = 1;
		shootPenalty(-1);
	}

	// mode -1 only resets the players and ball; otherwise a random shot target 0..3
	private void shootPenalty(int mode) {
		// Targets 1 and 2 score in playPenalty, and 0 and 3 miss, so half of all shots are goals.
		int target = new Random().nextInt(4);
		if (mode == -1) {
			target = -1;
		}
		// Cleared so that only a goal credited in the playPenalty call below is spoken.
		goalScored = false;
		resultShown = false;
		movePenaltyPlayers(target);
		playPenalty(target);
	}

	/**
	 * For a real target, it runs the shooter from whichever side girlSide says and then swaps the
	 * sides. For example, with girlSide 0 the girl runs, the boy goes to the centre, and girlSide
	 * becomes 1. For -1 it plays the idle pose for the current side. Every end re-enters with -1,
	 * so the idle poses repeat while soccerMode stays true.
	 */
	private void movePenaltyPlayers(int target) {
		if (!soccerMode) {
			return;
		}
		if (target != -1) {
			if (girlSide == 0) {
				girlKickAnimId = R.anim.kickpenaltygirlgo;
				boyKickAnimId = R.anim.kickpenaltyboygocenter;
				girlSide = 1;
				boySide = 0;
			} else {
				boyKickAnimId = R.anim.kickpenaltyboygo;
				girlKickAnimId = R.anim.kickpenaltygirlgocenter;
				girlSide = 0;
				boySide = 1;
			}
		} else if (girlSide == 0) {
			girlKickAnimId = R.anim.kickpenaltyready;
			boyKickAnimId = R.anim.kickpenaltyboystop;
		} else {
			girlKickAnimId = R.anim.kickpenaltygirlstop;
			boyKickAnimId = R.anim.kickpenaltyready;
		}
		Animation girlMove = AnimationUtils.loadAnimation(AppContextHolder.getContext(), girlKickAnimId);
		girlMove.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				movePenaltyPlayers(-1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// The view background must be an AnimationDrawable here, because the cast and
				// start would fail otherwise.
				if (girlAnim != null) {
					girlAnim.stop();
					girlAnim = null;
				}
				girlAnim = (AnimationDrawable) girlView.getBackground();
				girlAnim.start();
			}
		});
		Animation boyMove = AnimationUtils.loadAnimation(AppContextHolder.getContext(), boyKickAnimId);
		boyMove.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				movePenaltyPlayers(-1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if (boyAnim != null) {
					boyAnim.stop();
					boyAnim = null;
				}
				boyAnim = (AnimationDrawable) boyView.getBackground();
				boyAnim.start();
			}
		});
		boyView.startAnimation(boyMove);
		girlView.startAnimation(girlMove);
	}

	/**
	 * Maps a target to a ball animation and credits goals to the shooter picked by kickTurn. Mode
	 * -1 is the idle ball, and it clears kickOver so the next tap counts. For example, with
	 * kickTurn 0, target 2 and girlGoals 4, the girl reaches 5, and at the animation end judgeTeam
	 * opens the girl-win dialog.
	 */
	private void playPenalty(int mode) {
		if (!soccerMode) {
			return;
		}
		int anim = 0;
		switch (mode) {
		case -1:
			if (playPoseNo == 0) {
				anim = R.anim.kickpenaltygo;
			} else {
				anim = R.anim.kickpenaltystop;
			}
			kickOver = false;
			break;
		case 0:
			anim = R.anim.kickpenalty1;
			break;
		case 1:
			anim = R.anim.kickpenalty2;
			if (kickTurn == 0) {
				girlGoals++;
				updateLeading(6);
				goalScored = true;
			} else {
				boyGoals++;
				updateLeading(6);
				goalScored = true;
			}
			break;
		case 2:
			anim = R.anim.kickpenalty3;
			if (kickTurn == 0) {
				girlGoals++;
				updateLeading(6);
				goalScored = true;
			} else {
				boyGoals++;
				updateLeading(6);
				goalScored = true;
			}
			break;
		case 3:
			anim = R.anim.kickpenalty4;
			break;
		default:
			break;
		}
		Animation playAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), anim);
		playAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Every end switches to the stop pose and the idle loop, then refreshes the scores
				// and checks for a winner while no result is shown yet.
				playPoseNo = 1;
				playPenalty(-1);
				if (voiceOn && goalScored) {
					TtsHelper.speak("goal", 1.3f, 0);
					goalScored = false;
				}
				girlScoreText.setText(String.valueOf(girlGoals));
				boyScoreText.setText(String.valueOf(boyGoals));
				if (!resultShown) {
					judgeTeam();
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				soccerMode = true;
				if (footballAnim != null) {
					footballAnim.stop();
					footballAnim = null;
				}
				footballAnim = (AnimationDrawable) footballImage.getBackground();
				footballAnim.start();
			}
		});

		footballImage.startAnimation(playAnim);
	}

	/**
	 * Stops every frame animation on each call, winner or not. The next step's onAnimationStart
	 * restarts them. A side at winGoals or more is marked as shown, grows by one (0 is the girl
	 * and 1 the boy), and opens Exit_Activity as dialog 7 for the girl or 8 for the boy.
	 * onActivityResult handles the result.
	 */
	private void judgeTeam() {
		if (resultShown) {
			return;
		}
		if (dogAnim != null) {
			dogAnim.stop();
			dogAnim = null;
		}
		if (footballAnim != null) {
			footballAnim.stop();
			footballAnim = null;
		}
		if (girlAnim != null) {
			girlAnim.stop();
			girlAnim = null;
		}
		if (boyAnim != null) {
			boyAnim.stop();
			boyAnim = null;
		}
		Intent intent = new Intent();
		intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
		if (girlGoals >= winGoals) {
			resultShown = true;
			String winText = getResources().getString(R.string.girlwin);
			growSize(0);
			if (voiceOn) {
				TtsHelper.speak(winText, 1.0f, voiceLanguage);
			}
			try {
				intent.putExtra("extras_dialog_type", 7);
				startActivityForResult(intent, 7);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (boyGoals >= winGoals) {
			resultShown = true;
			String winText = getResources().getString(R.string.boywin);
			growSize(1);
			if (voiceOn) {
				TtsHelper.speak(winText, 1.0f, voiceLanguage);
			}
			try {
				intent.putExtra("extras_dialog_type", 8);
				startActivityForResult(intent, 8);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// One football round: state is the ball position (0..3) the players move from
	private void playFootball(int state) {
		// The hint cycle advances before the mode check, so the last call made after football ends
		// still counts one step.
		hintTime();
		hintCount++;
		if (!footballMode) {
			return;
		}
		footballState = state;
		Random random = new Random();
		footballGoal = false;
		random.nextInt(3);
		int kickResult = random.nextInt(4);
		footballCount++;
		int ballPitch;
		// ballPitch 0 and 1 are passes and 2 is a shot. The first round and the round right after
		// a shot allow only passes. The fifth round resets the counter and forces a shot. For
		// example, counts 1, 2, 3 and 4 are chosen at random, and count 5 becomes 0 with a shot.
		if (!justKicked && footballCount >= 2) {
			if (footballCount < 1) {
				ballPitch = random.nextInt(2);
			} else {
				ballPitch = random.nextInt(3);
			}
		} else {
			ballPitch = random.nextInt(2);
			justKicked = false;
		}
		if (footballCount > 4) {
			footballCount = 0;
			ballPitch = 2;
		}
		if (voiceOn) {
			soundPool.play(kickSoundId, 0.5f, 0.5f, 0, 0, 2.0f);
		}

		int girlAnimId = 0;
		int boyAnimId = R.anim.gofootballboystop0;
		int ballAnimId;
		// Passes move the ball around four positions: 0 goes to 1 or 3, 1 to 2 or 0, 2 to 3 or 1,
		// and 3 to 0 or 2. A shot keeps the position. Shots from 0 and 2 score for the girl, and
		// from 1 and 3 for the boy. A runner gets a run animation only when the pass changes their
		// side. Otherwise they stand.
		switch (footballState) {
		case 0:
			girlSide = 0;
			switch (ballPitch) {
			case 0:
				ballAnimId = R.anim.gofootballpositiongirl01;
				if (boySide == 0) {
					updateLeading(1);
					boySide = 1;
					boyAnimId = R.anim.gofootballboy0;
				} else {
					boySide = 0;
					boyAnimId = R.anim.gofootballboystop1;
				}
				footballState = 1;
				break;
			case 1:
				ballAnimId = R.anim.gofootballpositiongirl00;
				if (boySide != 0) {
					updateLeading(1);
					boyAnimId = R.anim.gofootballboy1;
				}
				footballState = 3;
				boySide = 0;
				break;
			case 2:
				justKicked = true;
				ballAnimId = R.anim.kickfootball02;
				// kickResult 1 and 2 are goals, and 0 and 3 are the two miss animations.
				switch (kickResult) {
				case 0:
					updateLeading(4);
					ballAnimId = R.anim.kickfootball01;
					break;
				case 1:
				case 2:
					footballGoal = true;
					girlGoals++;
					break;
				default:
					updateLeading(5);
					ballAnimId = R.anim.kickfootball03;
					break;
				}
				if (boySide == 0) {
					boyAnimId = R.anim.gofootballboystop0;
				} else {
					boyAnimId = R.anim.gofootballboystop1;
				}
				break;
			default:
				ballAnimId = 0;
				boyAnimId = 0;
				break;
			}
			girlAnimId = R.anim.gofootballgirlstop0;
			break;
		case 1:
			boySide = 1;
			switch (ballPitch) {
			case 0:
				ballAnimId = R.anim.gofootballpositionboy11;
				girlAnimId = R.anim.gofootballgirlstop1;
				if (girlSide == 0) {
					updateLeading(0);
					girlAnimId = R.anim.gofootballgirl0;
				}
				footballState = 2;
				girlSide = 1;
				break;
			case 1:
				girlAnimId = R.anim.gofootballgirlstop0;
				if (girlSide != 0) {
					updateLeading(0);
					girlAnimId = R.anim.gofootballgirl1;
				}
				ballAnimId = R.anim.gofootballpositionboy01;
				footballState = 0;
				girlSide = 0;
				break;
			case 2:
				justKicked = true;
				switch (kickResult) {
				case 0:
					updateLeading(4);
					ballAnimId = R.anim.kickfootball11;
					break;
				case 1:
				case 2:
					footballGoal = true;
					ballAnimId = R.anim.kickfootball12;
					boyGoals++;
					break;
				default:
					updateLeading(5);
					ballAnimId = R.anim.kickfootball13;
					break;
				}
				if (girlSide == 0) {
					girlAnimId = R.anim.gofootballgirlstop0;
				} else {
					girlAnimId = R.anim.gofootballgirlstop1;
				}
				break;
			default:
				ballAnimId = 0;
				break;
			}
			boyAnimId = R.anim.gofootballboystop1;
			break;
		case 2:
			girlSide = 1;
			switch (ballPitch) {
			case 0:
				ballAnimId = R.anim.gofootballpositiongirl10;
				boyAnimId = R.anim.gofootballboystop0;
				if (boySide == 1) {
					updateLeading(1);
					boyAnimId = R.anim.gofootballboy1;
				}
				footballState = 3;
				boySide = 0;
				break;
			case 1:
				ballAnimId = R.anim.gofootballpositiongirl11;
				boyAnimId = R.anim.gofootballboystop1;
				if (boySide != 1) {
					updateLeading(1);
					boyAnimId = R.anim.gofootballboy0;
				}
				boySide = 1;
				footballState = 1;
				break;
			case 2:
				justKicked = true;
				switch (kickResult) {
				case 0:
					updateLeading(4);
					ballAnimId = R.anim.kickfootball21;
					break;
				case 1:
					footballGoal = true;
					ballAnimId = R.anim.kickfootball22;
					girlGoals++;
					break;
				case 2:
					footballGoal = true;
					girlGoals++;
					ballAnimId = R.anim.kickfootball22;
					break;
				default:
					updateLeading(5);
					ballAnimId = R.anim.kickfootball23;
					break;
				}
				if (boySide == 0) {
					boyAnimId = R.anim.gofootballboystop0;
				} else {
					boyAnimId = R.anim.gofootballboystop1;
				}
				break;
			default:
				ballAnimId = 0;
				boyAnimId = 0;
				break;
			}
			girlAnimId = R.anim.gofootballgirlstop1;
			break;
		case 3:
			boySide = 0;
			switch (ballPitch) {
			case 0:
				ballAnimId = R.anim.gofootballpositionboy00;
				girlAnimId = R.anim.gofootballgirlstop0;
				if (girlSide == 1) {
					updateLeading(0);
					girlAnimId = R.anim.gofootballgirl1;
				}
				footballState = 0;
				girlSide = 0;
				break;
			case 1:
				ballAnimId = R.anim.gofootballpositionboy10;
				if (girlSide == 1) {
					girlAnimId = R.anim.gofootballgirlstop1;
				} else {
					updateLeading(0);
					girlAnimId = R.anim.gofootballgirl0;
				}
				footballState = 2;
				girlSide = 1;
				break;
			case 2:
				justKicked = true;
				switch (kickResult) {
				case 0:
					updateLeading(4);
					ballAnimId = R.anim.kickfootball31;
					break;
				case 1:
				case 2:
					footballGoal = true;
					boyGoals++;
					ballAnimId = R.anim.kickfootball32;
					break;
				default:
					updateLeading(5);
					ballAnimId = R.anim.kickfootball33;
					break;
				}
				if (girlSide == 0) {
					girlAnimId = R.anim.gofootballgirlstop0;
				} else {
					girlAnimId = R.anim.gofootballgirlstop1;
				}
				break;
			default:
				ballAnimId = 0;
				break;
			}
			break;
		default:
			ballAnimId = 0;
			boyAnimId = 0;
			break;
		}

		// Each of the three animations re-enters playFootball with the updated footballState when
		// it ends. The chain stops only after footballMode is cleared.
		Animation girlAnimPlay = AnimationUtils.loadAnimation(AppContextHolder.getContext(), girlAnimId);
		girlAnimPlay.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				playFootball(footballState);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if (girlAnim != null) {
					girlAnim.stop();
					girlAnim = null;
				}
				girlAnim = (AnimationDrawable) girlView.getBackground();
				girlAnim.start();
			}
		});
		Animation footBallPlayAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), ballAnimId);
		footBallPlayAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Goals are shown and judged when the ball animation ends, not when they are
				// counted, so the score changes as the ball arrives.
				if (footballGoal) {
					if (voiceOn) {
						updateLeading(2);
					}
					girlScoreText.setText(String.valueOf(girlGoals));
					boyScoreText.setText(String.valueOf(boyGoals));
					if (!resultShown) {
						judgeTeam();
					}
				}
				playFootball(footballState);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if (footballAnim != null) {
					footballAnim.stop();
					footballAnim = null;
				}
				footballAnim = (AnimationDrawable) footballImage.getBackground();
				footballAnim.start();
			}
		});
		Animation boyAnimPlay = AnimationUtils.loadAnimation(AppContextHolder.getContext(), boyAnimId);
		boyAnimPlay.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				playFootball(footballState);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if (boyAnim != null) {
					boyAnim.stop();
					boyAnim = null;
				}
				boyAnim = (AnimationDrawable) boyView.getBackground();
				boyAnim.start();
			}
		});

		footballImage.startAnimation(footBallPlayAnim);
		boyView.startAnimation(boyAnimPlay);
		girlView.startAnimation(girlAnimPlay);
	}

	/**
	 * Plays one step of the boy's walk. After the sixth step of a row, a new random row is chosen
	 * and any food is dealt with. Food 5 is refused and marked -1, so it stays for the girl's
	 * loop. If food is waiting, he eats it and this chain ends, because onFeedDone restarts the
	 * walk.
	 */
	private void walkBoy(final int viewState) {
		hintTime();
		hintCount++;

		boyPose = viewState;
		int animId;
		switch (boyRow) {
		case 0:
			animId = walk0[viewState];
			break;
		case 1:
			animId = walk1[viewState];
			break;
		case 2:
			animId = walk2[viewState];
			break;
		case 3:
			animId = walk3[viewState];
			break;
		case 4:
			animId = walk4[viewState];
			break;
		default:
			animId = walk5[viewState];
			break;
		}

		Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), animId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				boyPose = (boyPose + 1) % 6;
				if (boyPose == 0) {
					Random random = new Random();
					boyRow = random.nextInt(6);
					if (foodType == 5) {
						foodType = -1;
						String text = getString(R.string.hatelemon);
						if (voiceOn) {
							TtsHelper.speak(text, 1.0f, voiceLanguage);
						} else {
							WordDataUtils.makeToast(text, Toast.LENGTH_SHORT).show();
						}
					} else if (!feedReady) {
						onFeedDone(0);
						return;
					}
				}
				walkBoy(boyPose);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				View view;
				int imageId;
				// startMode 0 uses the normal sprites, frames 1 and 3, and consumes mistyReset by
				// hiding the mist. Other values use frames 2 and 0 and show it.
				if (startMode == 0) {
					if (mistyReset) {
						mistyBack.setVisibility(View.INVISIBLE);
						mistyReset = false;
					}
					// backFacing is read row by row. For example, row 2 and pose 4 give index 16,
					// which is 1, so the back sprite is shown.
					if (backFacing[boyRow * 6 + boyPose] == 1) {
						view = boyView;
						imageId = frames[1];
					} else {
						view = boyView;
						imageId = frames[3];
					}
				} else {
					if (mistyReset) {
						mistyBack.setVisibility(View.VISIBLE);
						mistyReset = false;
					}
					if (backFacing[boyRow * 6 + boyPose] == 1) {
						view = boyView;
						imageId = frames[2];
					} else {
						view = boyView;
						imageId = frames[0];
					}
				}
				view.setBackgroundResource(imageId);
				if (boyAnim != null) {
					boyAnim.stop();
					boyAnim = null;
				}
				boyAnim = (AnimationDrawable) boyView.getBackground();
				boyAnim.start();
			}
		});
		boyView.startAnimation(anim);
	}

	/**
	 * Same walk cycle as the boy, with the girl's sprites (frames 4..7). She refuses food 4
	 * instead of 5. It does not advance the hint cycle.
	 */
	private void walkGirl(final int viewState) {
		girlPose = viewState;
		// Keeps her off the boy's row by moving two rows on. For example, both at 4 puts her on
		// row 0.
		if (boyRow == girlRow) {
			girlRow = (girlRow + 2) % 6;
		}
		int animId;
		switch (girlRow) {
		case 0:
			animId = walk0[viewState];
			break;
		case 1:
			animId = walk1[viewState];
			break;
		case 2:
			animId = walk2[viewState];
			break;
		case 3:
			animId = walk3[viewState];
			break;
		case 4:
			animId = walk4[viewState];
			break;
		default:
			animId = walk5[viewState];
			break;
		}

		Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), animId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				girlPose = (girlPose + 1) % 6;
				if (girlPose == 0) {
					Random random = new Random();
					girlRow = random.nextInt(6);
					if (foodType == 4) {
						foodType = -1;
						String text = getString(R.string.hatehobak);
						if (voiceOn) {
							TtsHelper.speak(text, 1.0f, voiceLanguage);
						} else {
							WordDataUtils.makeToast(text, Toast.LENGTH_SHORT).show();
						}
					} else if (!feedReady) {
						onFeedDone(1);
						return;
					}
				}
				walkGirl(girlPose);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				View view;
				int imageId;
				if (startMode == 0) {
					if (mistyReset) {
						mistyBack.setVisibility(View.INVISIBLE);
						mistyReset = false;
					}
					if (backFacing[girlRow * 6 + girlPose] == 1) {
						view = girlView;
						imageId = frames[6];
					} else {
						view = girlView;
						imageId = frames[4];
					}
				} else {
					if (mistyReset) {
						mistyBack.setVisibility(View.VISIBLE);
						mistyReset = false;
					}
					if (backFacing[girlRow * 6 + girlPose] == 1) {
						view = girlView;
						imageId = frames[7];
					} else {
						view = girlView;
						imageId = frames[5];
					}
				}
				view.setBackgroundResource(imageId);
				if (girlAnim != null) {
					girlAnim.stop();
					girlAnim = null;
				}
				girlAnim = (AnimationDrawable) girlView.getBackground();
				girlAnim.start();
			}
		});
		girlView.startAnimation(anim);
	}

	/**
	 * Only one item can be down at once. A call made while food is waiting keeps the old item and
	 * only replays the drop. The drop time is saved in seconds. Together with cleanUp, startMode
	 * behaves like two flags, and feeding removes the 1: 1 becomes 0 with the mist cleared on the
	 * next walk, and 3 becomes 2.
	 */
	private void feedFood() {
		Random foodRandom = new Random();
		int imageNo = foodRandom.nextInt(food.length);
		if (feedReady) {
			feedReady = false;
			foodType = imageNo;
			foodImage.setBackgroundResource(food[imageNo]);
			foodImage.setVisibility(View.VISIBLE);
			GamePrefs.setStartDateMillis(System.currentTimeMillis() / 1000);
		}
		if (startMode == 1) {
			startMode = 0;
			mistyReset = true;
		}
		if (startMode == 3) {
			startMode = 2;
		}
		// Loading ding plays it once through the load-complete listener, and the id is replayed
		// when the food button is pressed while food is down.
		feedSoundId = soundPool.load(this, R.raw.ding, 1);
		dropAnimation(0);

	}

	/**
	 * type 0 means the boy ate and 1 the girl. Each meal counts one feeding and one dirt, saves
	 * both, moves the background on a tenth of the screen, restarts the hint cycle at 19 after
	 * showing the word, costs 2 coins, grows the eater by one, and restarts only the eater's walk.
	 */
	private void onFeedDone(int type) {
		feedReady = true;
		feedCount++;
		GamePrefs.setFoodNumber(feedCount);
		dirtCount++;
		GamePrefs.setDungNumber(dirtCount);
		scrollBackground(1);
		if (hintCount > 0) {
			nationText.setText(hintWord);
			nationText.setVisibility(View.VISIBLE);
			if (voiceOn) {
				TtsHelper.speak(hintWord, 1.0f, voiceLanguage);
			}
			hintCount = 19;
		}

		int sound = soundPool.load(this, R.raw.bite, 1);
		soundPool.play(sound, 0.5f, 0.5f, 0, 0, 2.0f);
		switch (type) {
		case 0:
			if (foodType == 2) {
				String text = getResources().getString(R.string.likebanana);
				if (voiceOn) {
					TtsHelper.speak(text, 1.0f, voiceLanguage);
				} else {
					WordDataUtils.makeToast(text, Toast.LENGTH_LONG).show();
				}
			}
			// growSize takes 1 for the boy, and type 0 here is the boy.
			growSize(1);
			break;
		case 1:
			if (foodType == 1) {
				String text = getResources().getString(R.string.likestrawbelly);
				if (voiceOn) {
					TtsHelper.speak(text, 1.0f, voiceLanguage);
				} else {
					WordDataUtils.makeToast(text, Toast.LENGTH_LONG).show();
				}
			}
			growSize(0);
			break;
		default:
			break;
		}

		updateCoins(2);
		cleaningOver = false;
		wasteImage.setVisibility(View.VISIBLE);
		// Clears the food image, and feedReady was already set above, so the next feeding is
		// allowed.
		foodView.setBackgroundResource(R.drawable.null_0);
		if (type == 0) {
			walkBoy(boyPose);
		} else {
			walkGirl(girlPose);
		}
	}

	/**
	 * type 1 grows the boy and anything else the girl, by one, saved to the current country's
	 * preference. updateSizeBySport then applies the 99 limit and resizes the sprite.
	 */
	private void growSize(int type) {
		Animation imageAppear;
		imageAppear = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.point_ani);
		TextView text;
		if (type == 1) {
			boySize += 1;
			boySizeText.setText(String.valueOf(boySize));
			if (countryIndex == 0) {
				GamePrefs.setInsectSize(boySize);
			} else {
				GamePrefs.setDinosaurSize(boySize);
			}
			text = boySizeText;
		} else {
			girlSize += 1;
			girlSizeText.setText(String.valueOf(girlSize));
			if (countryIndex == 0) {
				GamePrefs.setInsectGirlSize(girlSize);
			} else {
				GamePrefs.setDinosaurGirlSize(girlSize);
			}
			text = girlSizeText;
		}

		text.startAnimation(imageAppear);
		updateSizeBySport();
	}

	/**
	 * The first country wraps a size above 99 to 0, and while fewer than ten beetles have been
	 * made, it shows the beetle and flags it. The second country caps sizes at 99. Sprites stay
	 * square with side baseHeight + baseHeight * size / 150. For example, base 120 and size 75
	 * gives 120 + 60 = 180 px, and size 99 gives 199 px.
	 */
	private void updateSizeBySport() {
		switch (countryIndex) {
		case 0:
			if (boySize > 99) {
				boySize = 0;
				if (GamePrefs.getMakeInsectNum() < 10) {
					beetleImage.setVisibility(View.VISIBLE);
					GamePrefs.setInsectSize(boySize);
					GamePrefs.setBeetleNum(1);
				}
			}
			if (girlSize > 99) {
				girlSize = 0;
				if (GamePrefs.getMakeInsectNum() < 10) {
					beetleImage.setVisibility(View.VISIBLE);
					GamePrefs.setInsectGirlSize(girlSize);
					GamePrefs.setBeetleNum(1);
				}
			}
			break;

		case 1:
			String sizeText = getResources().getString(R.string.maxsize);
			if (boySize > 99) {
				boySize = 99;
				GamePrefs.setDinosaurSize(boySize);
			}
			if (girlSize > 99) {
				girlSize = 99;
				GamePrefs.setDinosaurGirlSize(girlSize);
			}
			if (boySize > 99 || girlSize > 99) {
				boySize = 99;
				if (voiceOn) {
					TtsHelper.speak(sizeText, 1.0f, voiceLanguage);
				} else {
					WordDataUtils.makeToast(sizeText, Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}

		int boyHeight = baseHeight + baseHeight * boySize / 150;
		int girlHeight = baseHeight + baseHeight * girlSize / 150;
		boyImage.getLayoutParams().height = boyHeight;
		boyImage.getLayoutParams().width = boyHeight;
		boyImage.requestLayout();
		boySizeText.setText(String.valueOf(boySize));
		girlImage.getLayoutParams().height = girlHeight;
		girlImage.getLayoutParams().width = girlHeight;
		girlImage.requestLayout();
		girlSizeText.setText(String.valueOf(girlSize));
	}

	/**
	 * Each call pauses the music, resets feedReady and restarts the hint cycle at 19. Opening
	 * needs 5 coins, hides any food and resets feedCount. Closing clears the running sport's mode
	 * flag, so its chain stops at the next step. It also hides that sport's views, stops its
	 * drawables, and restarts both walks from poses 0 and 1.
	 */
	private void toggleSportPanel() {
		feedReady = true;
		hintCount = 19;
		bgmPlayer.pause();
		bgmToggle.setSelected(false);
		bgmState = 1;

		if (sportOn != 1) {
			if (coins < 5) {
				String errorText = getResources().getString(R.string.notsport);
				if (voiceOn) {
					TtsHelper.speak(errorText, 1.0f, voiceLanguage);
				} else {
					WordDataUtils.makeToast(errorText, Toast.LENGTH_LONG).show();
				}
			} else {
				feedCount = 0;
				foodView.setVisibility(View.INVISIBLE);
				sportLayout.setVisibility(View.VISIBLE);
				sportToggle.setSelected(false);
				sportMode = 0;
				sportOn = 1;
			}

		} else {
			sportToggle.setSelected(true);
			sportOn = 0;
			switch (sportMode) {
			case 1:
				seasawMode = false;
				seasawImage.setVisibility(View.GONE);
				if (seasawAnim != null) {
					seasawAnim.stop();
					seasawAnim = null;
				}
				if (dogAnim != null) {
					dogAnim.stop();
					dogAnim = null;
				}
				if (goalkeeperAnim != null) {
					goalkeeperAnim.stop();
					goalkeeperAnim = null;
				}
				dogImage.setVisibility(View.GONE);
				walkBoy(0);
				walkGirl(1);
				break;
			case 2:
				footballMode = false;
				goalnetImage.setVisibility(View.GONE);
				playgroundImage.setVisibility(View.GONE);
				goalkeeperImage.setVisibility(View.GONE);
				if (footballAnim != null) {
					footballAnim.stop();
					footballAnim = null;
				}
				if (dogAnim != null) {
					dogAnim.stop();
					dogAnim = null;
				}
				if (goalkeeperAnim != null) {
					goalkeeperAnim.stop();
					goalkeeperAnim = null;
				}
				scoreBoard.setVisibility(View.GONE);
				footballImage.setVisibility(View.GONE);
				dogImage.setVisibility(View.GONE);
				// Chooses the walking sprite that matches the last walk pose, so the character
				// does not keep its football sprite until the first walk step starts.
				if (backFacing[boyRow * 6 + boyPose] == 1) {
					boyView.setBackgroundResource(frames[1]);
				} else {
					boyView.setBackgroundResource(frames[3]);
				}
				if (backFacing[girlRow * 6 + girlPose] == 1) {
					girlView.setBackgroundResource(frames[6]);
				} else {
					girlView.setBackgroundResource(frames[4]);
				}
				walkBoy(0);
				walkGirl(1);
				break;
			case 3:
				soccerMode = false;
				goalnetImage.setVisibility(View.GONE);
				playgroundImage.setVisibility(View.GONE);
				goalkeeperImage.setVisibility(View.GONE);
				if (footballAnim != null) {
					footballAnim.stop();
					footballAnim = null;
				}
				if (dogAnim != null) {
					dogAnim.stop();
					dogAnim = null;
				}
				scoreBoard.setVisibility(View.GONE);
				footballImage.setVisibility(View.GONE);
				dogImage.setVisibility(View.GONE);
				kickImage.setVisibility(View.GONE);
				footballImage.setBackgroundResource(R.drawable.football_anim);
				if (backFacing[boyRow * 6 + boyPose] == 1) {
					boyView.setBackgroundResource(frames[1]);
				} else {
					boyView.setBackgroundResource(frames[3]);
				}
				if (backFacing[girlRow * 6 + girlPose] == 1) {
					girlView.setBackgroundResource(frames[6]);
				} else {
					girlView.setBackgroundResource(frames[4]);
				}
				walkBoy(0);
				walkGirl(1);
				break;
			case 0:
				sportLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			sportMode = 0;
		}
	}

	/**
	 * Removes the dirt and the mist, costs one coin, and removes the 2 from startMode: 2 becomes 0
	 * with a mist reset, and 3 becomes 1. The complete sound plays once on load, and its id
	 * replaces feedSoundId, so the busy food button plays it from then on.
	 */
	private void cleanUp() {
		mistyBack.setVisibility(View.INVISIBLE);
		wasteImage.setVisibility(View.GONE);
		cleaningOver = true;
		dirtCount = 0;
		GamePrefs.setDungNumber(dirtCount);
		updateCoins(1);
		if (startMode == 2) {
			startMode = 0;
			mistyReset = true;
		}
		if (startMode == 3) {
			startMode = 1;
		}
		feedSoundId = soundPool.load(this, R.raw.complete, 1);

	}

	/**
	 * Drops the view from five of its own heights above over 2222 ms with a bounce. Mode 0 moves
	 * the food and any other value moves the football. When it ends, whichever of footballMode and
	 * soccerMode is set starts its game, so a food drop starts nothing.
	 */
	private void dropAnimation(int mode) {
		TranslateAnimation dropAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, -5.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);

		dropAnim.setDuration(2222);
		dropAnim.setInterpolator(this, android.R.anim.bounce_interpolator);
		dropAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				if (footballMode) {
					goalkeeperImage.setVisibility(View.VISIBLE);
					startFootball();
				}
				if (soccerMode) {
					goalkeeperImage.setVisibility(View.VISIBLE);
					startPenalty();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		ImageView imageview = foodImage;
		if (mode != 0) {
			imageview = footballImage;
		}
		imageview.startAnimation(dropAnim);
	}

	private void setDirtyImage() {
		// The waste stays visible while any dirt is counted or the session started in a special
		// mode, and cleaningOver lets the clean button act only then.
		if (dirtCount <= 0 && startMode <= 0) {
			cleaningOver = true;
			wasteImage.setVisibility(View.GONE);
		} else {
			cleaningOver = false;
			wasteImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens a confirm dialog, and consuming the event keeps the screen open until
		// the dialog answers.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While a sport runs, dialog 6 is shown, and its OK closes the sport. Otherwise dialog 3 is
	 * shown, and its OK finishes the screen.
	 */
	private void showExitDialog() {
		try {
			int requestNo = 3;
			Intent intent = new Intent();
			intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
			if (seasawMode || footballMode || soccerMode) {
				requestNo = 6;
				intent.putExtra("extras_dialog_type", 6);
			} else {
				intent.putExtra("extras_dialog_type", 3);
			}
			startActivityForResult(intent, requestNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the players and timer, stops every frame animation, and drops view references.
		// Each release is null-checked, so a partly built screen can still be torn down.
		System.gc();
		if (bgmPlayer != null) {
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
		if (boyAnim != null) {
			boyAnim.stop();
			boyAnim = null;
		}
		if (footballAnim != null) {
			footballAnim.stop();
			footballAnim = null;
		}
		if (seasawAnim != null) {
			seasawAnim.stop();
			seasawAnim = null;
		}
		if (dogAnim != null) {
			dogAnim.stop();
			dogAnim = null;
		}
		if (goalkeeperAnim != null) {
			goalkeeperAnim.stop();
			goalkeeperAnim = null;
		}
		if (girlAnim != null) {
			girlAnim.stop();
			girlAnim = null;
		}
		boyView = null;
		girlView = null;
		foodView = null;
		backgroundImage = null;
		super.onDestroy();
	}

	/**
	 * Mode 1 advances the offset by a tenth of the screen. Past 1000 px and past max minus one
	 * screen, it wraps to 0, saves the offset, and announces the last view once. For example, a
	 * width of 1080 and a max of 3240 give steps of 108, and an offset of 2160 advances to 2268,
	 * which is past 2160, so it wraps.
	 */
	private void scrollBackground(int viewState) {
		try {
			if (fieldScroll == 0) {
				fieldScrollMax = GamePrefs.getImageWidth();
			}
			// An image narrower than the screen is treated as three screens wide.
			if (fieldScrollMax < screenWidth) {
				fieldScrollMax = screenWidth * 3;
			}
			if (viewState == 1) {
				fieldScroll += screenWidth / 10;
			}
			boolean lastScroll = false;
			if (fieldScroll > 1000 && fieldScroll > (fieldScrollMax - screenWidth)) {
				fieldScroll = 0;
				lastScroll = true;
			}
			GamePrefs.setCurrentPosition(fieldScroll);
			fieldScrollShown = fieldScroll;
			// Checked before mainScrollFree is cleared below, so the wrap to 0 is still posted.
			// Only later calls stop scrolling the image. The runnable reads fieldScroll when it
			// runs.
			if (mainScrollFree) {
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						backgroundImage.scrollTo(fieldScroll, 0);
					}
				}, 100);
			}
			if (!lastScroll)
				return;
			mainScrollFree = false;
			String lastViewText = getResources().getString(R.string.lastview);
			if (voiceOn) {
				TtsHelper.speak(lastViewText, 1.0f, 1);
			} else {
				WordDataUtils.makeToast(lastViewText, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a swiped-to offset, clamped at 0, after 50 ms. The saved fieldScroll is left
	 * unchanged.
	 */
	private void scrollField(int position) {
		try {
			fieldScrollShown = position;
			if (fieldScrollShown < 0) {
				fieldScrollShown = 0;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backgroundImage.scrollTo(fieldScrollShown, 0);
				}
			}, 50);
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	 * This only recreates the player when bgmState is 1 and nothing is playing. It then sets bgmState to
	 * 0, the same value the toggle writes after the call.
	 */
	private void playBgm() {
		if (bgmState == 0) {
			return;
		}
		if (!bgmPlayer.isPlaying()) {
			// The old player is released and a new looping one is created from the bundled track,
			// so every resume restarts the music from the start.
			bgmPlayer.release();
			bgmPlayer = MediaPlayer.create(this, R.raw.spain);
			bgmPlayer.setLooping(true);
			bgmPlayer.start();
			bgmToggle.setSelected(true);
			bgmState = 0;
		}
	}

	/**
	 * Mode 0 also starts the seesaw and dog drawables and plays a click. The girl's animation end
	 * re-enters with 1 and the boy's with 2, so these are set up only once. Each animation comes
	 * from size / 10. For example, girlSize 47 uses girlPlay[4].
	 */
	private void playSeasaw(int mode) {
		hintTime();
		hintCount++;
		seasawStep = mode;
		int girlAnimId = girlPlay[girlSize / 10];
		Animation girlMove = AnimationUtils.loadAnimation(AppContextHolder.getContext(), girlAnimId);
		girlMove.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				playSeasaw(1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if (girlAnim != null) {
					girlAnim.stop();
					girlAnim = null;
				}
				girlAnim = (AnimationDrawable) girlView.getBackground();
				girlAnim.start();
			}
		});
		int boyAnimId = boyPlay[boySize / 10];
		Animation boyMove = AnimationUtils.loadAnimation(AppContextHolder.getContext(), boyAnimId);
		boyMove.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				playSeasaw(2);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if (boyAnim != null) {
					boyAnim.stop();
					boyAnim = null;
				}
				boyAnim = (AnimationDrawable) boyView.getBackground();
				boyAnim.start();
			}
		});
		girlView.startAnimation(girlMove);
		if (seasawStep == 0) {
			seasawAnim = (AnimationDrawable) seasawImage.getBackground();
			if (seasawAnim != null) {
				seasawAnim.start();
			}
			dogAnim = (AnimationDrawable) dogImage.getBackground();
			if (dogAnim != null) {
				dogAnim.start();
			}
			if (voiceOn) {
				int nSoundId = soundPool.load(this, R.raw.click, 1);
				soundPool.play(nSoundId, 0.5f, 0.5f, 0, 0, 2.0f);
			}
		}
		boyView.startAnimation(boyMove);
	}

	/**
	 * Converts 90 dp to pixels to sort the density. Under 180 px (density below 2) uses the small
	 * background. Above 230 px on a screen at least 1440 px wide uses the large one. Otherwise the
	 * normal one is used. For example, density 2.625 gives 236 px.
	 */
	private void setBackgroundByScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		float dpValue = 90;
		int currentSize = (int) (dpValue * density);
		int resID = R.drawable.backmain_normal;
		if (currentSize < 180) {
			resID = R.drawable.backmain_small;
		} else if (currentSize > 230) {
			if (screenWidth >= 1440) {
				resID = R.drawable.backmain_large;
			}
		}
		backgroundImage.setImageResource(resID);
	}

	// Only type 6 and above update who is leading; the background music must be on
	private void updateLeading(int type) {
		// The leading flags change only while the music is playing (bgmState 0). Types 0..5 never
		// change them; only 6 and above compare the goals.
		if (bgmState == 1) {
			return;
		}
		Random random = new Random();
		random.nextInt(10);
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			break;
		default:
			if (girlGoals == boyGoals) {
				girlLeading = false;
				boyLeading = false;
				if (!tied) {
					tied = false;
				}
			} else if (girlGoals > boyGoals) {
				if (!girlLeading) {
					girlLeading = true;
					boyLeading = false;
				}
			} else if (!boyLeading) {
				girlLeading = false;
				boyLeading = true;
			}
			break;
		}

	}

	/**
	 * wordCount must be above 0, because Random.nextInt rejects a bound of 0. A new word is loaded
	 * above 20, the word is spoken at 18, and the image slides out at 20. For example, 19 does
	 * nothing and becomes 20, 20 slides the image out and becomes 21, and 21 loads a word, resets
	 * to 0 and becomes 1.
	 */
	private void hintTime() {
		int random = new Random().nextInt(wordCount);
		if (hintCount > 20) {
			hintWord = WordDataUtils.readRelayLine(wordNo[random], 1);
			hintImage = WordDataUtils.readWordData(wordNo[random], 1);
			showHintImage(wordNo[random]);
			hintCount = 0;
		} else {
			if (hintCount == 18) {
				nationText.setText(hintWord);
				nationText.setVisibility(View.VISIBLE);
				if (voiceOn) {
					TtsHelper.speak(hintWord, 1.0f, voiceLanguage);
				}
			}
			if (hintCount == 20) {
				wordImage.startAnimation(hintSlide);
			}
		}
	}

	/**
	 * A returned path of "-1" means there is no image, so the view is hidden. Otherwise the bitmap
	 * is decoded and slid in, and hintAnswer is reset so revealing it costs a coin again. Any
	 * failure hides the view.
	 */
	private void showHintImage(int wordIndex) {
		String path = WordDataUtils.copySoundClip(WordDataUtils.readUseIndex(wordIndex, 0), 3);
		try {
			if (path.equals("-1")) {
				wordImage.setVisibility(View.INVISIBLE);
			} else {
				hintAnswer = false;
				Animation slideIn = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
						R.anim.translate_left_slow);
				wordImage.setVisibility(View.VISIBLE);
				nationText.setVisibility(View.INVISIBLE);
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				wordImage.setScaleType(ImageView.ScaleType.FIT_XY);
				wordImage.setImageBitmap(null);
				wordImage.setImageBitmap(bitmap);
				wordImage.startAnimation(slideIn);
			}
		} catch (Exception e) {
			wordImage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1024 returns from the guide or animal screen with nothing to do, 1111
		// reloads the sizes and coins changed elsewhere, 3 is the exit dialog, 6 is the
		// leave-sport dialog, and 7 and 8 are the girl and boy win dialogs.
		if (requestCode == 1024) {
			return;
		} else if (requestCode == 1111) {
			setupCountry(0);
			updateSizeBySport();
			updateCoins(0);
			return;
		}
		// OK on a win dialog charges 5 coins for a rematch through restartMatch(2). Cancel on one
		// closes the sport through toggleSportPanel.
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {
				finish();
			} else {
				switch (requestCode) {
				case 6:
					toggleSportPanel();
					break;

				case 7:
				case 8:
					restartMatch(2);
					break;
				default:
					break;
				}
			}
		} else {
			if (requestCode != 3) {
				switch (requestCode) {
				case 7:
				case 8:
					toggleSportPanel();
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with a slide-out transition instead of the default one.
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.leftout_activity);
		super.onBackPressed();
	}

	/**
	 * Consumes every touch so the scroll view never scrolls by itself. A horizontal swipe of at
	 * least 20 px moves the view by a tenth of the screen. A right swipe goes back, clamped at 0
	 * by scrollField. A left swipe goes forward but stops at fieldScroll. For example, a width of
	 * 1080, a shown offset of 500 and a fieldScroll of 540 give 540.
	 */
	private class ScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownX = event.getX();
				touchDownY = event.getY();
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float endX = event.getX();
				float endY = event.getY();
				float dx = Math.abs(touchDownX - endX);
				float dy = Math.abs(touchDownY - endY);
				int scrollTo;
				if (20.0f > dx) {
					return true;
				}
				if (dx > dy) {
					if (endX > touchDownX) {
						scrollTo = fieldScrollShown - screenWidth / 10;
					} else {
						if ((fieldScrollShown + screenWidth / 10) >= fieldScroll) {
							scrollTo = fieldScroll;
						} else {
							scrollTo = fieldScrollShown + screenWidth / 10;
						}
					}
					scrollField(scrollTo);
				}
			}
			return true;
		}

	}

}

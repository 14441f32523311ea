/*
 * Runs a tap game on a five-column grid whose cells are drawn from the int codes in cellStates,
 * with the theme chosen by the "istate" extra: theme 0 shows cellTotal cells with the first
 * targetCount as targets, and theme 1 shows one slot per earned insect. onCreate calls initViews
 * to read the sizes from GamePrefs and clamp them, then initBoard to fill cellStates and bind the
 * ImageAdapter, whose getView maps each code to a picture. The sport button toggles a 60-second
 * CountDownTimer that animates a random target each second. While a round runs, taps are ignored;
 * otherwise tapping a target speaks praise and other cells shake. A separate toggle pauses or
 * restarts the background music, tracked through playState.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.utils.SquareImageView;
import com.zalrotro.korea.utils.WordDataUtils;
import com.zalrotro.korea.utils.TtsHelper;

import java.util.Random;

public class Animal_Activity extends Activity {
	/**
	 * Number of grid cells in theme 0, read from GamePrefs and capped at 100 by initViews so every
	 * position fits in cellStates.
	 */
	private int cellTotal;
	/**
	 * How many leading cells are targets, capped at cellTotal. The timer picks its random cell
	 * from 0 to targetCount - 1, so the sport button refuses to start a round when this is below
	 * 1.
	 */
	private int targetCount;
	private GridView gridView;
	private Button sportButton;
	private TextView sportTimeView;
	private ImageAdapter imageAdapter;
	private CountDownTimer gameTimer;
	private MediaPlayer bgmPlayer;
	private ToggleButton bgmToggle;
	
	private RelativeLayout mainLayout;
	private TextView quizTitle, animalTitle;
	/**
	 * One state code per grid position, indexed by adapter position. Theme 0 uses 0 to 4 (1 is a
	 * target, 2 a filler cell, 3 the cell right after the targets); theme 1 holds an insect index,
	 * or -1 for an empty slot.
	 */
	private int[] cellStates = new int[100];
	/**
	 * Drawables picked by getView: index 1 for state 0, 2 for state 2, 3 for state 4, and 0 as the
	 * fallback when a target picture cannot be shown.
	 */
	private int[] stateImages = new int[] {
        R.drawable.null_0,
		R.drawable.null_1,
		R.drawable.null_clap,
		R.drawable.null_null
	};
	
	private int columnCount = 5;
	/**
	 * Music state: 0 once the music has been started, 1 while paused or never started. initViews
	 * sets it to 1, so the first toggle click starts playback.
	 */
	private int playState = 0;
	/**
	 * 0 when idle and 1 while a timed round runs; the sport button flips it by incrementing modulo
	 * 2.
	 */
	private int sportState = 0;
	/**
	 * Seconds shown on sportTimeView; a round start sets it to 59 and the round end resets it to
	 * 60.
	 */
	private int secondsLeft = 60;
	/**
	 * True from the first tick until the round ends or is cancelled; grid taps are ignored while
	 * it is set.
	 */
	private boolean timerActive = false;
	private String[] insectNames = new String[10];
	/**
	 * 0 for the target board, 1 for the insect collection, taken from the "istate" extra.
	 */
	private int themeType = 0;
	/**
	 * Insects earned, read from GamePrefs by initBoard in theme 1; it sizes the theme 1 grid.
	 */
	private int winCount = 0;

	
	/**
	 * Builds a fresh timer of 60 one-second ticks. The sport button calls this before each start,
	 * so a cancelled timer is never restarted.
	 */
	private void initTimer() {
		gameTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				timerActive = true;

				Random rand = new Random();
				// nextInt throws for a bound below 1; the sport button's targetCount check keeps
				// the bound positive before any round starts.
				int randomCell = rand.nextInt(targetCount);
				// getChildAt indexes only the views currently on screen, counted from the first
				// visible cell, so a target scrolled out of view gives null. animateCell's catch
				// then absorbs the failure.
				ImageView targetImage = (ImageView) gridView.getChildAt(randomCell - gridView.getFirstVisiblePosition());	

				animateCell(targetImage, 0);

				// The count is written before the decrement, so a round started at 59 shows 59, 58
				// and so on, one value per tick.
				sportTimeView.setText(String.valueOf(secondsLeft));
				secondsLeft--;
			}

			public void onFinish() {
				timerActive = false;
				sportState = 0;
				
				// Round end pauses the music and marks it paused, as a manual stop does, and when
				// a player exists also puts the counter back to 60.
				if (bgmPlayer != null) {
					bgmPlayer.pause();
					bgmToggle.setSelected(false);
					playState = 1;
					
					secondsLeft = 60;
					sportTimeView.setText(String.valueOf(secondsLeft));
				}
				TtsHelper.speak("olleh", 0.8f, 0);
			}
		};
	}

	/**
	 * Plays one of four animation resources, chosen at random, on view. A type of 1 (a correct
	 * tap) uses animal2_ani in the third slot; any other type uses speak_ani there. Each case has
	 * its own try, so a failure such as a null view from the timer only skips the animation.
	 */
	private void animateCell(final View view, int type) {
		// 애니메이션
		Animation rotateAnimation;
		
		switch (new Random().nextInt(4)) {
		case 0:
			try {
				rotateAnimation = AnimationUtils.loadAnimation(this,
						R.anim.animal0_ani);
				rotateAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
				view.startAnimation(rotateAnimation);
			} catch (Exception e) {

			}
			break;
		case 1:
			try {
				rotateAnimation = AnimationUtils.loadAnimation(this,
						R.anim.animal1_ani);
				rotateAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
				view.startAnimation(rotateAnimation);
			} catch (Exception e) {

			}
			break;
		case 2:
			try {
				if (type == 1) {
					rotateAnimation = AnimationUtils.loadAnimation(this,
							R.anim.animal2_ani);
				} else {
					rotateAnimation = AnimationUtils.loadAnimation(this,
							R.anim.speak_ani);
				}

				rotateAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
				view.startAnimation(rotateAnimation);
			} catch (Exception e) {

			}
			break;
		case 3:
			try {
				rotateAnimation = AnimationUtils.loadAnimation(this,
						R.anim.animal3_ani);
				rotateAnimation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
							}
						});
				view.startAnimation(rotateAnimation);
			} catch (Exception e) {

			}
			break;
		}
	}

	/**
	 * Speaks answerText through TtsHelper at rate 0.9; the activity uses it for its "help me !"
	 * prompts.
	 */
	private void showHint(String answerText) {
		TtsHelper.speak(answerText, 0.9f, 0);
	}

	/**
	 * Supplies one SquareImageView per cell and reads the activity's cellStates, themeType,
	 * cellTotal and winCount directly, so callers change those fields first and then call
	 * notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			if (themeType == 0) {
				return cellTotal;
			} else {
				// Theme 1 rounds up to whole rows of five and always leaves room for more:
				// winCount 7 gives (7 / 5 + 1) * 5 = 10 cells, and winCount 10 gives 15.
				return (winCount / 5 + 1) * 5;
			}
		}

		public Object getItem(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int i, View convertView, ViewGroup viewGroup) {
			SquareImageView imageView;
			// Reuses convertView when the grid passes one in; new views fill their cell and have
			// no padding.
			if (convertView == null) {
				imageView = new SquareImageView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(GridView.LayoutParams.FILL_PARENT, GridView.LayoutParams.FILL_PARENT);
				imageView.setLayoutParams(params);
				imageView.setPadding(0, 0, 0, 0);
			} else {
				imageView = (SquareImageView) convertView;
			}
			String voiceFile;
			Bitmap bm;
			
			int state = cellStates[i];
			
			if (themeType == 0) {
				switch (state) {
				case 0:
					imageView.setImageResource(stateImages[1]);
					break;
				case 1:
					// Target cells show the picture at the path that WordDataUtils.copySoundClip
					// returns for i + 3 with 2, so cell 0 asks for index 3.
					voiceFile = WordDataUtils.copySoundClip(i + 3, 2);
					try {
						bm = BitmapFactory.decodeFile(voiceFile);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						// Clears the old bitmap before setting the new one on a reused view; an
						// exception here falls back to stateImages[0].
						imageView.setImageBitmap(null);
						imageView.setImageBitmap(bm);
					} catch (Exception e) {
						imageView.setImageResource(stateImages[0]);
					}
					break;
				case 2:
					imageView.setImageResource(stateImages[2]);
					break;
				case 3:
					// The cell just after the targets uses the same lookup, but with 1 as the
					// second argument.
					voiceFile = WordDataUtils.copySoundClip(i + 3, 1);
					try {
						bm = BitmapFactory.decodeFile(voiceFile);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageBitmap(null);
						imageView.setImageBitmap(bm);
					} catch (Exception e) {
						imageView.setImageResource(stateImages[0]);
					}
					break;
				case 4:
					imageView.setImageResource(stateImages[3]);
					break;
				}
			} else {
				String fileImg;
				
				// Empty slots use the null_key drawable. An earned slot uses the drawable named
				// "insect" plus its state, found by name at run time, so state 3 gives insect3.
				if (state == -1)
					fileImg = "null_key";
				else
					fileImg = "insect" + state;
				
				int resID = getResources().getIdentifier(fileImg, "drawable", getPackageName());
				
				// Theme 1 sets the view's background rather than its image.
				imageView.setBackgroundResource(resID);
			}

			return imageView;
		}
	}

	/**
	 * Looks up the views, starts with the music marked paused and reads the board size from
	 * GamePrefs. Both clamps keep indexes inside cellStates: cellTotal 150 with targetCount 200
	 * becomes 100 and 100.
	 */
	private void initViews() {
		bgmToggle = (ToggleButton) findViewById(R.id.bgm_on_off);
		bgmToggle.setOnClickListener(bgmToggleListener);
		bgmToggle.setSelected(false);
		playState = 1;
		sportTimeView = (TextView) findViewById(R.id.sport_time);
		sportTimeView.setText(String.valueOf(secondsLeft));
		sportButton = (Button) findViewById(R.id.sport_btn);
		gridView = (GridView) findViewById(R.id.gridview1);
		cellTotal = GamePrefs.getImageNumber(); // 표시할 총 버튼 개수
		targetCount = GamePrefs.getImageSolve();
		
		if (cellTotal > 100)
		    cellTotal = 100;
		if (targetCount > cellTotal)
		    targetCount = cellTotal;
		
		mainLayout = (RelativeLayout) findViewById(R.id.animal_main);
		insectNames = getResources().getStringArray(R.array.insect_name);
		animalTitle = (TextView) findViewById(R.id.animal_title);
		quizTitle = (TextView) findViewById(R.id.g_tv_quiz_title);
		
		// Theme 1 swaps the background and both titles; theme 0 keeps the ones from the layout.
		if (themeType == 1) {
			mainLayout.setBackgroundResource(R.drawable.back_insect);
			quizTitle.setText(getResources().getString(R.string.insecttown1));
			animalTitle.setText(getResources().getString(R.string.insecttitle));
		}
	}

	/**
	 * Fills cellStates for the current theme and rebinds the adapter so the grid redraws. In theme
	 * 0 the passes overwrite in order: all 100 slots to 0, the board to 2, the targets to 1, then
	 * the next cell to 3. With cellTotal 12 and targetCount 4 this gives 1,1,1,1,3,2,2,2,2,2,2,2.
	 */
	private void initBoard() {
		int i;
		
		switch (themeType) {
		case 0:
			// 게임 배경 뒤의 가려주는 이미지로 사용될 이미지 처리.
			for (i = 0; i < 100; i++)
				cellStates[i] = 0;

			for (i = 0; i < cellTotal; i++)
				cellStates[i] = 2;
			
			// 사용자한테 보여줄 이미지 목록
			for (i = 0; i < targetCount; i++)
				cellStates[i] = 1;

			// Marks the cell just after the targets, when the board has one.
			if (targetCount < cellTotal)
				cellStates[targetCount] = 3;
			break;
		case 1:
			// In theme 1, slot i holds insect i only for the first winCount of the first ten
			// slots; every other slot is -1.
			winCount = GamePrefs.getMakeInsectNum();
			
			for (i = 10; i < 100; i++) {
				cellStates[i] = -1;
			}

			for (i = 0; i < 10; i++) {
				if (i < winCount) {
					cellStates[i] = i;
				}
				else {
					cellStates[i] = -1;
				}
			}
			break;
		default:
			// Any other theme leaves the board as it is and skips the rebind; onCreate has already
			// attached the adapter.
			return;
		}

		gridView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Starts the music only when playState says paused and the player is not playing. It releases
	 * the old player and creates a new one from bgm_60_2, so playback begins again from the start
	 * rather than where it paused.
	 */
	private void resumeBgm() {
		if (playState == 0)
			return;

		if (!bgmPlayer.isPlaying()) {
			bgmPlayer.release();
		    
			bgmPlayer = MediaPlayer.create(this, R.raw.bgm_60_2);
			bgmPlayer.start();
			bgmToggle.setSelected(true);
			playState = 0;
		}
	}

	/**
	 * Flips the music: when it was started (playState 0) it pauses; otherwise resumeBgm starts a
	 * new player. Both branches keep the toggle's selected state in step with playState.
	 */
	View.OnClickListener bgmToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (playState != 1) {
				bgmPlayer.pause();
				bgmToggle.setSelected(false);
				playState = 1;
			}
			else {
				resumeBgm();
				bgmToggle.setSelected(true);
				playState = 0;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Finishes with a custom slide transition before the default back handling runs.
		finish();
		overridePendingTransition(R.anim.normal_activity, R.anim.leftout_activity);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_MainA); 
		super.onCreate(savedInstanceState);
		
		final Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면을 켜진 상태로
																		// 유지해 주는 플래그 지정
		setContentView(R.layout.animal_activity);
		// The launching intent carries the theme as the "istate" int; a bundle without that key
		// reads as 0.
		themeType = getIntent().getExtras().getInt("istate");
		initViews();

		// An empty player gives resumeBgm and the round-end pause an object to call; the first
		// start releases and replaces it.
		bgmPlayer = new MediaPlayer();
		
		gridView.setNumColumns(columnCount);
		imageAdapter = new ImageAdapter(getApplicationContext());
		gridView.setAdapter(imageAdapter);
		
		initBoard();

		sportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no targets the timer's nextInt(targetCount) cannot run, so the button only
				// asks for help.
				if (targetCount < 1) {
					showHint("help me !");
					return;
				}
				
				sportState++;
				sportState %= 2;
				
				switch (sportState) {
				// A stop pauses the music, cancels the timer and opens the grid to taps again.
				case 0:
					if (bgmPlayer != null) {
						bgmPlayer.pause();
						bgmToggle.setSelected(false);
						playState = 1;
					}
					if (gameTimer != null) {
						gameTimer.cancel();
					}
					timerActive = false;
					break;
				case 1:
					initTimer();
					// Set to 59 because CountDownTimer delivers its first tick right after start,
					// and that tick shows the value before decrementing it.
					secondsLeft = 59;
					gameTimer.start();
					break;
				}
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			//GridView 객체 전달, 클릭한 V , 클릭한 위치, ID값.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){
				// Taps count only while no round is running.
				if (timerActive) {
					return;
				}
				// The position indexes cellStates directly; only state 1, a target, counts as a
				// correct tap.
				if (cellStates[position] != 1) {
					Animation bangAni = AnimationUtils.loadAnimation(
							AppContextHolder.getContext(), R.anim.image_shake);
					v.startAnimation(bangAni);
					showHint(" help me !");
				} else {
					TtsHelper.speak("olleh", 0.8f, 0);
					animateCell(v, 1);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the music and cancels the timer so that neither outlives the
		// activity; both fields are set to null so later null checks skip them.
		System.gc();
		
		if(bgmPlayer!=null){
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
		
		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}
		
		super.onDestroy();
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

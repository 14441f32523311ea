/*
 * Runs a Korean word quiz in which each stage asks five questions taken from a question list. For
 * each answer syllable it shows the initial consonant as a hint, and the player builds the answer
 * by tapping fourteen syllable keys. onCreate binds the views, loads the saved stage and coin
 * count, and lets refreshStage fill the stage grid. On the stage screen, OK starts play through
 * nextQuestion; during play, each OK goes to checkAnswer, then to show_img's animation, then to
 * advanceStage, which either asks the next question or ends the stage. number_show, solved_count,
 * wrong_count, currentLevel and savedStage are shared state read and changed across all these
 * steps.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.SquareTextView;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class QuizChoseng_Activity extends Activity {

	/**
	 * Number of stage tiles in the grid; with five questions per stage, the first question of
	 * stage n sits at index 5n of questionNo.
	 */
	private static int stageCount = 500;
	/**
	 * Indexed by toCho; holds one entry for each of the 19 initial positions that the Hangul
	 * syllable formula yields.
	 */
	private static final char CHO[] = {0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148,
			0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e};

	private ImageButton finishButton;
	private ImageButton restartButton;
	private ImageView answerCheckImage;
	private ImageView wordImage;
	private ImageView missionImage;
	private RelativeLayout frame2;
	private RelativeLayout frame1;

	private GridView gvNum;
	private RelativeLayout thinking_keyboard;
	private StageAdapter stageAdapter;
	private Button levelButton;
	private Button coinButton;
	private LinearLayout mini_button;
	private LinearLayout gameKeys;
	private TextView inputText;
	private TextView titleText;

	private TextView missionText;
	private ImageButton ibBackKey;
	private ImageButton ibHint;
	private ImageButton ibSound;
	private ImageButton ibOK;
	private ImageButton ibClear;
	/**
	 * Answer for the current question, loaded by nextQuestion; checkAnswer compares the trimmed
	 * typed input to it exactly.
	 */
	private String answerWord = "";
	/**
	 * Syllable count of answerWord, kept at nine or below by the loop in nextQuestion so it fits
	 * the hint views.
	 */
	private int comparingStringLength = 0;
	/**
	 * Text built from tapped keys; the back key drops its last character and the clear key empties
	 * it.
	 */
	private String stringInput = "";
	private String stringExplain = "";

	/**
	 * Initial-consonant hint row; bindViews fills slots 0 to 8, matching the nine-syllable cap in
	 * nextQuestion.
	 */
	private TextView[] mHint = new TextView[10];
	/**
	 * The fourteen answer keys, in the same order as idx_button, so a clicked view's id maps back
	 * to its slot.
	 */
	private TextView[] tvKeyClick = new TextView[14];
	SoundPool soundPool;
	private ProgressBar timeBar;
	private int[] idx_button = {R.id.g_ib_keyboard_key_0, R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2, R.id.g_ib_keyboard_key_3,
			R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6, R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_8,
			R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11, R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13};
	/**
	 * Syllable shown on each key, refilled and sorted by nextQuestion; a key click appends
	 * stringInputs[slot] to the input.
	 */
	private String[] stringInputs = new String[14];
	/**
	 * Stack of clicked key slots, filled from index 1 upward with nMiniClick as its top, so the
	 * back key undoes taps in reverse order.
	 */
	private int[] nClicked = new int[14];
	private char[] initials = new char[10];
	/**
	 * Answer split into single syllables; showHint copies these into the hint row in place of the
	 * initials.
	 */
	private String[] answerSeparated = new String[10];
	/**
	 * Question ids in play order; bindViews replaces this array with the list from WordDataUtils,
	 * and all index arithmetic wraps on its length.
	 */
	private int[] questionNo = new int[5000];
	private int questionsPerStage = 5;

	// Drawable -------------------------------------------------------
	private int[] drawMiniNum = {R.drawable.null_target, R.drawable.null_1, R.drawable.null_key, R.drawable.null_click};
	private RelativeLayout explain_keyboard;
	/**
	 * One slot larger than stageCount, so intStageButton[savedStage] is still valid when
	 * savedStage equals stageCount.
	 */
	private int[] intStageButton = new int[stageCount + 1];
	// -----------------------------------------------------------------

	private int currentScore = 0; // 보유 코인
	private int savedStage = 0; // 저장 스테이지
	private int currentLevel = 0; // 현재 스테이지
	private int solved_count = 0;
	private int wrong_count = 0;
	private boolean is_cong_screen = false;
	private int hint_count = 0; // 0이면 첫 글자, 1이면 한 글자씩 건너 표시

	/**
	 * Grid tile last clicked; nStagePrev below holds the tile clicked before it so the click
	 * handler can restore its background.
	 */
	private int nStagePos;
	private int nStagePrev;
	private int nMiniClick = 0; // 선택한 글자 키 수
	private int soundFlag = 0; // 1이면 사운드 켜짐

	private int number_show = 0; // 현재 문제 인덱스
	private int index_type = 0;
	/**
	 * True from checkAnswer until the result animation ends, so OK taps in between are ignored.
	 */
	private boolean is_checking;
	/**
	 * Result of the last check, read by show_img when its animation starts.
	 */
	private boolean is_right;
	private boolean is_relay;

	private int[] keyBackgrounds = {R.drawable.null_null, R.drawable.n_img_puzzle_cell01, R.drawable.n_img_cell_blue01};

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Closes the quiz with the same slide transition that the finish button uses.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		super.onBackPressed();
	}

	/**
	 * Feeds the stage-selection grid: one square tile per stage, numbered from 0, whose background
	 * follows intStageButton.
	 */
	public class StageAdapter extends BaseAdapter {

		private Context mContext;

		public StageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return stageCount;
		}

		@Override
		public Object getItem(int position) {

			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int nPosition, View convertView, ViewGroup parent) {

			SquareTextView stageTextView;

			// The grid hands back recycled tiles when scrolling, so only new tiles get layout
			// params; every tile still gets its background and text set below.
			if (convertView == null) {
				stageTextView = new SquareTextView(mContext);

				stageTextView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.WRAP_CONTENT, GridView.LayoutParams.WRAP_CONTENT));
				stageTextView.setPadding(0, 0, 0, 0);

			} else {
				stageTextView = (SquareTextView) convertView;
			}

			if (nPosition <= stageCount) {
				// Tile state codes: 0 the saved stage, 1 cleared, 2 locked, 3 an earlier stage
				// picked for replay.
				switch (intStageButton[nPosition]) {
					case 0:
						stageTextView.setBackgroundResource(drawMiniNum[0]);
						break;
					case 1:
						stageTextView.setBackgroundResource(drawMiniNum[1]);
						break;
					case 2:
						stageTextView.setBackgroundResource(drawMiniNum[2]);
						break;
					case 3:
						stageTextView.setBackgroundResource(drawMiniNum[3]);
						break;
				}

				stageTextView.setText(String.valueOf(nPosition));
				stageTextView.setGravity(Gravity.CENTER);
				stageTextView.setTextColor(Color.BLACK);
			}
			return stageTextView;
		}

	}

	/** 초성을 추출한다 */
	private static char toCho(char chars) {
		// For a precomposed Hangul syllable, the offset from 0xAC00 divided by 588 gives the
		// initial's index; for example c = 0xAC00 + 588 * 2 + 5 gives 1181 / 588 = 2, so CHO[2].
		return CHO[(chars - 0xAC00) / (21 * 28)];// 한글의 대한 초성은 21 * 28 마다 지원 된다.
	}

	/**
	 * bindViews must run before refreshStage and the listeners, because they use the views and the
	 * saved stage that it loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 타이틀 제거 및 배경 흐리게
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature above has to come before setContentView; these attributes dim
		// whatever lies behind this window by half.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.quizchoseng_activity);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

		// 사운드 > ON 클릭
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		int soundId = soundPool.load(this, R.raw.ding, 1); // res-raw folder 에 loading 할 사운드
																										// id
		soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 2.0f);

		// xml 뷰와 매칭
		bindViews();

		// 그리드 스타일 지정
		gvNum.setNumColumns(5);
		stageAdapter = new StageAdapter(this.getApplicationContext());
		gvNum.setAdapter(stageAdapter);

		// 초기 스테이지 생성
		refreshStage();

		// 진행 바 최대값
		timeBar.setMax(questionsPerStage);

		// 리스너
		// ------------------------------------------------------------------------------

		// 사운드 로드 완료 시 재생
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				soundPool.play(sampleId, 100, 100, 1, 0, 1f);
			}
		});

		gvNum.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

				nStagePos = position;

				// Only stages up to the saved one can be picked. The tile picked before goes back
				// to cleared (1), or to 0 if it is the saved stage.
				if (nStagePos <= savedStage) {
					// Sets number_show one before the stage's first question, because nextQuestion
					// increments first; stage 3 gives 14, so play starts at index 15.
					number_show = questionsPerStage * nStagePos - 1;
					intStageButton[nStagePrev] = (nStagePrev == savedStage) ? 0 : 1;

					if (nStagePos != savedStage) {
						intStageButton[nStagePos] = 3;
					} else {
						intStageButton[nStagePos] = 0;
					}
					nStagePrev = nStagePos;
					currentLevel = nStagePos;
					stageAdapter.notifyDataSetChanged();

				} else {
					Toast toast = WordDataUtils.makeToast(getString(R.string.stage_wrong), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		// xx지우기(되돌리기) 버튼
		ibBackKey.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With nothing tapped there is no key to release, so only the picture, if any, is
				// shown again.
				if (nMiniClick < 1) {
					showWordImage(questionNo[number_show]); // ok버튼, 재시작 버튼 화상표시 대응
					return;
				}
				if (index_type == 5) {
					// Removing the only tapped key on a picture question brings the picture back,
					// since a key tap hid it.
					if (nMiniClick == 1) {
						showWordImage(questionNo[number_show]);
					}
					selectKey(nClicked[nMiniClick], 0);
				} else {
					selectKey(nClicked[nMiniClick], 0);
				}
				try {
					if (stringInput.length() > 0) {
						// Drops the last character so the input matches the key just released.
						stringInput = stringInput.substring(0, stringInput.length() - 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				inputText.setText(stringInput);
			}
		});

		// '확인' 버튼
		ibOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (is_checking) {
					return;
				}

				// 최초 게임 배운 후 OK버튼 누르기
				if (is_cong_screen) {
					// On the stage screen, OK starts the chosen stage: it switches to the play
					// frames and clears the stage counters before the first question.
					frame1.setVisibility(View.VISIBLE);
					thinking_keyboard.setVisibility(View.VISIBLE);
					frame2.setVisibility(View.INVISIBLE);
					explain_keyboard.setVisibility(View.INVISIBLE);
					solved_count = 0;
					wrong_count = 0;
					nextQuestion();
					levelButton.setText(String.valueOf(currentLevel));
					is_cong_screen = false;
				} else {
					// During play, OK checks the typed text; checkAnswer ignores input shorter
					// than two characters.
					checkAnswer(stringInput);
				}
				// Every OK resets the hint level, so hints for the next question start again from
				// the first syllable.
				hint_count = 0;
			}
		});

		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		restartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shown after a failed stage; advanceStage has already rewound number_show to the
				// stage start, so this replays the same questions from question 1.
				ibOK.setVisibility(View.VISIBLE);
				mini_button.setVisibility(View.GONE);
				solved_count = 0;
				wrong_count = 0;
				hint_count = 0;
				levelButton.setText(String.valueOf(currentLevel));
				coinButton.setText(String.valueOf(currentScore));
				nextQuestion();
			}
		});

		// xx버튼(지우기)
		ibClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Frees every key and resets the tap stack so the key state matches the emptied
				// input.
				resetKeys();
				nMiniClick = 0;
				showWordImage(questionNo[number_show]);// ok버튼, 재시작 버튼 화상표시 대응
				stringInput = "";
				inputText.setText(stringInput);
			}
		});

		// 힌트
		ibHint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast toast;
				// Each shown hint costs one coin through showHint, so with no coins no hint is
				// given.
				if (currentScore < 1) {
					toast = WordDataUtils.makeToast(getString(R.string.useupcoin), Toast.LENGTH_SHORT);
					toast.show();
				} else {
					// hint_count 0 reveals the first syllable, 1 reveals every other syllable for
					// answers of four or more, and later taps only show a toast; the counter rises
					// even when no hint is shown.
					switch (hint_count) {
						case 0:
							showHint(0);
							break;
						case 1:
							if (comparingStringLength < 4) {
								toast = WordDataUtils.makeToast(getString(R.string.cannotviewhint), Toast.LENGTH_SHORT);
								toast.show();
							} else {
								showHint(1);
							}
							break;
						default:
							toast = WordDataUtils.makeToast(getString(R.string.maxviewhint), Toast.LENGTH_LONG);
							toast.show();
							break;
					}
					hint_count++;
					inputText.setText("");
				}
			} // -------- 힌트 기능 끝
		});

		// 사운드 ON/OFF
		ibSound.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips between 0 and 1; checkAnswer plays its sounds only when the value is 1.
				soundFlag = (soundFlag + 1) % 2;
				if (soundFlag == 0) {
					ibSound.setBackgroundResource(R.drawable.n_sound_off);
				} else {
					ibSound.setBackgroundResource(R.drawable.n_sound_on);
				}
			}
		});

		// 글자 키 입력 처리
		for (int i = 0; i < 14; i++) {
			tvKeyClick[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					wordImage.setVisibility(View.INVISIBLE);
					inputText.setVisibility(View.VISIBLE);

					// Caps selections at ten; since nClicked is filled from index 1, its top stays
					// at index 10 or below.
					if (nMiniClick > 9) {
						return;
					}
					int i_buf = 0;
					// Finds which of the fourteen slots was clicked by comparing the view id with
					// idx_button, then marks that key as taken.
					for (int i_btn = 0; i_btn < 14; i_btn++) {
						if (v.getId() == idx_button[i_btn]) {
							i_buf = i_btn;
							selectKey(i_buf, 1);
						}
					}
					stringInput += stringInputs[i_buf];
					inputText.setText(stringInput);
				}
			});
		}
		// ----------------------------------------------------

	}

	/**
	 * Releases the view tree and the sound pool; the pool cannot be played after release.
	 */
	@Override
	protected void onDestroy() {

		// Clean View
		ViewCleaner.clean(this.getWindow().getDecorView());
		soundPool.release();
		System.gc();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// if back button is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// close the activity
			finish();
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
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
	 * nCount 0 writes the first syllable over its initial; otherwise every even position is
	 * written, so a five-syllable answer shows syllables 0, 2 and 4. Either way one coin is spent
	 * and saved through AppPrefs and SecurityFileManager.
	 */
	private void showHint(int nCount) {
		if (nCount == 0) {
			mHint[0].setText(answerSeparated[0]);
		} else {
			for (int i = 0; i < comparingStringLength; i++) {
				if (i % 2 == 0) {
					mHint[i].setText(answerSeparated[i]);
				}
			}
		}
		currentScore--;
		Toast toast = WordDataUtils.makeToast(getString(R.string.useonecoin), Toast.LENGTH_SHORT);
		toast.show();

		AppPrefs.setRelayPoint(currentScore);
		SecurityFileManager.saveLevel(currentScore);
		coinButton.setText(String.valueOf(currentScore));
		levelButton.setText(String.valueOf(currentLevel));
		coinButton.setText(String.valueOf(currentScore));
	}

	/**
	 * A non-zero nFlag pushes slot id onto nClicked (pre-increment, so index 0 stays unused) and
	 * locks the key; 0 pops the top entry and frees that key. The back key passes the current top
	 * as id, so pushes and pops stay paired.
	 */
	private void selectKey(int id, int nFlag) {
		if (nFlag != 0) {
			nMiniClick++;
			nClicked[nMiniClick] = id;
			tvKeyClick[id].setBackgroundResource(keyBackgrounds[2]);
			tvKeyClick[id].setClickable(false);
		} else {
			tvKeyClick[id].setBackgroundResource(keyBackgrounds[1]);
			tvKeyClick[nClicked[nMiniClick]].setClickable(true);
			nClicked[nMiniClick] = 0;
			nMiniClick--;
		}
	}

	/**
	 * Compares the trimmed input with answerWord: a match shows the explanation, a miss increments
	 * wrong_count. Either way it blocks further checks, resets the tap count and hands off to
	 * show_img, whose animation end continues the stage.
	 */
	private void checkAnswer(String stringToCompare) {

		stringToCompare = stringToCompare.trim();

		// Empty or one-character input returns before any state changes.
		if (stringToCompare.length() < 2) {
			return;
		}
		is_checking = true;
		nMiniClick = 0;
		int drawRightWrong;
		if (stringToCompare.equals(answerWord)) {

			is_right = true;
			inputText.setText(stringExplain);
			drawRightWrong = R.drawable.word_true;
			if (soundFlag == 1) {
				int soundId = soundPool.load(this, R.raw.ding, 1);
				soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 2.0f);
			}
		} else {
			// 틀렸을 때 처리하는 부분
			if (soundFlag == 1) {
				int soundId = soundPool.load(this, R.raw.bomb, 1);
				soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 2.0f);
			}

			wrong_count++;
			is_right = false;
			drawRightWrong = R.drawable.word_false;
		}

		answerCheckImage.setImageBitmap(null);
		answerCheckImage.setImageResource(drawRightWrong);

		show_img();
	}

	/**
	 * Rebuilds the tile states (stages below savedStage cleared, savedStage current, the rest
	 * locked) and scrolls to savedStage. Setting is_cong_screen makes the next OK start play
	 * instead of checking an answer.
	 */
	private void refreshStage() {
		is_cong_screen = true;

		for (int i = 0; i < stageCount; i++) {
			intStageButton[i] = 2;
		}

		for (int i = 0; i < savedStage; i++) {
			intStageButton[i] = 1;
		}

		intStageButton[savedStage] = 0;
		gvNum.setAdapter(stageAdapter);
		stageAdapter.notifyDataSetChanged();
		gvNum.setSelection(savedStage);

	}

	/**
	 * Goes from play back to the stage grid, hiding the restart panel and clearing the stage
	 * counters.
	 */
	private void resetToStageSelect() {

		frame1.setVisibility(View.INVISIBLE);
		frame2.setVisibility(View.VISIBLE);
		ibOK.setVisibility(View.VISIBLE);
		mini_button.setVisibility(View.GONE);
		explain_keyboard.setVisibility(View.VISIBLE);
		thinking_keyboard.setVisibility(View.INVISIBLE);
		refreshStage();
		solved_count = 0;
		wrong_count = 0;
	}

	/**
	 * Only type-5 questions show a picture. The path comes from WordDataUtils; "-1" means no
	 * image, and that case or any thrown exception falls back to the text view.
	 */
	private void showWordImage(int nQuestionNum) {

		int nImageValue;

		String filePath;

		if (index_type != 5) {
			return;
		}

		// 그림 정답 대응 - 파일위치 알아내기

		nImageValue = WordDataUtils.readUseIndex(nQuestionNum, 0);
		filePath = WordDataUtils.copySoundClip(nImageValue, 3); // 파일 위치 알아내기

		try {
			Bitmap bm;
			if (filePath.equals("-1")) {
				wordImage.setVisibility(View.INVISIBLE);
				inputText.setVisibility(View.VISIBLE);
			} else {
				inputText.setVisibility(View.INVISIBLE);
				wordImage.setVisibility(View.VISIBLE);

				// 이미지 불러오기
				bm = BitmapFactory.decodeFile(filePath);

				// 이미지 -> ImageView 로 보내기
				wordImage.setScaleType(ScaleType.FIT_XY);
				wordImage.setImageBitmap(null);
				wordImage.setImageBitmap(bm);
			}
		} catch (Exception e) {

			wordImage.setVisibility(View.INVISIBLE);
			inputText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the one-byte type for a question id from missiontype.idx, where id n sits at byte n -
	 * 1 (id 1 at offset 0). The byte is parsed as an integer; a missing file, a short file or a
	 * non-digit byte gives 0.
	 */
	private int readMissionType(int nLine) {
		String FILE_PATH = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/missiontype.idx";
		RandomAccessFile rf = null;
		byte[] pRead = new byte[1];
		int nRet = 0;

		try {
			rf = new RandomAccessFile(FILE_PATH, "r");
			rf.seek(nLine - 1);

			rf.read(pRead, 0, 1);
			nRet = Integer.valueOf(new String(pRead, "KSC5601"));

			rf.close();

		} catch (Exception e) {

			e.printStackTrace();
			nRet = 0;
			if (rf != null) {
				try {
					rf.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		return nRet;
	}

	private void advanceStage() {
		// A stage ends after questionsPerStage questions (5). solved_count counts questions asked,
		// not questions answered correctly.
		if (solved_count >= questionsPerStage) {

			Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sentence_ani); // 애니메이션 적용

			if (wrong_count != 0) // 오답이 있다면 재도전
			{
				String string_kbd_input;
				// Replaying an earlier stage gets a different retry message than the saved stage
				// does.
				if (currentLevel >= savedStage) {
					string_kbd_input = " " + getString(R.string.stage_retry1) + " ";
				} else {
					string_kbd_input = " " + getString(R.string.oldstage_retry) + " ";
				}
				// Rewinds to one before the stage's first question so the restart button replays
				// the stage from the start.
				number_show = questionsPerStage * currentLevel - 1;

				inputText.startAnimation(an);
				levelButton.setText(String.valueOf(currentLevel));
				levelButton.startAnimation(an);

				inputText.setText(string_kbd_input);

				ibOK.setVisibility(View.GONE); // ok버튼 안 보이게
				mini_button.setVisibility(View.VISIBLE); // 재시작버튼 이미지 보이게
				return;
			}

			// Clearing stage 499, the last tile, ends the game instead of advancing.
			if (currentLevel >= stageCount - 1) // 게임이 끝나는 시점을 결정 한다.
			{
				Toast toast = WordDataUtils.makeToast(getString(R.string.stage_last), Toast.LENGTH_SHORT);
				toast.show();
				resetToStageSelect();
				return;
			}

			currentLevel = currentLevel + 1;

			// A first clear of the saved stage unlocks the next one, stores it, adds one to the
			// saved score and returns to the grid.
			if (currentLevel > savedStage) {
				savedStage = currentLevel;

				// 등급을 결정해서 등급 이미지를 바꿔주는 부분
				updateGradeBadge();
				// 최종 저장
				GamePrefs.setChosenWordStageNum(savedStage);
				levelButton.setText(String.valueOf(currentLevel));

				Toast toast = WordDataUtils.makeToast(getString(R.string.stage_up), Toast.LENGTH_SHORT);
				toast.show();

				GamePrefs.setSaveScore(GamePrefs.getSaveScore() + 1);
				resetToStageSelect();
				return;
			} else {
				// Clearing an earlier stage moves straight on to the following stage without
				// leaving play.
				levelButton.setText(String.valueOf(currentLevel));
				levelButton.startAnimation(an);

				solved_count = 0;
				wrong_count = 0;
				number_show = questionsPerStage * currentLevel - 1;
			}
		}
		// Reached mid-stage, or after moving on from an earlier stage.
		nextQuestion();
	}

	/**
	 * Looks up the views and loads the saved state: the sound setting, the question list, the
	 * saved stage and the coins.
	 */
	private void bindViews() {
		ibSound = (ImageButton) findViewById(R.id.g_dic_sound);
		if (GamePrefs.isUseSound()) {
			soundFlag = 1;
			ibSound.setBackgroundResource(R.drawable.n_sound_on);
		} else {
			soundFlag = 0;
			ibSound.setBackgroundResource(R.drawable.n_sound_off);
		}

		frame2 = (RelativeLayout) findViewById(R.id.frame2);
		frame1 = (RelativeLayout) findViewById(R.id.frame1);
		thinking_keyboard = (RelativeLayout) findViewById(R.id.problem_keyboard);
		explain_keyboard = (RelativeLayout) findViewById(R.id.explain_keyboard);

		gvNum = (GridView) findViewById(R.id.gridview1);
		questionNo = WordDataUtils.readSpecialIndexList(3);

		missionText = (TextView) findViewById(R.id.testNum);

		savedStage = GamePrefs.getChosenWordStageNum();

		levelButton = (Button) findViewById(R.id.currentlevel);
		levelButton.setText(String.valueOf(savedStage));

		coinButton = (Button) findViewById(R.id.currentcoin);
		currentScore = AppPrefs.getRelayPoint();
		coinButton.setText(String.valueOf(currentScore));
		wrong_count = 0;

		// Same start rule as stage selection: the first nextQuestion lands on index savedStage *
		// 5.
		number_show = savedStage * questionsPerStage - 1;
		nStagePos = savedStage;
		nStagePrev = savedStage;
		currentLevel = savedStage;

		ibBackKey = (ImageButton) findViewById(R.id.g_ib_keyboard_key_back);
		ibHint = (ImageButton) findViewById(R.id.g_ib_keyboard_key_hint);
		ibClear = (ImageButton) findViewById(R.id.g_ib_keyboard_key_clear);
		answerCheckImage = (ImageView) findViewById(R.id.answercheck);
		wordImage = (ImageView) findViewById(R.id.g_tv_word_image);
		missionImage = (ImageView) findViewById(R.id.display_mission);
		// missionImage has to be bound before updateGradeBadge runs.
		updateGradeBadge();

		inputText = (TextView) findViewById(R.id.g_tv_keyboard_input);
		if (is_relay) {
			titleText = (TextView) findViewById(R.id.title);
			titleText.setText(getString(R.string.miniquiz));
		}

		tvKeyClick[0] = (TextView) findViewById(R.id.g_ib_keyboard_key_0);
		tvKeyClick[1] = (TextView) findViewById(R.id.g_ib_keyboard_key_1);
		tvKeyClick[2] = (TextView) findViewById(R.id.g_ib_keyboard_key_2);
		tvKeyClick[3] = (TextView) findViewById(R.id.g_ib_keyboard_key_3);
		tvKeyClick[4] = (TextView) findViewById(R.id.g_ib_keyboard_key_4);
		tvKeyClick[5] = (TextView) findViewById(R.id.g_ib_keyboard_key_5);
		tvKeyClick[6] = (TextView) findViewById(R.id.g_ib_keyboard_key_6);
		tvKeyClick[7] = (TextView) findViewById(R.id.g_ib_keyboard_key_7);
		tvKeyClick[8] = (TextView) findViewById(R.id.g_ib_keyboard_key_8);
		tvKeyClick[9] = (TextView) findViewById(R.id.g_ib_keyboard_key_9);
		tvKeyClick[10] = (TextView) findViewById(R.id.g_ib_keyboard_key_10);
		tvKeyClick[11] = (TextView) findViewById(R.id.g_ib_keyboard_key_11);
		tvKeyClick[12] = (TextView) findViewById(R.id.g_ib_keyboard_key_12);
		tvKeyClick[13] = (TextView) findViewById(R.id.g_ib_keyboard_key_13);

		mHint[0] = (TextView) findViewById(R.id.keyboard0);
		mHint[1] = (TextView) findViewById(R.id.keyboard1);
		mHint[2] = (TextView) findViewById(R.id.keyboard2);
		mHint[3] = (TextView) findViewById(R.id.keyboard3);
		mHint[4] = (TextView) findViewById(R.id.keyboard4);
		mHint[5] = (TextView) findViewById(R.id.keyboard5);
		mHint[6] = (TextView) findViewById(R.id.keyboard6);
		mHint[7] = (TextView) findViewById(R.id.keyboard7);
		mHint[8] = (TextView) findViewById(R.id.keyboard8);

		ibOK = (ImageButton) findViewById(R.id.g_ib_ok);
		mini_button = (LinearLayout) findViewById(R.id.mini_button);
		gameKeys = (LinearLayout) findViewById(R.id.g_ib_keyboard);
		finishButton = (ImageButton) findViewById(R.id.ib_finish);
		restartButton = (ImageButton) findViewById(R.id.ib_restart);
		timeBar = (ProgressBar) findViewById(R.id.g_pb_keyboard_limited_time);
		timeBar.setMax(questionsPerStage);
	}

	private void updateGradeBadge() {
		// One badge covers 25 stages, so savedStage 130 gives grade5. From savedStage 525 upward
		// the badge stays at grade21.
		int nBadge = savedStage / 25;
		String nameBadge = "grade" + nBadge;
		if (nBadge > 20) {
			nameBadge = "grade21";
		}

		// The badge drawable is looked up by its name at run time, for example grade5.
		int resId = getResources().getIdentifier(nameBadge, "drawable", getPackageName());
		missionImage.setBackgroundResource(resId);
	}

	/**
	 * Frees all fourteen keys and clears the whole tap stack, including slot 0.
	 */
	private void resetKeys() {
		for (int i = 0; i < 14; i++) {
			tvKeyClick[i].setBackgroundResource(keyBackgrounds[1]);
			tvKeyClick[i].setClickable(true);
			nClicked[i] = 0;
		}
	}

	/**
	 * Moves number_show to the next usable question and loads its answer, explanation and hint. It
	 * then deals the fourteen keys from the answer syllables, a decoy word's syllables and
	 * fillers, sorted together.
	 */
	private void nextQuestion() {

		// Fourteen filler syllables are dealt to every key first, before the answer and the decoy
		// overwrite some of them.
		String[] fillerSyllables = {"\uaddc", "\ub208", "\ub301", "\ub860", "\ub9cc", "\ubd09", "\uc2ed", "\uc628", "\uc900", "\uccad", "\ud1a0",
				"\ud328", "\ud611", "\uad70"};
		int i, k;
		String hintText = "";

		// solved_count counts questions shown, and it drives the progress bar and the question
		// label.
		solved_count++;
		timeBar.setProgress(solved_count);

		missionText.setText("(문제 " + String.valueOf(solved_count) + ")");

		wordImage.setVisibility(View.INVISIBLE);
		inputText.setVisibility(View.VISIBLE);

		ArrayList<String> list = new ArrayList<String>();
		for (int nCnt = 0; nCnt < 14; nCnt++) {
			list.add(fillerSyllables[nCnt]);
		}
		Collections.shuffle(list);

		for (i = 0; i < 14; i++) {
			stringInputs[i] = list.get(i);
			nClicked[i] = 0;
		}

		for (i = 0; i < 9; i++) {

			mHint[i].setVisibility(View.GONE);
		}
		// Starting at 10 forces one pass; the loop skips any answer longer than nine syllables and
		// wraps at the end of questionNo.
		comparingStringLength = 10;
		while (comparingStringLength > 9) {

			number_show = (number_show + 1) % questionNo.length;
			index_type = readMissionType(questionNo[number_show]);
			answerWord = WordDataUtils.readRelayLine(questionNo[number_show], 1);

			stringExplain = "  " + WordDataUtils.readWordData(questionNo[number_show], 3) + "  ";
			comparingStringLength = answerWord.length();
		}

		hintText = WordDataUtils.readWordData(questionNo[number_show], 4);
		// Replaces every occurrence of the answer in the hint sentence with a blank.
		if (hintText.contains(answerWord)) {

			hintText = hintText.replace(answerWord, "(   )");
		}
		hintText = "  " + hintText + "  ";

		// 그림 문제면 이미지 표시, 아니면 지문을 힌트로 표시
		if (index_type == 5 && WordDataUtils.readUseIndex(questionNo[number_show], 0) > 0) {

			showWordImage(questionNo[number_show]);
		} else {
			inputText.setHint(hintText);
		}
		stringInput = "";
		inputText.setText(stringInput);

		try {
			// The decoy is the question twenty places ahead, wrapping at the end of the list; its
			// syllables fill keys from slot 13 downward, so a three-syllable decoy takes slots 13,
			// 12 and 11.
			int nQuesNo = (number_show + 20) % questionNo.length;
			String decoyWord = WordDataUtils.readRelayLine(questionNo[nQuesNo], 1);
			for (k = 0; k < decoyWord.length(); k++) {
				stringInputs[13 - k] = decoyWord.substring(k, k + 1).trim();
			}

			// Answer syllables go into slots 0 upward and are also kept in answerSeparated for
			// showHint.
			for (i = 0; i < comparingStringLength; i++) {
				stringInputs[i] = answerWord.substring(i, i + 1).trim();
				answerSeparated[i] = stringInputs[i];
			}

			// 힌트 글자(초성)를 구성
			for (i = 0; i < comparingStringLength; i++) {
				// Each hint starts as the initial of its syllable.
				initials[i] = toCho(stringInputs[i].charAt(0));
				mHint[i].setVisibility(View.VISIBLE);
				hintText = String.valueOf(initials[i]);
				mHint[i].setText(hintText);
			}

			// Sorting mixes the answer, decoy and filler syllables, so a key's position does not
			// match the answer order.
			Arrays.sort(stringInputs);

			for (i = 0; i < 14; i++) {
				tvKeyClick[i].setText(stringInputs[i]);
				tvKeyClick[i].setClickable(true);
				tvKeyClick[i].setBackgroundResource(keyBackgrounds[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while dealing shows a short toast and keeps whatever keys were already
			// set.
			Toast.makeText(getApplicationContext(), "-411-", Toast.LENGTH_LONG).show();
		}

		// Replays the key fade-in animation for each new question.
		LayoutAnimationController mAnimation = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_random_start_fade);
		gameKeys.setLayoutAnimation(mAnimation);

		gameKeys.setLayoutAnimationListener(new Animation.AnimationListener() {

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
	 * Plays the right/wrong mark animation. On start it shows the mark, plus the explanation for a
	 * right answer; on end it re-enables checking, hides the mark and calls advanceStage.
	 */
	private void show_img() {
		Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.appear);

		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				is_checking = false;
				answerCheckImage.setVisibility(View.INVISIBLE);
				inputText.setSelected(false);
				advanceStage();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationStart(Animation arg0) {
				try {
					answerCheckImage.setVisibility(View.VISIBLE);
					if (is_right) {
						inputText.setText(stringExplain);
						inputText.setSelected(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		answerCheckImage.startAnimation(animation);
	}

}

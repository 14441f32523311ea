/*
 * Runs a staged two-choice word quiz. A grid of MAX_STAGE cells lets the player pick any stage up
 * to the highest one reached, and each stage asks questionsPerStage questions taken in order from
 * a word index list. nextQuestion fills the two option views and puts the correct text in a random
 * slot; a tap goes to checkAnswer, which marks the choice and starts a short timer. When that
 * timer ends, onFinish asks the next question, moves on to another stage, or offers a retry. Stage
 * progress and points are loaded in initViews and written back through GamePrefs, AppPrefs and
 * SecurityFileManager, and selectOK decides whether the ok button starts a stage or shows a hint.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SquareTextView;
import com.zalrotro.korea.utils.WordDataUtils;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.SecurityFileManager;

import java.util.Random;

public class QuizWord_Activity extends Activity {

	/**
	 * Stages below this number never cost points, either on the ok button or on restart.
	 */
	private static int 		HINT_THRESHOLD 			= 10;

	private TextView 		tvTitle;

	private ImageView 		iv_answerCheck;

	private ImageView 		iv_missionImage;

	private	TextView		tv_explain;
	private TextView 		tv_testNum;
	private TextView 		tv_OptionView1;
	private TextView 		tv_OptionView2;

	private	GridView 		stageGridView;
	private	StageGridAdapter	stageGridAdapter;
	private Button 			btn_currentLvel;
	private Button 			btn_currentCoin;
	private ImageButton 	ib_finish;
	private ImageButton 	ib_ok;
	private LinearLayout 	mini_btn;
	private ImageButton 	ib_reStart;

	private RelativeLayout 	frame1;
	private RelativeLayout 	frame2;

	private ProgressBar 	prgTime;

	private Animation 		slideAnimation;

	private CountDownTimer 	countDownTimer;

	/**
	 * Set after a tap so that further taps are ignored until nextQuestion clears it.
	 */
	private boolean 		answered				= false;
	/**
	 * refreshStageGrid sets this to true, and the ok button uses it up to start a stage; while it
	 * is false the same button cycles hints instead.
	 */
	private boolean 		selectOK 				= false;
	/**
	 * Stage s uses positions s*5 to s*5+4 of wordNum; for example, stage 3 asks the words at
	 * indices 15 to 19.
	 */
	private int 			questionsPerStage 		= 5;
	/**
	 * Count of questions asked in the current run of a stage; nextQuestion increments it before
	 * showing a question, and onFinish ends the stage once it reaches questionsPerStage.
	 */
	private int 			testNum 				= 0;
	private int 			trueNum					= 0;
	/**
	 * A single wrong answer in a stage leads to the retry panel instead of the next stage.
	 */
	private int 			falseNum 				= 0;
	/**
	 * Kept one below the next word to ask, because nextQuestion increments it before reading.
	 */
	private int 			wordNumIndex			= 0;
	/**
	 * initViews replaces this with the list from WordDataUtils, so this initial size only matters
	 * before that call.
	 */
	private int 			wordNum[] 				= new int[3000];	
	private int 			highestStage			= 0;
	/**
	 * Grid cell marked by the last pick; its look is restored when another cell is picked.
	 */
	private int 			prevStage;
	private static int 		MAX_STAGE 				= 220;
	private int 			nowStage;
	/**
	 * One slot larger than the grid, so stageTable[highestStage] stays in range even when
	 * highestStage equals MAX_STAGE.
	 */
	private int 			stageTable[] 			= new int[MAX_STAGE + 1];
	/**
	 * Indexed by the stageTable codes 0 to 3 in StageGridAdapter.getView.
	 */
	private int 			stageNullImg[] 			= { R.drawable.null_target, R.drawable.null_1,
			R.drawable.null_key, R.drawable.null_click };
	/**
	 * highestStage is still 0 when this initializer runs; initViews assigns the loaded value
	 * later.
	 */
	private int 			currentStage			= highestStage;
	private int 			havePoint 				= 0;
	/**
	 * 1 when sound effects are enabled; checkAnswer plays its sounds only in that case.
	 */
	private int 			soundOn					= 0;

	/**
	 * These hold drawable resource ids used as option backgrounds, not color values.
	 */
	private int				col_wrong;

	private int				col_true;
	private int				col_normal;

	/**
	 * Cycles through 1, 2, 0 on hint taps and goes back to 0 whenever a stage run restarts.
	 */
	private int				hintLevel				= 0;

	SoundPool soundPool;

	public class NoOpAnimationListener implements Animation.AnimationListener {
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

	protected void onResume() {
		super.onResume();
	};

	protected void onPause() {
		super.onPause();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 타이틀바를 없앤다.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 테두리와 투명도를 준다.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Dims whatever lies behind this window to half strength.
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.quizword_activity);

		// 풀팝업으로 나타나지 않고, 위아래 바둑판 형태로
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

		// Up to five streams can play at once; the load listener set below plays each sample once
		// it finishes loading, including the samples that checkAnswer loads later.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int soundID = soundPool.load(this, R.raw.ding, 1);
		soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 2.0f);

		initViews();

		// Shows the MAX_STAGE cells in rows of five.
		stageGridView.setNumColumns(5);

		stageGridAdapter = new StageGridAdapter(
				getApplicationContext());

		stageGridView.setAdapter(stageGridAdapter);

		refreshStageGrid();

		slideAnimation.setAnimationListener(new NoOpAnimationListener());

		// 로드가 끝난 효과음을 재생한다.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundPool.play(sampleId, 100.0f, 100.0f, 1, 0, 1.0f);
				return;
			}
		});

		// 스테이지 그리드를 눌렀을 때
		stageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long l) {
				// Example: with highestStage 12, tapping 7 sets wordNumIndex to 34, so the first
				// question uses index 35; cell 7 takes the retry look (3), because it is below the
				// frontier.
				nowStage = position;

				// Only stages up to the highest reached one (highestStage) can be picked.
				if (nowStage <= highestStage) {
					wordNumIndex = questionsPerStage * nowStage - 1;
					// The previously picked cell goes back to the "passed" look (the frontier
					// stage to its current-stage look) before the new one is marked.
					stageTable[prevStage] = (prevStage == highestStage) ? 0 : 1;

					// An earlier stage is drawn as a retry, while the frontier stage keeps its
					// current-stage look.
					if (nowStage != highestStage)
						stageTable[nowStage] = 3;
					else
						stageTable[nowStage] = 0;

					currentStage = nowStage;
					prevStage = currentStage;
					stageGridAdapter.notifyDataSetChanged();
				} else {
					WordDataUtils.makeToast(getString(R.string.stage_wrong), Toast.LENGTH_SHORT).show();
				}
			}// onclick
		});// 스테이지 선택 그리드

		// 답을 고른 뒤 잠시 기다렸다가 다음 문제로 넘어간다.
		// countDownTimer의 1번 파라미터는 총시간, 2번파라미터는 총시간내에 시간이 감소하는 간격
		countDownTimer = new CountDownTimer(1000, 500) {
			@Override
			public void onFinish() {
				// Reached only after the last question of a stage has been answered; otherwise
				// control falls through to nextQuestion.
				if (testNum >= questionsPerStage) {

					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sentence_ani);

					// Any miss shows a retry message. The message differs when the stage is the
					// frontier, and the ok button is swapped for the finish and restart buttons.
					if (falseNum != 0) {
						String clearExplain;

						if (currentStage >= highestStage)
							clearExplain = "  " + getString(R.string.stage_retry) + "  ";
						else
							clearExplain = "  " + getString(R.string.oldstage_retry) + "  ";

						tv_explain.startAnimation(animation);
						btn_currentLvel.setText(String.valueOf(currentStage));
						btn_currentLvel.startAnimation(animation);
						tv_explain.setText(clearExplain);
						ib_ok.setVisibility(View.GONE);
						mini_btn.setVisibility(View.VISIBLE);
						return;

					}

					else {
						// MAX_STAGE - 1 is the last cell in the grid, so clearing it sends the
						// player back to the grid without advancing.
						if (currentStage >= MAX_STAGE - 1) {
							WordDataUtils.makeToast(getString(R.string.stage_last), Toast.LENGTH_SHORT).show();
							showStageSelect();
							return;
						}

						// Clearing a new highest stage saves it, adds one to the saved score and
						// returns to the grid. Replaying an older stage instead continues straight
						// into the next one; for example, stage 4 becomes 5, wordNumIndex becomes
						// 24, and the next question uses index 25.
						currentStage++;
						if (currentStage > highestStage) {
							highestStage = currentStage;
							updateMissionImage();

							GamePrefs.setWordStageNum(highestStage);

							WordDataUtils.makeToast(getString(R.string.stage_up), Toast.LENGTH_SHORT).show();

							GamePrefs.setSaveScore(GamePrefs.getSaveScore()+1);

							showStageSelect();
							return;

						}
						btn_currentLvel.setText(String.valueOf(currentStage));

						btn_currentLvel.startAnimation(animation);

						testNum = 0;

						falseNum = 0;
						hintLevel = 0;
						wordNumIndex = currentStage * questionsPerStage - 1;
					}

				}

				nextQuestion();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};

		ib_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switches from the stage grid to the quiz frame and resets the progress bar.
				frame1.setVisibility(View.VISIBLE);
				frame2.setVisibility(View.INVISIBLE);
				prgTime.setProgress(0);
				btn_currentLvel.setText(String.valueOf(currentStage));
				tvTitle.setText(getString(R.string.quiz_top_phrase1));

				if(selectOK) {
					// Starting the frontier stage at or above HINT_THRESHOLD needs at least 10
					// points and costs one; for example, 10 points become 9, which are saved to
					// both stores and shown.
					if(currentStage >= HINT_THRESHOLD) {
						if(currentStage >= highestStage){

							if(havePoint < 10) {
								WordDataUtils.makeToast(getString(R.string.backhint), Toast.LENGTH_SHORT).show();
								return;
							}

							if(currentStage >= highestStage) {
								havePoint--;						
								WordDataUtils.makeToast(getString(R.string.useonecoin), Toast.LENGTH_SHORT).show();
								AppPrefs.setRelayPoint(havePoint);
								SecurityFileManager.saveLevel(havePoint);
								btn_currentCoin.setText(String.valueOf(havePoint));
							}
						}
					}
					nextQuestion();
					selectOK = false;					
				}
				else
				{
					// 힌트를 차례로 바꿔 보여준다.
					String hint = ""; 
					// The first tap shows field 1 of the current word, the next field 0, and the
					// third field 4, which is the text nextQuestion shows. wordNum[wordNumIndex]
					// is the word on screen, because nextQuestion has already advanced the index.
					hintLevel = (hintLevel+1)%3;
					switch(hintLevel) {
					case 0:
						hint = WordDataUtils.readWordData(wordNum[wordNumIndex], 4);
						break;
					case 1:
						hint = WordDataUtils.readWordData(wordNum[wordNumIndex], 1);
						break;
					case 2:
						hint = WordDataUtils.readWordData(wordNum[wordNumIndex], 0);
						break;
					}
					tv_explain.setText("  " + hint+"  ");
					return;
				}
			}
		});

		ib_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

				// 풀팝업으로 나타나지 않고, 위아래 바둑판 형태로
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		ib_reStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the finish and restart buttons and replays currentStage from its first
				// word.
				ib_ok.setVisibility(View.VISIBLE);
				mini_btn.setVisibility(View.GONE);

				testNum = 0;
				falseNum = 0;
				hintLevel = 0;
				wordNumIndex = currentStage * questionsPerStage - 1;

				// This zero-point check applies at the frontier whatever the stage number, and
				// sends the player back to the grid.
				if (havePoint < 1 && currentStage == highestStage)
				{
					WordDataUtils.makeToast(getString(R.string.usepointover), Toast.LENGTH_LONG).show();
					showStageSelect();
					return;
				}

				// Costs one point only at the frontier and only from HINT_THRESHOLD onward; lower
				// stages restart for free.
				if(currentStage >= highestStage && currentStage >= HINT_THRESHOLD){
					havePoint--;				
					WordDataUtils.makeToast(getString(R.string.useonecoin), Toast.LENGTH_SHORT).show();
					AppPrefs.setRelayPoint(havePoint);
					SecurityFileManager.saveLevel(havePoint);
				}

				btn_currentLvel.setText(String.valueOf(currentStage));
				btn_currentCoin.setText(String.valueOf(havePoint));
				prgTime.setProgress(0);
				nextQuestion();
			}
		});
	}// onCreate

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The view tree is passed to ViewCleaner before the sound pool is released.
		View root = getWindow().getDecorView();
		ViewCleaner.clean(root);
		soundPool.release();
		System.gc();
		super.onDestroy();
	}// onDestroy

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide transition used when it opens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		}

		return super.onKeyDown(keyCode, event);
	}

	// 스테이지 그리드 어댑터
	public class StageGridAdapter extends BaseAdapter {
		private Context context;

		public StageGridAdapter(
				Context context){
			this.context = context;
		}

		@Override
		public int getCount() {
			// Positions run from 0 to MAX_STAGE - 1, which all fall inside stageTable.
			return MAX_STAGE;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewgroup) 
		{
			SquareTextView	tv;

			// Reuses a recycled cell when the grid provides one, and only creates a new
			// SquareTextView otherwise.
			if (convertView == null) {
				tv = new SquareTextView(context);
				tv.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tv.setPadding(0, 0, 0, 0);
			} 
			else
				tv = (SquareTextView) convertView;

			if (i <= MAX_STAGE)
			{
				switch(stageTable[i]) {
				case 0: // 현재 선택 stage
					tv.setBackgroundResource(stageNullImg[0]);
					break;
				case 1: // 통과된 stage
					tv.setBackgroundResource(stageNullImg[1]);
					break;
				case 2: // 아직 선택되지 않은 stage
					tv.setBackgroundResource(stageNullImg[2]);
					break;
				case 3: // 재도전 stage
					tv.setBackgroundResource(stageNullImg[3]);
					break;
				}
				// The cell label is the zero-based stage number, matching the currentStage value
				// shown on btn_currentLvel.
				tv.setText(String.valueOf(i));
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
			}
			return tv;
		}
	}

	////--------------------------------------------------------------------------------------------
	// View들을 초기화한다.
	////--------------------------------------------------------------------------------------------
	private void initViews() {
		// Plays when each new question text appears; the no-op listener attached in onCreate does
		// nothing.
		slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left);

		// 스테이지 진행 표시
		prgTime = (ProgressBar) findViewById(R.id.g_pb_keyboard_limited_time);
		// The bar counts questions within a stage, so it is full after questionsPerStage
		// questions.
		prgTime.setMax(questionsPerStage);
		prgTime.setProgress(0);

		// 효과음 사용 여부
		if(GamePrefs.isUseSound())
			soundOn = 1;
		else 
			soundOn = 0;

		// 스테이지를 선택하는 화면
		frame2 = (RelativeLayout) findViewById(R.id.frame2);
		// 퀴즈 화면
		frame1 = (RelativeLayout) findViewById(R.id.frame1);
		// 스테이지 선택 그리드
		stageGridView = (GridView) findViewById(R.id.gridview1);

		// 저장된 스테이지
		highestStage = GamePrefs.getWordStageNum();

		mini_btn = (LinearLayout) findViewById(R.id.mini_button);
		// 확인 버튼
		ib_ok = (ImageButton) findViewById(R.id.g_ib_ok);
		// 종료
		ib_finish = (ImageButton) findViewById(R.id.ib_finish);
		// 리트라이
		ib_reStart = (ImageButton) findViewById(R.id.ib_restart);
		// 스테이지 & 포인트
		btn_currentLvel = (Button) findViewById(R.id.currentlevel);

		btn_currentLvel.setText(String.valueOf(highestStage));

		btn_currentCoin = (Button) findViewById(R.id.currentcoin);

		// The point balance comes from AppPrefs, while spending writes it back to both AppPrefs
		// and SecurityFileManager.
		havePoint = AppPrefs.getRelayPoint();

		btn_currentCoin.setText(String.valueOf(havePoint));
		// 퀴즈 제목
		tvTitle = (TextView) findViewById(R.id.quiz_title);
		tvTitle.setText(getString(R.string.stage_select));
		
		tv_testNum = (TextView) findViewById(R.id.testNum);
		tv_explain = (TextView) findViewById(R.id.textExplain);

		tv_OptionView1 = (TextView) findViewById(R.id.textView1);
		tv_OptionView2 = (TextView) findViewById(R.id.textView2);

		tv_OptionView1.setOnClickListener(optionClickListener);
		tv_OptionView2.setOnClickListener(optionClickListener);

		// true/false 정답 이미지
		iv_answerCheck = (ImageView) findViewById(R.id.answercheck);

		iv_missionImage = (ImageView) findViewById(R.id.display_mission);

		updateMissionImage();

		// Replaces the preallocated array, so the modulo in nextQuestion wraps on the length of
		// this list.
		wordNum = WordDataUtils.readSpecialIndexList(1);

		col_wrong		= R.drawable.n_img_common_orange;
		col_true		= R.drawable.n_img_common_green;
		col_normal		= R.drawable.n_img_common_phone02;
		falseNum = 0;
		// Same one-short rule as the stage grid: nextQuestion() pre-increments, so stage
		// highestStage starts at word highestStage*5. For stage 0 this is -1, which the increment
		// lifts to 0.
		wordNumIndex = highestStage * questionsPerStage - 1;
		nowStage = highestStage;
		prevStage = highestStage;
		currentStage = highestStage;
	}

	////--------------------------------------------------------------------------------------------
	// 현재 등급에 맞는 미션 이미지를 보여준다.
	////--------------------------------------------------------------------------------------------
	private void updateMissionImage() {
		// Selects a drawable named "grade" plus highestStage/10, capped at 21; for example, 57
		// gives "grade5" and 215 gives "grade21".
		int grade = highestStage/10;
		String missionImageName = "grade";

		if (grade > 20)
			missionImageName += "21";
		else
			missionImageName += grade;

		int missionImageResId = getResources().getIdentifier(missionImageName, "drawable", getPackageName());
		iv_missionImage.setBackgroundResource(missionImageResId);		
	}

	////--------------------------------------------------------------------------------------------
	// 스테이지 선택 화면으로 돌아간다.
	////--------------------------------------------------------------------------------------------
	private void showStageSelect() {

		// Shows the grid again and restores the ok button in place of the retry buttons.
		frame1.setVisibility(View.INVISIBLE);
		frame2.setVisibility(View.VISIBLE);
		ib_ok.setVisibility(View.VISIBLE);
		mini_btn.setVisibility(View.GONE);
		tvTitle.setText(getString(R.string.stage_select));

		// This also sets selectOK, so the next ok tap starts a stage rather than showing a hint.
		refreshStageGrid();

		// wordNumIndex is not reset here; a grid tap or the stage-advance path sets it.
		testNum = 0;
		falseNum = 0;
		hintLevel = 0;
	}

	////--------------------------------------------------------------------------------------------
	// 다음 문제를 낸다.
	////--------------------------------------------------------------------------------------------
	private void nextQuestion() {
		//// 정답,오답 용 숫자 난수- 0 또는 1
		Random objRandom = new Random();
		// A value of 0 puts the correct text in the first view and 1 puts it in the second;
		// checkAnswer compares the tapped index with this value.
		trueNum = objRandom.nextInt(2);

		String options[] = new String[]{"", ""};
		// Incremented before display, so the first question of a stage shows as number 1 and sets
		// the progress bar to 1.
		testNum++;

		prgTime.setProgress(testNum);

		tv_testNum.setText("(문제 "+String.valueOf(testNum)+")");

		//// 정답 가져오기 ////
		wordNumIndex = (wordNumIndex + 1) % wordNum.length;
		int wordId = wordNum[wordNumIndex];

		tv_OptionView1.setBackgroundResource(col_normal);
		tv_OptionView2.setBackgroundResource(col_normal);

		String explain = WordDataUtils.readWordData(wordId, 4);
		tv_explain.setText("  " + explain + "  ");

		// options[0] holds the other choice from readRelayLine, and options[1] holds the correct
		// text: field 3 of the word with three bracketed tags removed.
		options[0] = WordDataUtils.readRelayLine(wordId, 1);

		options[1] = WordDataUtils.readWordData(wordId, 3).replace("(바른 표현)", "").replace("(북한어)", "").replace("(방언)", "").trim();

		switch(trueNum) {
		case 0:
			tv_OptionView1.setText(options[1]);
			tv_OptionView2.setText(options[0]);
			break;
		case 1:
			tv_OptionView1.setText(options[0]);
			tv_OptionView2.setText(options[1]);
			break;
		}

		tv_explain.startAnimation(slideAnimation);
		// Taps are accepted again only after the new question is on screen.
		answered=false;
	}

	View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(answered)
				return;

			switch (v.getId()) {
			case R.id.textView1:
				// The tapped view is highlighted as correct first, and checkAnswer repaints it as
				// wrong if the guess missed.
				tv_OptionView1.setBackgroundResource(col_true);
				checkAnswer(0);
				break;
			case R.id.textView2:
				tv_OptionView2.setBackgroundResource(col_true);
				checkAnswer(1);
				break;
			}

			// Set after checkAnswer has started the timer, so further taps are ignored until
			// nextQuestion runs.
			answered=true;
		}

	};

	////--------------------------------------------------------------------------------------------
	// 선택한 답이 맞는지 채크하고 단어를 관리한다.
	////--------------------------------------------------------------------------------------------
	private void checkAnswer(int selectedIndex)
	{
		// Clears the previous image before the new true or false image is set.
		iv_answerCheck.setImageBitmap(null);

		if (selectedIndex == trueNum) {

			if(soundOn == 1)
			{
				int soundID = soundPool.load(this, R.raw.ding, 1);
				soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 2.0f);
			}
			iv_answerCheck.setImageResource(R.drawable.word_true);
		} else {
			falseNum++;

			if(soundOn == 1)
			{
				int soundID = soundPool.load(this, R.raw.bomb, 1);
				soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 2.0f);
			}

			// On a wrong choice the tapped option is marked wrong and the other option, which
			// holds the correct text, is highlighted.
			if(selectedIndex == 0) {
				tv_OptionView1.setBackgroundResource(col_wrong);
				tv_OptionView2.setBackgroundResource(col_true);
			} else {
				tv_OptionView2.setBackgroundResource(col_wrong);
				tv_OptionView1.setBackgroundResource(col_true);
			}

			iv_answerCheck.setImageResource(R.drawable.word_false);
		}

		showAnswerFeedback();

		// An extra gong plays after the last question of the stage, when the sound setting is on.
		if(testNum >= questionsPerStage && soundOn == 1)
		{
			int soundID = soundPool.load(this, R.raw.metalgong, 1);
			soundPool.play(soundID, 0.5f, 0.5f, 0, 0, 2.0f);
		}

		// Starting the timer is what drives the flow forward, because onFinish decides the next
		// step.
		countDownTimer.start();
	}

	////--------------------------------------------------------------------------------------------
	// 정답/오답 이미지를 잠깐 보여준다.
	////--------------------------------------------------------------------------------------------
	private void showAnswerFeedback()
	{
		// The check image is visible only while this animation runs and is hidden again when it
		// ends.
		Animation aniAppear = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.appear);

		aniAppear.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				iv_answerCheck.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				iv_answerCheck.setVisibility(View.VISIBLE);				
			}
		});

		iv_answerCheck.startAnimation(aniAppear);
	}

	private void refreshStageGrid() {
		// Arms the ok button so that it starts the chosen stage.
		selectOK = true;

		// 아직 선택되지 않은 stage로 table을 초기화한다.
		for (int i = 0; i < MAX_STAGE; i++)
			stageTable[i] = 2;

		// 현재 stage까지의 stage들을 통과된 stage로 표시한다.
		for (int i = 0; i < highestStage; i++)
			stageTable[i] = 1;

		// 최종적으로 현재 선택된 stage를 현재 선택 stage로 표시한다.
		stageTable[highestStage] = 0;
		// Setting the adapter again rebuilds the visible cells from the new table.
		stageGridView.setAdapter(stageGridAdapter);
		stageGridAdapter.notifyDataSetChanged();
		// Scrolls the grid so that the frontier stage is in view.
		stageGridView.setSelection(highestStage);
	}

	@Override
	public void onBackPressed() {
		// Closes the screen with the same slide transition as the back-key path.
		finish();

		// 풀팝업으로 나타나지 않고, 위아래 바둑판 형태로
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

		super.onBackPressed();

	}
}

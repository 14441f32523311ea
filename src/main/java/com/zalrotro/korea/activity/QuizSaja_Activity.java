/*
 * Runs a staged two-choice word quiz: a grid of stages picks where to start, and each stage asks
 * five questions drawn in order from a word-id list that WordDataUtils loads. Choosing a grid cell
 * sets currentStage and numberIndex, the OK button starts the stage with nextQuestion, and a tap
 * on either choice goes to showAnswerResult, which starts a one-second CountDownTimer. The timer's
 * onFinish either asks the next question or closes the stage. A stage with no wrong answer unlocks
 * the next stage and saves it through GamePrefs; a stage with a mistake offers retry or finish.
 * Replaying can cost a relay coin, which is kept in AppPrefs and SecurityFileManager.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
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

public class QuizSaja_Activity extends Activity
{
	/**
	 * Number of grid cells and stages, 0 to 499; the timer stops advancing once currentStage
	 * reaches maxStage - 1.
	 */
	private static int maxStage = 500;
	/**
	 * Stages below this number never cost a coin, whether started from OK or restarted.
	 */
	private static int freeHintStage = 10;

	private TextView choiceA;
	private TextView choiceB;
	private TextView titleText;
	private int wrongBackground;
	private int defaultBackground;
	private int correctBackground;
	/**
	 * selectedPos is the last tapped grid cell, and prevSelected is the cell whose highlight the
	 * next tap must undo.
	 */
	private int selectedPos;
	private int prevSelected;
	SoundPool soundPool;
	private CountDownTimer countDownTimer;
	private Animation slideAnimation;
	private GridView stageGrid;
	private StageAdapter stageAdapter;
	private RelativeLayout gameFrame;
	private RelativeLayout stageSelectFrame;
	private LinearLayout retryButtons;
	private ImageButton finishButton;
	private ImageButton restartButton;
	private ImageButton okButton;
	private Button levelButton;
	private Button coinButton;
	private ImageView answerImage;
	private ImageView startNumImage;
	private ProgressBar timeBar;
	private ImageView missionImage;

	private TextView questionNumText;
	private TextView explainText;
	private int highestStage = 0;
	/**
	 * Cell state per stage: 0 for highestStage, 1 for cleared stages below it, 2 for stages above
	 * it, 3 for a selected cleared stage; StageAdapter maps each code to stateDrawables.
	 */
	private int[] stageStates = new int[maxStage + 1];
	private int[] stateDrawables =
	{ R.drawable.null_target, R.drawable.null_1, R.drawable.null_key, R.drawable.null_click };
	private int[] starDrawables =
	{ R.drawable.star3, R.drawable.star3, R.drawable.star3, R.drawable.star2, R.drawable.star1, R.drawable.star0 };
	/**
	 * Replaced in initViews by the list WordDataUtils returns, so every index into it is taken
	 * modulo the loaded length.
	 */
	private int[] numbers = new int[5000];
	private int coins = 0;
	/**
	 * 1 when GamePrefs says sound is on, read once in initViews; it gates the ding and bomb
	 * effects but not the end-of-stage gong.
	 */
	private int soundEnabled = 0;
	private int wrongCount = 0;
	private int answerIndex = 0;
	private int questionCount = 0;
	private int questionsPerStage = 5;
	/**
	 * Position in numbers of the current answer word; it is set to the slot just before a stage's
	 * first word, and nextQuestion advances it by one.
	 */
	private int numberIndex = 0;
	private int currentStage = 0;
	/**
	 * 0 shows field 3 of the answer word in explainText and 1 shows field 1; nextQuestion resets
	 * it to 0.
	 */
	private int hintState = 0;
	/**
	 * Blocks further taps on the choices from the first tap until nextQuestion clears it.
	 */
	private boolean answered = false;
	/**
	 * True after resetStageGrid, so the next OK press starts a question instead of toggling the
	 * hint.
	 */
	private boolean waitingForNext = false;

	// 1. 객체 생성을 하여 노출되는 View의 콜백을 받을 수 있는 View.OnClickListener 객체 onClick 콜백 생성
	View.OnClickListener answerClickListener = new View.OnClickListener()
	{
		// The tapped choice turns green before the answer is checked; showAnswerResult repaints
		// both choices if the tap was wrong.
		public void onClick(View v)
		{
			// 2. 이미 선택된 것이면 클릭 무시
			if (answered)
			{
				return;
			}
			// 3. 클릭된 View가 무엇이었는지 구분
			switch (v.getId())
			{
				case R.id.textView1:
					choiceA.setBackgroundResource(correctBackground);
					showAnswerResult(0);
					break;
				case R.id.textView2:
					choiceB.setBackgroundResource(correctBackground);
					showAnswerResult(1);
					break;
			}
			// Set even if the answer was wrong, so a question takes only one tap.
			answered = true;
		}
	};

	/**
	 * selected is 0 for choiceA and 1 for choiceB, and is compared with answerIndex from
	 * nextQuestion. A wrong tap counts in wrongCount, which decides pass or retry when the stage
	 * ends.
	 */
	private void showAnswerResult(int selected)
	{
		answerImage.setImageBitmap(null);
		if (selected == answerIndex)
		{
			if (soundEnabled == 1)
			{
				// Each press loads the sample again; the onLoadComplete listener from onCreate
				// also plays each sample once it has loaded.
				int soundId = soundPool.load(QuizSaja_Activity.this, R.raw.ding, 1);
				soundPool.play(soundId, 0.5F, 0.5F, 0, 0, 2.0F);
			}
			answerImage.setImageResource(R.drawable.word_true);
		}
		else
		{
			wrongCount++;
			if (soundEnabled == 1)
			{
				int soundId = soundPool.load(QuizSaja_Activity.this, R.raw.bomb, 1);
				soundPool.play(soundId, 0.5F, 0.5F, 0, 0, 2.0F);
			}
			if (selected == 0)
			{
				choiceA.setBackgroundResource(wrongBackground);
				choiceB.setBackgroundResource(correctBackground);
			}
			else
			{
				choiceB.setBackgroundResource(wrongBackground);
				choiceA.setBackgroundResource(correctBackground);
			}
			answerImage.setImageResource(R.drawable.word_false);
		}
		animateAnswerCheck();
		// questionCount was already increased by nextQuestion, so this is true on the fifth answer
		// of a stage.
		if (questionCount >= questionsPerStage)
		{
			int soundId = soundPool.load(QuizSaja_Activity.this, R.raw.metalgong, 1);
			soundPool.play(soundId, 0.5F, 0.5F, 0, 0, 2.0F);
		}
		// After one second onFinish either shows the next question or ends the stage, which leaves
		// the result on screen for that time.
		countDownTimer.start();
	}

	/**
	 * Shows text in view and colours the first occurrence of target in color; a null target is
	 * treated as an empty string.
	 */
	private void highlightText(TextView view, String text, String target, int color)
	{
		if (target == null)
		{
			target = "";
		}
		view.setText(text, TextView.BufferType.SPANNABLE);
		Spannable span = (Spannable) view.getText();
		// For text "word\nline" and target "line", start is 5, so characters 5 to 8 are coloured,
		// unless "line" also occurs inside the word.
		int start = text.indexOf(target);
		if (start > -1)
		{
			// Text typed at either edge would not take the colour. Only the first occurrence of
			// target is coloured, and an empty target colours nothing.
			span.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Ends a stage: it swaps frame visibility back, puts the OK button in place of the retry
	 * buttons, rebuilds the grid and clears the per-stage counters. Because resetStageGrid sets
	 * waitingForNext, the next OK press starts a fresh stage.
	 */
	private void showStageSelect()
	{
		stageSelectFrame.setVisibility(View.INVISIBLE);
		gameFrame.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		retryButtons.setVisibility(View.GONE);
		titleText.setText(getString(R.string.stage_select));
		resetStageGrid();
		questionCount = 0;
		wrongCount = 0;
		hintState = 0;
	}

	/**
	 * Builds one question. The answer word is the next entry in numbers, and the other choice is
	 * an entry 5 to 17 slots further on. Both choices show the word, a newline and its relay line,
	 * and their order is random.
	 */
	private void nextQuestion()
	{
		Random rnd = new Random();
		// answerIndex is 0 or 1 and names the choice holding the word from answerWordId. A value of 0
		// puts it in choiceA, matching showAnswerResult(0) for a tap on textView1.
		answerIndex = rnd.nextInt(2);
		String[] questions = { "", "" };
		String[] answers = { "", "" };
		// nextInt(13) gives 0 to 12, so the wrong word lies 5 to 17 slots past the answer word and
		// never equals the answer slot.
		int secondOffset = rnd.nextInt(13) + 5;
		hintState = 0;
		questionCount++;
		// timeBar's maximum is questionsPerStage, so it fills one step per question.
		timeBar.setProgress(questionCount);

		questionNumText.setText("(문제 " + String.valueOf(questionCount) + ")");
		// For stage 3, numberIndex starts at 14, so the five questions use numbers[15] to
		// numbers[19]; stage 0 starts at -1 and reaches 0.
		numberIndex = (numberIndex + 1) % numbers.length;
		int answerWordId = numbers[numberIndex];
		int wrongSlot = (numberIndex + secondOffset) % numbers.length;
		int wrongWordId = numbers[wrongSlot];
		choiceA.setBackgroundResource(defaultBackground);
		choiceB.setBackgroundResource(defaultBackground);
		// Field 3 is the same hint the OK button shows when hintState returns to 0.
		String hint = WordDataUtils.readWordData(answerWordId, 3);
		explainText.setText("  " + hint + "  ");
		String wordA = WordDataUtils.readWordData(answerWordId, 2);
		answers[1] = WordDataUtils.readRelayLine(answerWordId, 1);
		questions[1] = wordA + "\n" + answers[1];
		String wordB = WordDataUtils.readWordData(wrongWordId, 2);
		answers[0] = WordDataUtils.readRelayLine(wrongWordId, 1);
		questions[0] = wordB + "\n" + answers[0];
		// Index 1 of questions and answers always holds the correct word, and answerIndex decides
		// which choice view gets it.
		switch (answerIndex)
		{
			case 0:
				choiceA.setText(questions[1]);
				choiceB.setText(questions[0]);
				try
				{
					highlightText(choiceA, questions[1], answers[1], 2013265919);
					highlightText(choiceB, questions[0], answers[0], 2013265919);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 1:
				choiceA.setText(questions[0]);
				choiceB.setText(questions[1]);
				try
				{
					highlightText(choiceA, questions[0], answers[0], 2013265919);
					highlightText(choiceB, questions[1], answers[1], 2013265919);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
		}
		explainText.startAnimation(slideAnimation);
		answered = false;
		int level = WordDataUtils.readGrade(answerWordId);
		// Grades above 4 use starDrawables[5]; grades 0 to 2 all show star3 because the first
		// three entries are equal.
		int starIndex = level > 4 ? 5 : level;
		startNumImage.setImageResource(starDrawables[starIndex]);
	}

	/**
	 * Looks up the views, reads the sound setting, the unlocked stage and coins from prefs, loads
	 * the word-id list and opens highestStage as the current stage. onCreate calls it before it
	 * builds the adapter and the listeners that use these fields.
	 */
	private void initViews()
	{
		slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left);
		timeBar = (ProgressBar) findViewById(R.id.g_pb_keyboard_limited_time);
		timeBar.setMax(questionsPerStage);
		timeBar.setProgress(0);
		if (GamePrefs.isUseSound())
		{
			soundEnabled = 1;
		}
		else
		{
			soundEnabled = 0;
		}
		gameFrame = (RelativeLayout) findViewById(R.id.frame2);
		stageSelectFrame = (RelativeLayout) findViewById(R.id.frame1);
		stageGrid = (GridView) findViewById(R.id.gridview1);
		highestStage = GamePrefs.getSajaWordStageNum();
		retryButtons = (LinearLayout) findViewById(R.id.mini_button);
		okButton = (ImageButton) findViewById(R.id.g_ib_ok);
		finishButton = (ImageButton) findViewById(R.id.ib_finish);
		restartButton = (ImageButton) findViewById(R.id.ib_restart);
		levelButton = (Button) findViewById(R.id.currentlevel);
		levelButton.setText(String.valueOf(highestStage));
		coinButton = (Button) findViewById(R.id.currentcoin);
		coins = AppPrefs.getRelayPoint();
		coinButton.setText(String.valueOf(coins));
		titleText = (TextView) findViewById(R.id.quiz_title);
		titleText.setText(getString(R.string.stage_select));
		questionNumText = (TextView) findViewById(R.id.testNum);
		explainText = (TextView) findViewById(R.id.textExplain);
		choiceA = (TextView) findViewById(R.id.textView1);
		choiceB = (TextView) findViewById(R.id.textView2);
		choiceA.setOnClickListener(answerClickListener);
		choiceB.setOnClickListener(answerClickListener);
		answerImage = (ImageView) findViewById(R.id.answercheck);
		startNumImage = (ImageView) findViewById(R.id.startNum);
		missionImage = (ImageView) findViewById(R.id.display_mission);
		updateGradeBadge();
		// The argument 2 picks which index list WordDataUtils returns; nextQuestion and the hint
		// toggle read word ids from it.
		numbers = WordDataUtils.readSpecialIndexList(2);
		wrongBackground = R.drawable.n_img_common_orange;
		correctBackground = R.drawable.n_img_common_green;
		defaultBackground = R.drawable.n_img_common_phone02;
		wrongCount = 0;
		// For highestStage 4 this gives 19, so the first question of stage 4 uses numbers[20].
		numberIndex = highestStage * questionsPerStage - 1;
		prevSelected = selectedPos = highestStage;
		currentStage = highestStage;
	}

	/**
	 * Picks drawable "grade" + highestStage / 25 by name at run time; highestStage 130 gives
	 * "grade5", and any value above 20 becomes "grade21".
	 */
	private void updateGradeBadge()
	{
		int gradeNum = highestStage / 25;
		Resources resources = getResources();
		String imageName = "grade" + gradeNum;
		if (gradeNum > 20)
		{
			imageName = "grade21";
		}
		int resId = resources.getIdentifier(imageName, "drawable", getPackageName());
		missionImage.setBackgroundResource(resId);
	}

	/**
	 * Fades the true or false image in with R.anim.appear and hides it again when the animation
	 * ends.
	 */
	private void animateAnswerCheck()
	{
		Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.appear);
		anim.setAnimationListener(new Animation.AnimationListener()
		{

			public void onAnimationEnd(Animation animation)
			{
				answerImage.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationStart(Animation animation)
			{
				answerImage.setVisibility(View.VISIBLE);
			}
		});
		answerImage.startAnimation(anim);
	}

	/**
	 * Rebuilds every stage cell state from highestStage, then scrolls the grid to that stage.
	 * Setting waitingForNext here makes the next OK press start a stage.
	 */
	private void resetStageGrid()
	{
		waitingForNext = true;
		for (int i = 0; i < maxStage; i++)
		{
			stageStates[i] = 2;
		}
		for (int i = 0; i < highestStage; i++)
		{
			stageStates[i] = 1;
		}
		// stageStates has maxStage + 1 slots, so this is within bounds for highestStage up to 500.
		stageStates[highestStage] = 0;
		// Setting the adapter again and notifying makes the grid redraw each cell from the new
		// stageStates.
		stageGrid.setAdapter(stageAdapter);
		stageAdapter.notifyDataSetChanged();
		stageGrid.setSelection(highestStage);
	}

	public void finish()
	{
		super.finish();
	}

	/**
	 * Closes with the same slide transition used when opening, then lets the base class handle
	 * back.
	 */
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		super.onBackPressed();
	}

	/**
	 * Sets up a dimmed, titleless window, builds the views, the stage grid and the sound pool, and
	 * attaches every listener the quiz uses. The CountDownTimer created here drives the flow
	 * between questions and stages.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		// FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// FLAG_DIM_BEHIND works together with dimAmount 0.5.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5F;
		// Window attributes are applied before super.onCreate and setContentView.
		getWindow().setAttributes(params);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quizsaja_activity);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		// This allows up to 5 simultaneous streams.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		// Plays the ding as the screen opens, using the same settings as the answer sounds.
		int soundId = soundPool.load(QuizSaja_Activity.this, R.raw.ding, 1);
		soundPool.play(soundId, 0.5F, 0.5F, 0, 0, 2.0F);
		initViews();
		stageGrid.setNumColumns(5);
		stageAdapter = new StageAdapter(getApplicationContext());
		stageGrid.setAdapter(stageAdapter);
		resetStageGrid();
		// slideAnimation, which nextQuestion starts on explainText, gets callbacks that do
		// nothing.
		QuizSaja_Activity.EmptyAnimationListener listener = new QuizSaja_Activity.EmptyAnimationListener();
		slideAnimation.setAnimationListener(listener);
		// Called when any load on this pool completes, so each sample loaded after this point is
		// played again at this listener's settings.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{

			public void onLoadComplete(SoundPool pool, int sampleId, int status)
			{
				pool.play(sampleId, 100.0F, 100.0F, 1, 0, 1.0F);
			}
		});
		stageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			// Only cells up to highestStage can be chosen; a higher cell shows a toast and changes
			// nothing.
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				selectedPos = pos;
				if (pos <= highestStage)
				{
					// Puts numberIndex one slot before the stage's first word, because
					// nextQuestion increments it before reading.
					numberIndex = questionsPerStage * pos - 1;
					// The cell chosen before goes back to state 0 if it is highestStage and to 1
					// otherwise, so at most one cell shows state 3.
					stageStates[prevSelected] = (prevSelected == highestStage) ? 0 : 1;
					if (pos != highestStage)
					{
						stageStates[selectedPos] = 3;
					}
					else
					{
						stageStates[selectedPos] = 0;
					}
					prevSelected = pos;
					currentStage = pos;
					stageAdapter.notifyDataSetChanged();
				}
				else
				{
					WordDataUtils.makeToast(getString(R.string.stage_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Runs one second after each answer; onTick does nothing and only onFinish matters.
		countDownTimer = new CountDownTimer(1000L, 500L)
		{
			public void onTick(long millisUntilFinished)
			{

			}

			public void onFinish()
			{
				// True only after the stage's last question has been answered; otherwise the code
				// falls through to nextQuestion.
				if (questionCount >= questionsPerStage)
				{
					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sentence_ani);
					// Any mistake stops the stage: nextQuestion is not called, and the retry or
					// finish buttons replace the OK button.
					if (wrongCount != 0)
					{
						String message = "  " + (currentStage < highestStage ? getString(R.string.oldstage_retry)
								: getString(R.string.stage_retry)) + "  ";
						explainText.startAnimation(anim);
						levelButton.setText(String.valueOf(currentStage));
						levelButton.startAnimation(anim);
						explainText.setText(message);
						okButton.setVisibility(View.GONE);
						retryButtons.setVisibility(View.VISIBLE);
						return;
					}
					else
					{
						// At stage 499 there is no further stage, so the grid is shown again
						// instead.
						if (currentStage >= maxStage - 1)
						{
							WordDataUtils.makeToast(getString(R.string.stage_last), Toast.LENGTH_SHORT).show();
							showStageSelect();
							return;
						}
						else
						{
							currentStage++;
							// Passing highestStage unlocks a stage: the new value is saved, the
							// badge updated and the saved score raised by one, and then play
							// returns to the grid.
							if (currentStage > highestStage)
							{
								highestStage = currentStage;
								updateGradeBadge();
								GamePrefs.setSajaWordStageNum(highestStage);
								WordDataUtils.makeToast(getString(R.string.stage_up), Toast.LENGTH_SHORT).show();
								int saveScore = GamePrefs.getSaveScore();
								GamePrefs.setSaveScore(saveScore + 1);
								showStageSelect();
								return;
							}
							else
							{
								// A perfect replay of an older stage goes straight on to the next
								// stage; for stage 3 cleared with highestStage 7, stage 4 begins
								// at numbers[20].
								levelButton.setText(String.valueOf(currentStage));
								levelButton.startAnimation(anim);
								questionCount = 0;
								wrongCount = 0;
								hintState = 0;
								numberIndex = currentStage * questionsPerStage - 1;
							}
						}
					}
				}
				nextQuestion();
			}
		};
		okButton.setOnClickListener(new View.OnClickListener()
		{
			// While waitingForNext is true, this starts the selected stage. Otherwise it switches
			// the hint for the current question between field 3 and field 1 of its word data.
			public void onClick(View view)
			{
				stageSelectFrame.setVisibility(View.VISIBLE);
				gameFrame.setVisibility(View.INVISIBLE);
				timeBar.setProgress(0);
				levelButton.setText(String.valueOf(currentStage));
				titleText.setText(getString(R.string.quiz_top_phrase1));
				if (waitingForNext)
				{
					// Starting the highest stage at stage 10 or later needs at least 10 coins, but
					// only one is taken.
					if ((currentStage >= freeHintStage) && (currentStage >= highestStage))
					{
						if (coins < 10)
						{
							WordDataUtils.makeToast(getString(R.string.backhint), Toast.LENGTH_SHORT).show();
							return;
						}
						if (currentStage >= highestStage)
						{
							coins -= 1;
							WordDataUtils.makeToast(getString(R.string.useonecoin), Toast.LENGTH_SHORT).show();
							AppPrefs.setRelayPoint(coins);
							SecurityFileManager.saveLevel(coins);
							coinButton.setText(String.valueOf(coins));
						}
					}
					nextQuestion();
					waitingForNext = false;
				}
				else
				{
					// Alternates 1, 0, 1; the first press after a new question shows field 1.
					hintState = (hintState + 1) % 2;
					String hint = "";
					switch (hintState)
					{
						case 0:
							// numberIndex still points at the current answer word, because only
							// nextQuestion moves it.
							hint = WordDataUtils.readWordData(numbers[numberIndex], 3);
							break;
						case 1:
							hint = WordDataUtils.readWordData(numbers[numberIndex], 1);
							break;
					}
					explainText.setText("  " + hint + "  ");
				}
			}
		});
		finishButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				QuizSaja_Activity.this.finish();
				QuizSaja_Activity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});
		restartButton.setOnClickListener(new View.OnClickListener()
		{
			// Replays currentStage from its first word after a failed stage, charging one coin
			// under the same stage conditions as OK.
			public void onClick(View view)
			{
				okButton.setVisibility(View.VISIBLE);
				retryButtons.setVisibility(View.GONE);
				questionCount = 0;
				wrongCount = 0;
				hintState = 0;
				numberIndex = currentStage * questionsPerStage - 1;
				// Coin check applies only to the highest stage; older stages replay for free
				// whatever the balance.
				if ((coins < 1) && (currentStage == highestStage))
				{
					WordDataUtils.makeToast(getString(R.string.usepointover), Toast.LENGTH_LONG).show();
					showStageSelect();
				}
				else
				{
					if ((currentStage >= highestStage) && (currentStage >= freeHintStage))
					{
						coins -= 1;
						WordDataUtils.makeToast(getString(R.string.useonecoin), Toast.LENGTH_SHORT).show();
						AppPrefs.setRelayPoint(coins);
						SecurityFileManager.saveLevel(coins);
						coinButton.setText(String.valueOf(coins));
					}
					levelButton.setText(String.valueOf(currentStage));
					coinButton.setText(String.valueOf(coins));
					timeBar.setProgress(0);
					nextQuestion();
				}
			}
		});
	}

	/**
	 * Hands the view tree to ViewCleaner and releases the sound pool before the base class tears
	 * down.
	 */
	protected void onDestroy()
	{
		ViewCleaner.clean(getWindow().getDecorView());
		soundPool.release();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back also finishes with the slide transition here, before the base class receives the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Animation listener whose callbacks do nothing.
	 */
	public class EmptyAnimationListener implements Animation.AnimationListener
	{
		public void onAnimationEnd(Animation animation)
		{
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		public void onAnimationStart(Animation animation)
		{
		}
	}

	/**
	 * Supplies maxStage numbered cells for the stage grid, each coloured from stageStates at the
	 * time it is drawn; item and id values are constant zeros.
	 */
	public class StageAdapter extends BaseAdapter
	{
		private Context context;

		public StageAdapter(Context c)
		{
			this.context = c;
		}

		public int getCount()
		{
			return QuizSaja_Activity.maxStage;
		}

		public Object getItem(int position)
		{
			return Integer.valueOf(0);
		}

		public long getItemId(int position)
		{
			return 0L;
		}

		/**
		 * Reuses convertView when the grid provides one; the background, text, gravity and colour
		 * are set on every call, so a reused cell shows the state of its new position.
		 */
		public View getView(int pos, View convertView, ViewGroup parent)
		{
			SquareTextView textView = null;
			if (convertView == null)
			{
				textView = new SquareTextView(context);
				// SquareTextView sets the cell's shape.
				textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				textView.setPadding(0, 0, 0, 0);
			}
			else
			{
				textView = (SquareTextView) convertView;
			}
			if (pos <= QuizSaja_Activity.maxStage)
			{
				switch (stageStates[pos])
				{
					case 0:
						textView.setBackgroundResource(stateDrawables[0]);
						break;
					case 1:
						textView.setBackgroundResource(stateDrawables[1]);
						break;
					case 2:
						textView.setBackgroundResource(stateDrawables[2]);
						break;
					case 3:
						textView.setBackgroundResource(stateDrawables[3]);
						break;
				}
				textView.setText(String.valueOf(pos));
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.BLACK);
			}
			return textView;
		}
	}
}

/*
 * Each test launches the app, sets stage and coin values in prefs, and opens a quiz through
 * openFromHome. That helper clicks the home-screen button, checks and keeps the started intent in
 * started, and opens the activity. Answers come from tables of the bundled data (MISSPELT for the
 * word quiz, IDIOMS for the idioms) or from typing syllables on the quiz keys, and AppRunner.idle
 * gives each answer time to move on. Results are read from views, drawable resource ids, the
 * screen's SoundPool and prefs. backHome hands the cancel result back, so home and started must be
 * set before it runs.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.activity.QuizChoseng_Activity;
import com.zalrotro.korea.activity.QuizSaja_Activity;
import com.zalrotro.korea.activity.QuizWord_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three quizzes of the home screen (낱말 퀴즈, 초성 퀴즈, 사자성어), played on the bundled data through the screens'
 * own code: the app is launched, the home-screen button opens the quiz, and Back returns to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	/** The misspelt forms in wrongkorean.idx (korearelay.dat); the other option is the right spelling. */
	private static final List<String> MISSPELT = Arrays.asList("설겆이", "찌게", "배게", "눈꼽", "육계장");
	/** Each idiom's meaning (explain.dat) and its option text (hanjaword.dat + "\n" + korearelay.dat). */
	private static final Map<String, String> IDIOMS = new HashMap<>();
	static {
		// Keys must equal the textExplain text exactly, since sajaAnswer looks the question up by
		// it; values must equal the trimmed option text, Hanja and Hangul on two lines.
		IDIOMS.put("돌 하나로 새 두 마리를 잡는다는 뜻으로, 한 가지 일로 두 가지 이익을 얻음.", "一石二鳥\n일석이조");
		IDIOMS.put("단단히 먹은 마음이 사흘을 가지 못함.", "作心三日\n작심삼일");
		IDIOMS.put("묻는 말에 전혀 엉뚱한 대답을 함.", "東問西答\n동문서답");
		IDIOMS.put("이리저리 왔다 갔다 하며 갈피를 잡지 못함.", "右往左往\n우왕좌왕");
		IDIOMS.put("마음과 마음으로 서로 뜻이 통함.", "以心傳心\n이심전심");
		IDIOMS.put("미리 준비가 되어 있으면 걱정할 것이 없음.", "有備無患\n유비무환");
		IDIOMS.put("나날이 다달이 자라거나 발전함.", "日就月將\n일취월장");
		IDIOMS.put("하늘이 높고 말이 살찐다는 뜻으로, 가을이 좋은 계절임을 이르는 말.", "天高馬肥\n천고마비");
		IDIOMS.put("여러 방면에 능통한 사람.", "八方美人\n팔방미인");
		IDIOMS.put("재앙이 바뀌어 오히려 복이 됨.", "轉禍爲福\n전화위복");
	}
	/**
	 * All 14 keys of the quiz keyboard; type and key search them by label, and a test checks that
	 * every one is clickable again after clear.
	 */
	private static final int[] KEYS = { R.id.g_ib_keyboard_key_0, R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2,
			R.id.g_ib_keyboard_key_3, R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6,
			R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10,
			R.id.g_ib_keyboard_key_11, R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13 };

	/**
	 * Set by each test before openFromHome, and backHome hands results to it.
	 */
	private Start_Activity home;
	/**
	 * The intent of the quiz opened last, for which backHome returns the result.
	 */
	private IntentForResult started;

	// ---- QuizWord (wrongkorean.idx) ----

	@Test
	public void wordQuizStagePlaysAndHomeShowsPoints() throws Exception {
		home = AppRunner.launch();
		// Stage 9 is set before opening; the mission badge still shows grade0 until the stage is
		// cleared.
		GamePrefs.setWordStageNum(9);
		QuizWord_Activity quiz = openFromHome(R.id.tb_settings_quiz_word, QuizWord_Activity.class);
		assertEquals(R.drawable.grade0, bgRes(quiz.findViewById(R.id.display_mission)));
		click(quiz, R.id.g_ib_ok);

		// Stage 9 starts at list slot 45 % 5 = 0: word 22, 설겆이 / 설거지.
		assertEquals("먹고 난 뒤의 그릇을 씻어 정리하는 일.", text(quiz, R.id.textExplain));
		assertTrue(options(quiz).containsAll(Arrays.asList("설거지", "설겆이")));
		// Each OK cycles the explanation through Korean, then English, then Chinese, then Korean
		// again.
		click(quiz, R.id.g_ib_ok);
		assertEquals("dish washing", text(quiz, R.id.textExplain));
		click(quiz, R.id.g_ib_ok);
		assertEquals("洗碗", text(quiz, R.id.textExplain));
		click(quiz, R.id.g_ib_ok);
		assertEquals("먹고 난 뒤의 그릇을 씻어 정리하는 일.", text(quiz, R.id.textExplain));

		for (int q = 1; q <= 5; q++) {
			assertEquals("(문제 " + q + ")", text(quiz, R.id.testNum));
			// An option is right when it is not in MISSPELT, so textView1 is tapped unless it
			// holds the misspelt form.
			click(quiz, MISSPELT.contains(text(quiz, R.id.textView1)) ? R.id.textView2 : R.id.textView1);
			assertEquals(R.drawable.word_true, imgRes(quiz, R.id.answercheck));
			// Idling lets the answer mark run its course and the next question appear before the
			// loop reads it.
			AppRunner.idle(1100);
		}
		assertTrue(sounds(quiz).wasResourcePlayed(R.raw.ding));
		assertTrue(sounds(quiz).wasResourcePlayed(R.raw.metalgong));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.frame2).getVisibility());
		// Clearing the newest stage moves the stage to 10, raises the badge to grade1 and saves a
		// score of 1.
		assertEquals(10, GamePrefs.getWordStageNum());
		assertEquals(R.drawable.grade1, bgRes(quiz.findViewById(R.id.display_mission)));
		assertEquals(1, GamePrefs.getSaveScore());

		backHome(quiz);
		// The home screen's new-word point falls from the fresh 50 to 49 after the cleared stage.
		assertEquals("49", text(home, R.id.newword_point));
	}

	@Test
	public void wordQuizWrongChoiceFailsStageAndOldStageRollsOn() throws Exception {
		home = AppRunner.launch();
		// Stage 10 with 9 coins is below the 10 the newest stage asks for, while older stages cost
		// nothing.
		GamePrefs.setWordStageNum(10);
		AppPrefs.setRelayPoint(9);
		QuizWord_Activity quiz = openFromHome(R.id.tb_settings_quiz_word, QuizWord_Activity.class);

		// An older stage is free; a wrong choice says so and marks the right option.
		pickStage(quiz, 9);
		click(quiz, R.id.g_ib_ok);
		// The wrong option is whichever one holds the misspelt form.
		boolean firstWrong = MISSPELT.contains(text(quiz, R.id.textView1));
		click(quiz, firstWrong ? R.id.textView1 : R.id.textView2);
		assertEquals(R.drawable.word_false, imgRes(quiz, R.id.answercheck));
		assertEquals(R.drawable.n_img_common_orange, bgRes(quiz.findViewById(firstWrong ? R.id.textView1 : R.id.textView2)));
		assertEquals(R.drawable.n_img_common_green, bgRes(quiz.findViewById(firstWrong ? R.id.textView2 : R.id.textView1)));
		assertTrue(sounds(quiz).wasResourcePlayed(R.raw.bomb));
		AppRunner.idle(1100);
		// Four right answers after one wrong one still fail the stage, and an older stage offers
		// oldstage_retry.
		answerWordQuiz(quiz, 4);
		assertEquals(quiz.getString(R.string.oldstage_retry), text(quiz, R.id.textExplain));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.mini_button).getVisibility());

		// The retry replays stage 9 from its first word; clearing an older stage moves on without saving.
		click(quiz, R.id.ib_restart);
		assertEquals("(문제 1)", text(quiz, R.id.testNum));
		assertEquals("먹고 난 뒤의 그릇을 씻어 정리하는 일.", text(quiz, R.id.textExplain));
		answerWordQuiz(quiz, 5);
		// After five right answers the screen is already on stage 10, question 1.
		assertEquals("10", text(quiz, R.id.currentlevel));
		assertEquals("(문제 1)", text(quiz, R.id.testNum));
		assertEquals(10, GamePrefs.getWordStageNum());
		assertEquals(0, GamePrefs.getSaveScore());

		// From stage 10 on, the newest stage needs 10 coins to start.
		backHome(quiz);
		quiz = openFromHome(R.id.tb_settings_quiz_word, QuizWord_Activity.class);
		// With 9 coins, OK shows the backhint toast, no question appears and no coin is taken.
		click(quiz, R.id.g_ib_ok);
		assertEquals(quiz.getString(R.string.backhint), toast());
		assertEquals("", text(quiz, R.id.testNum));
		assertEquals(9, AppPrefs.getRelayPoint());
	}

	@Test
	public void wordQuizNewestStageCostsACoinForStartAndRetry() throws Exception {
		home = AppRunner.launch();
		// Stage 10 with exactly 10 coins: starting the newest stage takes one coin, leaving 9, and
		// each retry takes another.
		GamePrefs.setWordStageNum(10);
		AppPrefs.setRelayPoint(10);
		QuizWord_Activity quiz = openFromHome(R.id.tb_settings_quiz_word, QuizWord_Activity.class);

		click(quiz, R.id.g_ib_ok);
		assertEquals(9, AppPrefs.getRelayPoint());
		assertEquals("9", text(quiz, R.id.currentcoin));
		// This tap picks the misspelt option, so the stage fails even with the four right answers
		// that follow.
		click(quiz, MISSPELT.contains(text(quiz, R.id.textView1)) ? R.id.textView1 : R.id.textView2);
		AppRunner.idle(1100);
		answerWordQuiz(quiz, 4);
		// On the newest stage the failure message is stage_retry, not the oldstage_retry of an
		// older stage.
		assertEquals(quiz.getString(R.string.stage_retry), text(quiz, R.id.textExplain));

		click(quiz, R.id.ib_restart);
		assertEquals("8", text(quiz, R.id.currentcoin));
		assertEquals(8, AppPrefs.getRelayPoint());
		backHome(quiz);
		// The home coin field now shows the number 8, where the fresh home screen showed the
		// buycoins label.
		assertEquals("8", text(home, R.id.hint_point));
	}

	// ---- QuizChoseng (chosengquiz.idx) ----

	@Test
	public void chosengQuizStagePlaysAndHomeShowsPoints() throws Exception {
		home = AppRunner.launch();
		GamePrefs.setChosenWordStageNum(24);
		QuizChoseng_Activity quiz = openFromHome(R.id.tb_settings_relay_first, QuizChoseng_Activity.class);
		assertEquals(R.drawable.grade0, bgRes(quiz.findViewById(R.id.display_mission)));
		click(quiz, R.id.g_ib_ok);

		// Stage 24 starts at list slot 120 % 10 = 0: 기차, a picture word.
		assertEquals("ㄱ", text(quiz, R.id.keyboard0));
		assertEquals("ㅊ", text(quiz, R.id.keyboard1));
		assertEquals(View.GONE, quiz.findViewById(R.id.keyboard2).getVisibility());
		ImageView picture = quiz.findViewById(R.id.g_tv_word_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(picture.getDrawable());
		// type taps one free key per syllable, and each key it uses becomes unclickable.
		type(quiz, "기차");
		assertEquals("기차", text(quiz, R.id.g_tv_keyboard_input));
		click(quiz, R.id.g_ib_ok);
		// After a right answer, OK replaces the input with the word's explanation.
		assertEquals("선로 위를 달리며 사람이나 짐을 실어 나르는 차량.", text(quiz, R.id.g_tv_keyboard_input));
		assertEquals(R.drawable.word_true, imgRes(quiz, R.id.answercheck));
		// Idling lets the result show and the next question load.
		AppRunner.idle(1500);

		// 자동차, 도장, 구급차, then 도시, whose hint is its explaincho text.
		for (String answer : new String[] { "자동차", "도장", "구급차", "도시" }) {
			if (answer.equals("도시")) {
				assertEquals("시골의 반대말, 건물이 많은 곳.", ((TextView) quiz.findViewById(R.id.g_tv_keyboard_input)).getHint().toString().trim());
			}
			type(quiz, answer);
			click(quiz, R.id.g_ib_ok);
			AppRunner.idle(1500);
		}
		assertTrue(sounds(quiz).wasResourcePlayed(R.raw.ding));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.frame2).getVisibility());
		// Clearing stage 24 advances it to 25, raises the badge to grade1 and saves a score of 1.
		assertEquals(25, GamePrefs.getChosenWordStageNum());
		assertEquals(R.drawable.grade1, bgRes(quiz.findViewById(R.id.display_mission)));
		assertEquals(1, GamePrefs.getSaveScore());

		backHome(quiz);
		assertEquals("49", text(home, R.id.newword_point));
	}

	@Test
	public void chosengQuizKeysHintAndWrongAnswer() throws Exception {
		home = AppRunner.launch();
		// One coin is enough for exactly one hint.
		AppPrefs.setRelayPoint(1);
		QuizChoseng_Activity quiz = openFromHome(R.id.tb_settings_relay_first, QuizChoseng_Activity.class);
		click(quiz, R.id.g_ib_ok);

		// One syllable is not an answer: OK does nothing.
		type(quiz, "기");
		click(quiz, R.id.g_ib_ok);
		assertEquals("기", text(quiz, R.id.g_tv_keyboard_input));
		// answercheck stays hidden, so no answer was checked.
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.answercheck).getVisibility());

		// Delete takes back the last syllable and frees its key; clear empties the input and shows the picture again.
		type(quiz, "차");
		// The 차 key is looked up while it is used, that is unclickable, so that Delete freeing it
		// can be checked.
		View chaKey = key(quiz, "차", false);
		click(quiz, R.id.g_ib_keyboard_key_back);
		assertEquals("기", text(quiz, R.id.g_tv_keyboard_input));
		assertTrue(chaKey.isClickable());
		click(quiz, R.id.g_ib_keyboard_key_clear);
		assertEquals("", text(quiz, R.id.g_tv_keyboard_input));
		for (int id : KEYS) {
			assertTrue(quiz.findViewById(id).isClickable());
		}
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.g_tv_word_image).getVisibility());

		// A hint shows the first syllable for a coin; with no coin left it is refused.
		click(quiz, R.id.g_ib_keyboard_key_hint);
		// A hint fills the first slot with 기, the first syllable, and takes the coin, leaving 0.
		assertEquals("기", text(quiz, R.id.keyboard0));
		assertEquals(0, AppPrefs.getRelayPoint());
		click(quiz, R.id.g_ib_keyboard_key_hint);
		assertEquals(quiz.getString(R.string.useupcoin), toast());

		// A wrong answer is marked wrong and fails the stage; the retry starts the stage again.
		type(quiz, "차기");
		click(quiz, R.id.g_ib_ok);
		assertEquals(R.drawable.word_false, imgRes(quiz, R.id.answercheck));
		assertTrue(sounds(quiz).wasResourcePlayed(R.raw.bomb));
		AppRunner.idle(1500);
		for (String answer : new String[] { "자동차", "도장", "구급차", "도시" }) {
			type(quiz, answer);
			click(quiz, R.id.g_ib_ok);
			AppRunner.idle(1500);
		}
		// The failed stage shows stage_retry1 in the input, the stage stays 0 and no score is
		// saved.
		assertEquals(quiz.getString(R.string.stage_retry1), text(quiz, R.id.g_tv_keyboard_input));
		assertEquals(0, GamePrefs.getChosenWordStageNum());
		assertEquals(0, GamePrefs.getSaveScore());
		click(quiz, R.id.ib_restart);
		// The retry shows question 1 again with the same ㄱ and ㅊ initials.
		assertEquals("(문제 1)", text(quiz, R.id.testNum));
		assertEquals("ㄱ", text(quiz, R.id.keyboard0));
		assertEquals("ㅊ", text(quiz, R.id.keyboard1));
	}

	@Test
	public void chosengQuizChecksAnAnswerOnceWhileItsResultShows() throws Exception {
		home = AppRunner.launch();
		QuizChoseng_Activity quiz = openFromHome(R.id.tb_settings_relay_first, QuizChoseng_Activity.class);
		click(quiz, R.id.g_ib_ok);
		type(quiz, "기차");
		click(quiz, R.id.g_ib_ok);
		// a key and OK again while the result shows: the answer is not checked a second time
		for (int id : KEYS) {
			if (quiz.findViewById(id).isClickable()) {
				click(quiz, id);
				break;
			}
		}
		click(quiz, R.id.g_ib_ok);
		assertEquals(R.drawable.word_true, imgRes(quiz, R.id.answercheck));
		AppRunner.idle(1500);
		for (String answer : new String[] { "자동차", "도장", "구급차", "도시" }) {
			type(quiz, answer);
			click(quiz, R.id.g_ib_ok);
			AppRunner.idle(1500);
		}
		// Each question is checked only once, so the stage is cleared exactly once and goes from 0
		// to 1.
		assertEquals(1, GamePrefs.getChosenWordStageNum());
	}

	// ---- QuizSaja (sajaquiz.idx) ----

	@Test
	public void sajaQuizStagePlaysAndHomeShowsPoints() throws Exception {
		home = AppRunner.launch();
		QuizSaja_Activity quiz = openFromHome(R.id.tb_settings_relay_quiz, QuizSaja_Activity.class);
		click(quiz, R.id.g_ib_ok);

		// Stage 0 starts with word 35, 일석이조 (grade 1: three stars); the other option is another idiom.
		String meaning = "돌 하나로 새 두 마리를 잡는다는 뜻으로, 한 가지 일로 두 가지 이익을 얻음.";
		assertEquals(meaning, text(quiz, R.id.textExplain));
		List<String> options = options(quiz);
		assertTrue(options.contains("一石二鳥\n일석이조"));
		assertNotEquals(options.get(0), options.get(1));
		assertEquals(R.drawable.star3, imgRes(quiz, R.id.startNum));
		// OK toggles between the meaning and its English text, two states where the word quiz has
		// three.
		click(quiz, R.id.g_ib_ok);
		assertEquals("two birds with one stone", text(quiz, R.id.textExplain));
		click(quiz, R.id.g_ib_ok);
		assertEquals(meaning, text(quiz, R.id.textExplain));

		for (int q = 1; q <= 5; q++) {
			assertEquals("(문제 " + q + ")", text(quiz, R.id.testNum));
			click(quiz, sajaAnswer(quiz, true));
			assertEquals(R.drawable.word_true, imgRes(quiz, R.id.answercheck));
			AppRunner.idle(1100);
		}
		assertTrue(sounds(quiz).wasResourcePlayed(R.raw.metalgong));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.frame2).getVisibility());
		// Clearing stage 0 moves it to 1 and saves a score of 1.
		assertEquals(1, GamePrefs.getSajaWordStageNum());
		assertEquals(1, GamePrefs.getSaveScore());

		backHome(quiz);
		assertEquals("49", text(home, R.id.newword_point));
	}

	@Test
	public void sajaQuizCoinsStarsRetryAndGrade() throws Exception {
		home = AppRunner.launch();
		// Stage 24 with 10 coins: the start takes one coin, leaving 9.
		GamePrefs.setSajaWordStageNum(24);
		AppPrefs.setRelayPoint(10);
		QuizSaja_Activity quiz = openFromHome(R.id.tb_settings_relay_quiz, QuizSaja_Activity.class);
		assertEquals(R.drawable.grade0, bgRes(quiz.findViewById(R.id.display_mission)));
		click(quiz, R.id.g_ib_ok);
		assertEquals(9, AppPrefs.getRelayPoint());

		// Stage 24 asks list slots 12..16: 유비무환 (grade 2), 일취월장 (3), 천고마비 (2), 팔방미인 (1), 전화위복 (3).
		int[] stars = { R.drawable.star3, R.drawable.star2, R.drawable.star3, R.drawable.star3, R.drawable.star2 };
		// Only the first question is answered wrong; q != 0 picks the right option for the other
		// four.
		for (int q = 0; q < 5; q++) {
			assertEquals(stars[q], imgRes(quiz, R.id.startNum));
			int choice = sajaAnswer(quiz, q != 0);
			click(quiz, choice);
			if (q == 0) {
				assertEquals(R.drawable.word_false, imgRes(quiz, R.id.answercheck));
				int other = choice == R.id.textView1 ? R.id.textView2 : R.id.textView1;
				assertEquals(R.drawable.n_img_common_orange, bgRes(quiz.findViewById(choice)));
				assertEquals(R.drawable.n_img_common_green, bgRes(quiz.findViewById(other)));
			}
			AppRunner.idle(1100);
		}
		// One wrong answer out of five fails the stage, so it stays at 24.
		assertEquals(quiz.getString(R.string.stage_retry), text(quiz, R.id.textExplain));
		assertEquals(24, GamePrefs.getSajaWordStageNum());

		click(quiz, R.id.ib_restart);
		// The retry costs another coin, leaving 8, and five right answers then move stage 24 on to
		// 25.
		assertEquals(8, AppPrefs.getRelayPoint());
		for (int q = 0; q < 5; q++) {
			click(quiz, sajaAnswer(quiz, true));
			AppRunner.idle(1100);
		}
		assertEquals(25, GamePrefs.getSajaWordStageNum());
		assertEquals(R.drawable.grade1, bgRes(quiz.findViewById(R.id.display_mission)));
	}

	// ---- helpers ----

	private <T extends Activity> T openFromHome(int buttonId, Class<T> type) {
		// Clicks the home button, keeps the started intent in started for backHome, checks its
		// target class and opens that activity from it.
		click(home, buttonId);
		started = AppRunner.nextStarted(home, 5000);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return AppRunner.open(type, started.intent);
	}

	/** Back closes the quiz; the home screen gets its result as the system would hand it on. */
	private void backHome(Activity quiz) {
		// onBackPressed must finish the quiz; the cancel result is then delivered to home by hand,
		// because Robolectric does not pass it on by itself.
		quiz.onBackPressed();
		assertTrue(quiz.isFinishing());
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
	}

	/** Taps a cell of the stage grid. */
	private static void pickStage(Activity quiz, int stage) {
		// The adapter position is the stage number; the cell view is built with no recycled view
		// and passed to performItemClick, whose true return shows that a listener handled it.
		GridView grid = quiz.findViewById(R.id.gridview1);
		assertTrue(grid.performItemClick(grid.getAdapter().getView(stage, null, grid), stage, 0));
	}

	private static void click(Activity activity, int id) {
		// performClick returns true only when a click listener ran, so tapping a view that has
		// none fails the test.
		assertTrue(activity.findViewById(id).performClick());
	}

	private static String text(Activity activity, int id) {
		// The text is trimmed, so padded texts compare equal and an empty field reads as "".
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}

	private static List<String> options(Activity quiz) {
		return Arrays.asList(text(quiz, R.id.textView1), text(quiz, R.id.textView2));
	}

	private static void answerWordQuiz(Activity quiz, int count) {
		for (int q = 0; q < count; q++) {
			// Taps textView2 when textView1 is misspelt and textView1 otherwise, then idles so the
			// next question shows.
			click(quiz, MISSPELT.contains(text(quiz, R.id.textView1)) ? R.id.textView2 : R.id.textView1);
			AppRunner.idle(1100);
		}
	}

	/** The option holding the idiom of the shown meaning (right), or the other one. */
	private static int sajaAnswer(Activity quiz, boolean right) {
		// Throws for a meaning not in IDIOMS. With right true, the idiom in textView1 gives
		// textView1 and otherwise textView2; with right false the choice is swapped.
		String meaning = text(quiz, R.id.textExplain);
		String idiom = IDIOMS.get(meaning);
		if (idiom == null) {
			throw new AssertionError("unexpected question " + meaning);
		}
		boolean first = text(quiz, R.id.textView1).equals(idiom);
		return first == right ? R.id.textView1 : R.id.textView2;
	}

	private static View key(Activity quiz, String syllable, boolean clickable) {
		for (int id : KEYS) {
			View key = quiz.findViewById(id);
			// Matching on clickability lets callers find a free key to type with or a used key to
			// check, and the test fails when no key matches.
			if (((TextView) key).getText().toString().equals(syllable) && key.isClickable() == clickable) {
				return key;
			}
		}
		throw new AssertionError("no key " + syllable);
	}

	private static void type(Activity quiz, String word) {
		// The word is typed one char at a time, and each char must be the label of a free key, so
		// a syllable the keyboard does not offer fails in key().
		for (int i = 0; i < word.length(); i++) {
			key(quiz, word.substring(i, i + 1), true).performClick();
		}
	}

	private static int bgRes(View view) {
		// The drawable resource id Robolectric recorded when it loaded the background; comparing
		// ids shows which drawable a view has.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static int imgRes(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String toast() {
		// The app shows custom toasts, so the text is read from the zalrotro_toast view inside the
		// latest toast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}

	private static org.robolectric.shadows.ShadowSoundPool sounds(Activity quiz) throws Exception {
		// getDeclaredField finds only fields declared on the quiz's own class, so soundPool must
		// be declared there; setAccessible allows reading it even when it is not public.
		java.lang.reflect.Field field = quiz.getClass().getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(quiz));
	}
}

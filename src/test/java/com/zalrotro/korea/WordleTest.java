/*
 * Robolectric tests for the five-syllable Wordle and its step-by-step help. openWordle sets the
 * player's points through AppPrefs and then opens the game. type clicks the on-screen keys whose
 * labels match each syllable, and row reads five entries of the private cellStates per board row.
 * opened also checks the request code that the game stores in GamePrefs when it opens a dialog, so
 * each dialog can be told apart. Several tests rewrite or rely on the game's word file and on
 * timers driven by the looper.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrotro.korea.activity.Activity_Wordle;
import com.zalrotro.korea.activity.ExitWord_Activity;
import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.WordleDemo_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.prefs.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The Korean Wordle (Activity_Wordle) and its help (WordleDemo_Activity), both from another
 * version: no menu opens them, so they are launched directly after the app's first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class WordleTest {
	/** The answers of the first two stages played (wordDir/wordle.dat, lines 1 and 2). */
	static final String STAGE1 = "장수하늘소";
	static final String STAGE2 = "바다코끼리";

	static final int CORRECT = 2;
	static final int WRONG = 3;
	static final int PRESENT = 4;

	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	/** A player holding the given points opens the Wordle. */
	static Activity_Wordle openWordle(int points) {
		AppRunner.launch();
		AppPrefs.setRelayPoint(points);
		return AppRunner.open(Activity_Wordle.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Wordle.class));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The 27 keyboard keys. The first test checks that each of them shows a different syllable.
	 */
	static final int[] KEYS = { R.id.g_ib_keyboard_key_0, R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2,
			R.id.g_ib_keyboard_key_3, R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6,
			R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10,
			R.id.g_ib_keyboard_key_11, R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13, R.id.g_ib_keyboard_key_14,
			R.id.g_ib_keyboard_key_15, R.id.g_ib_keyboard_key_16, R.id.g_ib_keyboard_key_17, R.id.g_ib_keyboard_key_18,
			R.id.g_ib_keyboard_key_19, R.id.g_ib_keyboard_key_20, R.id.g_ib_keyboard_key_21, R.id.g_ib_keyboard_key_22,
			R.id.g_ib_keyboard_key_23, R.id.g_ib_keyboard_key_24, R.id.g_ib_keyboard_key_25,
			R.id.g_ib_keyboard_key_26 };

	/**
	 * Returns the first key whose label equals the syllable, and fails the test if no key shows
	 * it.
	 */
	static Button key(Activity activity, String syllable) {
		for (int id : KEYS) {
			Button key = activity.findViewById(id);
			if (key.getText().toString().equals(syllable)) {
				return key;
			}
		}
		throw new AssertionError("no key " + syllable);
	}

	static List<String> keyboard(Activity activity) {
		List<String> letters = new ArrayList<>();
		for (int id : KEYS) {
			letters.add(((Button) activity.findViewById(id)).getText().toString());
		}
		return letters;
	}

	static void type(Activity activity, String letters) {
		for (int i = 0; i < letters.length(); i++) {
			// Each Hangul syllable is one Java char, so single-char substrings give one syllable
			// per key press.
			key(activity, letters.substring(i, i + 1)).performClick();
		}
		// The looper runs only after the whole word is typed, so a complete row is judged before
		// the test reads it.
		AppRunner.idle(50);
	}

	/** The first {@code count} keyboard syllables that are not in the answer. */
	static String notInAnswer(Activity activity, String answer, int count) {
		StringBuilder letters = new StringBuilder();
		for (String letter : keyboard(activity)) {
			// Keeps only single-char labels not found in the answer, in keyboard order. It returns
			// fewer than count syllables if the keyboard does not have enough of them.
			if (letter.length() == 1 && !answer.contains(letter) && letters.length() < count) {
				letters.append(letter);
			}
		}
		return letters.toString();
	}

	/** The states of one board row: 1 active, 2 correct, 3 wrong, 4 present. */
	static int[] row(Activity_Wordle game, int row) throws Exception {
		int[] states = field(game, "cellStates");
		int[] out = new int[5];
		// Row r covers cellStates[r*5] to cellStates[r*5+4]; for example, row 1 is entries 5 to 9.
		System.arraycopy(states, row * 5, out, 0, 5);
		return out;
	}

	static String rowText(Activity_Wordle game, int row) {
		GridView grid = game.findViewById(R.id.g_gv_baduk);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			// Reads the grid's laid-out children, so all 30 cells must already be on screen, as
			// the first test checks. Empty cells read as "".
			text.append(((TextView) grid.getChildAt(row * 5 + i).findViewById(R.id.charbutton)).getText());
		}
		return text.toString();
	}

	static <T extends Activity> T opened(Activity from, Class<T> type, int requestCode) {
		IntentForResult request = AppRunner.nextStarted(from, 5000);
		assertNotNull(type.getSimpleName() + " was not opened", request);
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		// The game stores a request code in GamePrefs for each dialog it opens, and it must be the
		// expected one.
		assertEquals(requestCode, GamePrefs.getRequestCode());
		lastRequest = request;
		return AppRunner.open(type, request.intent);
	}

	static IntentForResult lastRequest;

	static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(lastRequest.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppRunner.idle(50);
	}

	static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText()
				.toString();
	}

	static void back(Activity activity) {
		// Back is sent straight to onKeyDown with a key-down event.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aGuessIsColouredAndTheSolvedWordMovesToTheNextStage() throws Exception {
		Activity_Wordle game = openWordle(10);
		assertEquals("Stage 1", text(game, R.id.g_tv_stage));
		assertEquals(30, ((GridView) game.findViewById(R.id.g_gv_baduk)).getChildCount());
		List<String> keys = keyboard(game);
		for (char c : STAGE1.toCharArray()) {
			assertTrue("the keyboard holds the answer's syllables", keys.contains(String.valueOf(c)));
		}
		assertEquals("every key holds a different syllable", 27, new java.util.HashSet<>(keys).size());

		// 수장하 are in the answer (하 in place), the last two are not
		String guess = "수장하" + notInAnswer(game, STAGE1, 2);
		type(game, guess);
		assertEquals(guess, rowText(game, 0));
		assertArrayEquals(new int[] { PRESENT, PRESENT, CORRECT, WRONG, WRONG }, row(game, 0));
		// A key whose syllable was found out of place is coloured 0xFF008B8B.
		assertEquals(0xFF008B8B, key(game, "수").getCurrentTextColor());
		assertEquals("the next row is active", 1, row(game, 1)[0]);

		type(game, STAGE1);
		assertArrayEquals(new int[] { CORRECT, CORRECT, CORRECT, CORRECT, CORRECT }, row(game, 1));
		// The stage label changes at once, while the board is cleared and the new keyboard is
		// dealt only after the 2.5 s pause.
		assertEquals("Stage 2", text(game, R.id.g_tv_stage));
		assertEquals("the solved stage is kept", 1, GamePrefs.getStage());
		AppRunner.idle(2500);
		assertEquals("", rowText(game, 0));
		keys = keyboard(game);
		for (char c : STAGE2.toCharArray()) {
			assertTrue(keys.contains(String.valueOf(c)));
		}
		type(game, STAGE2);
		assertArrayEquals(new int[] { CORRECT, CORRECT, CORRECT, CORRECT, CORRECT }, row(game, 0));
		assertEquals(2, GamePrefs.getStage());
	}

	@Test
	public void anEmptyOrShortRowIsNotJudgedAndDeleteTakesBackTheLastSyllable() throws Exception {
		Activity_Wordle game = openWordle(10);
		// Delete on an empty row leaves the input empty.
		game.findViewById(R.id.g_ib_keyboard_key_back).performClick();
		assertEquals("", field(game, "input"));

		type(game, "수장하늘");
		assertEquals("수장하늘", rowText(game, 0));
		for (int state : row(game, 0)) {
			assertFalse("four syllables are not judged", state == CORRECT || state == WRONG || state == PRESENT);
		}
		game.findViewById(R.id.g_ib_keyboard_key_back).performClick();
		assertEquals("수장하", field(game, "input"));
		assertEquals("수장하", rowText(game, 0));
		type(game, "늘소");
		// 늘소 completes 수장하늘소. Its first two syllables are out of place, so the row is PRESENT,
		// PRESENT, CORRECT, CORRECT, CORRECT.
		assertArrayEquals(new int[] { PRESENT, PRESENT, CORRECT, CORRECT, CORRECT }, row(game, 0));
		assertEquals("the judged row moves on", 1, (int) field(game, "row"));
	}

	@Test
	public void theHintCostsFivePointsOncePerRowAndMarksTheAnswersKeys() throws Exception {
		// 12 points allow two 5-point hints, 12 → 7 → 2, and leave too few for a third.
		Activity_Wordle game = openWordle(12);
		assertEquals("12", text(game, R.id.hint_point));
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		Exit_Activity hint = opened(game, Exit_Activity.class, 16);
		hint.findViewById(R.id.ib_ok).performClick();
		returnTo(game, hint);
		assertEquals("7", text(game, R.id.hint_point));
		assertEquals(7, AppPrefs.getRelayPoint());
		for (String letter : keyboard(game)) {
			boolean inAnswer = letter.length() == 1 && STAGE1.contains(letter);
			// After the hint only the answer's keys are coloured 0xFFFF4500.
			assertEquals(letter, inAnswer, key(game, letter).getCurrentTextColor() == 0xFFFF4500);
		}

		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		assertEquals(game.getString(R.string.usehint), lastToast());
		// A second hint on the same row shows the usehint toast and opens no dialog.
		assertNull("one hint per row", AppRunner.nextStarted(game, 200));

		// cancelled: nothing is charged
		type(game, "수장하" + notInAnswer(game, STAGE1, 2));
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		hint = opened(game, Exit_Activity.class, 16);
		// Cancelling this row's hint keeps its points, and the hint can still be taken on the same
		// row.
		hint.findViewById(R.id.ib_cancel).performClick();
		returnTo(game, hint);
		assertEquals(7, AppPrefs.getRelayPoint());

		// the second row's hint leaves 2 points, too few for a third
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		hint = opened(game, Exit_Activity.class, 16);
		hint.findViewById(R.id.ib_ok).performClick();
		returnTo(game, hint);
		assertEquals(2, AppPrefs.getRelayPoint());
		type(game, "수장하" + notInAnswer(game, STAGE1, 2));
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		// With 2 points the hint shows the puzzle_buypoint toast and opens no dialog.
		assertEquals(game.getString(R.string.puzzle_buypoint), lastToast());
		assertNull(AppRunner.nextStarted(game, 200));
	}

	@Test
	public void sixWrongRowsEndTheGameThroughExitWord() throws Exception {
		Activity_Wordle game = openWordle(10);
		String wrong = notInAnswer(game, STAGE1, 5);
		for (int row = 0; row < 6; row++) {
			// Request code 0 means no dialog has been opened yet.
			assertEquals("the game goes on", 0, GamePrefs.getRequestCode());
			type(game, wrong);
			assertArrayEquals(new int[] { WRONG, WRONG, WRONG, WRONG, WRONG }, row(game, row));
		}
		ExitWord_Activity over = opened(game, ExitWord_Activity.class, 15);
		// Leaving through the game-over dialog finishes the game with RESULT_OK.
		over.findViewById(R.id.ib_hint).performClick();
		returnTo(game, over);
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
	}

	@Test
	public void theThreeMinuteTimerEndsTheGameThroughExitWord() throws Exception {
		Activity_Wordle game = openWordle(10);
		// After 90 s the time bar should read about 90. The 89 to 91 window allows for the timer's
		// ticks not lining up exactly with the looper.
		AppRunner.idle(90_000);
		int seconds = ((ProgressBar) game.findViewById(R.id.g_pb_info_limited_time)).getProgress();
		assertTrue("the time bar counts the seconds: " + seconds, seconds >= 89 && seconds <= 91);
		assertEquals("the game goes on", 0, GamePrefs.getRequestCode());
		// Another 91 s brings the total to 181 s, past the three-minute limit, so the game-over
		// dialog opens.
		AppRunner.idle(91_000);
		ExitWord_Activity over = opened(game, ExitWord_Activity.class, 15);
		over.findViewById(R.id.ib_hint).performClick();
		returnTo(game, over);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backLeavesAtOnceBeforeAnyKeyAndAsksThroughTheExitDialogAfter() throws Exception {
		Activity_Wordle game = openWordle(10);
		// Before any key is pressed, Back finishes the game at once with RESULT_OK.
		back(game);
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());

		game = AppRunner.open(Activity_Wordle.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Wordle.class));
		type(game, "수");
		back(game);
		Exit_Activity exit = opened(game, Exit_Activity.class, 12);
		// After a key has been pressed, Back opens Exit_Activity with extras_dialog_type 2. Cancel
		// keeps the game open, and OK ends it.
		assertEquals("the Back confirm asks its question", 2, lastRequest.intent.getIntExtra("extras_dialog_type", 0));
		exit.findViewById(R.id.ib_cancel).performClick();
		returnTo(game, exit);
		assertFalse(game.isFinishing());
		back(game);
		exit = opened(game, Exit_Activity.class, 12);
		exit.findViewById(R.id.ib_ok).performClick();
		returnTo(game, exit);
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
	}

	@Test
	public void theHelpDemoRunsItsStepsAndDoneClosesIt() throws Exception {
		AppRunner.launch();
		WordleDemo_Activity demo = AppRunner.open(WordleDemo_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), WordleDemo_Activity.class));
		int[] messages = { R.string.helpwordlemsg, R.string.helpwordlemsg1, R.string.helpwordlemsg2,
				R.string.helpwordlemsg3, R.string.helpwordlemsg4, R.string.helpwordlemsg5 };
		ImageView image = demo.findViewById(R.id.help_img);
		// The first message and its animation are expected after 2.1 s.
		AppRunner.idle(2100);
		for (int step = 0; step < messages.length; step++) {
			assertEquals(demo.getString(messages[step]), text(demo, R.id.help_msg));
			assertTrue(image.getBackground() instanceof AnimationDrawable);
			assertTrue(((AnimationDrawable) image.getBackground()).isRunning());
			// Each step lasts 7 s. After the six steps the text returns to the first message.
			AppRunner.idle(7000);
		}
		assertEquals("the text returns to the first message", demo.getString(messages[0]), text(demo, R.id.help_msg));

		demo.findViewById(R.id.ib_finish).performClick();
		assertTrue(demo.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(demo).getResultCode());
		// Done saves help_seen as true in PrefsStore and finishes with RESULT_OK.
		assertTrue(PrefsStore.getInstance().getBoolean("help_seen", false));
	}

	@Test
	public void aRepeatedSyllableIsMarkedOncePerAnswerSlot() throws Exception {
		AppRunner.launch();
		String answer = "가위바위보";
		// Each line of the word file holds comma-separated answers, and the first answer of the
		// first line is played first here. The line is written twice.
		String line = answer + ",바다코끼리,오케스트라,피아니스트,증조할머니,캐스터네츠,미니스커트,아이스크림\n";
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Zalrotro/wordDir/wordle.dat").toPath(),
				(line + line).getBytes(StandardCharsets.UTF_8));
		Activity_Wordle game = AppRunner.open(Activity_Wordle.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Wordle.class));
		String other = notInAnswer(game, answer, 3);
		// 위 in place stays right though the answer holds a second 위
		type(game, "가위" + other);
		// 가 and the first 위 are each in their own slot, so they are CORRECT. The answer's second 위
		// does not turn the guess's in-place 위 into PRESENT.
		assertArrayEquals(new int[] { CORRECT, CORRECT, WRONG, WRONG, WRONG }, row(game, 0));
		// two 위 out of place take the answer's two 위, one each
		type(game, "위" + other + "위");
		// The guess has 위 in slots 0 and 4, and the answer has 위 in slots 1 and 3. Each guessed 위
		// takes one of the answer's 위, so both are PRESENT.
		assertArrayEquals(new int[] { PRESENT, WRONG, WRONG, WRONG, PRESENT }, row(game, 1));
	}

	@Test
	public void closingDuringThePauseAfterASolvedWordStartsNoRound() throws Exception {
		AppRunner.launch();
		ActivityController<Activity_Wordle> controller = Robolectric.buildActivity(Activity_Wordle.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Wordle.class)).setup();
		AppRunner.idle(50);
		type(controller.get(), STAGE1);
		controller.pause().stop().destroy();
		AppRunner.idle(2500);
		// The solved stage stays saved as 1, and the round that was due after 2.5 s does not
		// advance it.
		assertEquals(1, GamePrefs.getStage());
	}

	@Test
	public void restartDuringALaterStepOfTheHelpRunsOnlyTheNewSteps() throws Exception {
		AppRunner.launch();
		WordleDemo_Activity demo = AppRunner.open(WordleDemo_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), WordleDemo_Activity.class));
		// After 10 s the help shows its second message.
		AppRunner.idle(10_000);
		assertEquals(demo.getString(R.string.helpwordlemsg1), text(demo, R.id.help_msg));
		demo.findViewById(R.id.ib_restart).performClick();
		AppRunner.idle(8000);
		// After Restart, the steps scheduled before it no longer fire. Only the new run's timings
		// apply, so the first message is back at 8 s and the second follows 1.2 s later.
		assertEquals(demo.getString(R.string.helpwordlemsg), text(demo, R.id.help_msg));
		AppRunner.idle(1200);
		assertEquals(demo.getString(R.string.helpwordlemsg1), text(demo, R.id.help_msg));
	}

	static void assertArrayEquals(int[] expected, int[] actual) {
		// Compares the Arrays.toString forms, so a failing check shows both arrays in full.
		assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
	}
}

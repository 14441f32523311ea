/*
 * Plays the crossword screen through puzzle 0 after a full launch, reading its state from what it
 * shows (grid cells, clue, level, coin label, life image) and from private fields via reflection.
 * Screens the game starts for a result are taken with opened, which checks the request code the
 * game stored in GamePrefs, opens the screen and records the request; returnTo then hands the
 * finished screen's result back, so each returnTo must follow its opened. Time-based rules are
 * driven by idling the main looper.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Crossword_Activity;
import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The initial-consonant crossword (Crossword_Activity, from another version: no menu opens it,
 * so it is launched directly after the app's first launch).
 */
@RunWith(RobolectricTestRunner.class)
public class CrosswordTest {
	/** Puzzle 0 (wordDir/crossword.dat, line 1), in its words' order. */
	static final String[] PUZZLE0 = { "자동차", "차고", "고려청자", "자수", "수도", "도시" };

	/**
	 * Ids of the 27 syllable keys; key() scans them by label, so typing any syllable no key shows
	 * fails with an AssertionError.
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
	 * getDeclaredField looks only at the runtime class itself, not its superclasses; a wrong T
	 * fails at the caller's use of the value, not here.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	/** A player holding the given coins opens the crossword. */
	static Crossword_Activity openCrossword(int coins) {
		// The full launch comes first; coins are set after it so nothing the launch does can
		// change the value the test relies on.
		AppRunner.launch();
		AppPrefs.setRelayPoint(coins);
		return reopen();
	}

	static Crossword_Activity reopen() {
		return AppRunner.open(Crossword_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Crossword_Activity.class));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static TextView cell(Crossword_Activity game, int x, int y) {
		// The grid is nine cells wide and row-major: cell (2, 1) is child 1 * 9 + 2 = 11.
		return (TextView) ((GridView) game.findViewById(R.id.g_gv_baduk)).getChildAt(y * 9 + x);
	}

	/** The texts of a row of cells from (x, y) rightwards. */
	static String cells(Crossword_Activity game, int x, int y, int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Blank cells add nothing, so a count past a word's end does not show up as spaces.
			text.append(cell(game, x + i, y).getText());
		}
		return text.toString();
	}

	static Button key(Activity activity, String syllable) {
		for (int id : KEYS) {
			Button key = activity.findViewById(id);
			// Exact label match; the first key in KEYS order with that label wins.
			if (key.getText().toString().equals(syllable)) {
				return key;
			}
		}
		throw new AssertionError("no key " + syllable);
	}

	static void type(Activity activity, String letters) {
		for (int i = 0; i < letters.length(); i++) {
			// substring(i, i + 1) takes one UTF-16 unit; precomposed Hangul syllables are one unit
			// each, so each character is one key press.
			key(activity, letters.substring(i, i + 1)).performClick();
		}
		// One idle after the whole word lets queued work on the main looper, such as the word
		// check, run before assertions.
		AppRunner.idle(50);
	}

	/** The clues of puzzle 0's first two words (explaincho.dat). */
	static final String CLUE_CAR = "엔진의 힘으로 길을 달리는 차.";
	static final String CLUE_GARAGE = "자동차를 세워 두는 집.";

	static int lifeImage(Activity game) {
		// The resource the life image was last set from: life_01 with no mistakes, one step per
		// mistake, life_04 after three.
		return shadowOf(((ImageView) game.findViewById(R.id.iv_out_count)).getDrawable()).getCreatedFromResId();
	}

	static <T extends Activity> T opened(Activity from, Class<T> type, int requestCode) {
		// Waits up to five seconds; the message names the screen that was expected.
		IntentForResult request = AppRunner.nextStarted(from, 5000);
		assertNotNull(type.getSimpleName() + " was not opened", request);
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		// The game stores its request code in GamePrefs: 5 for game over, 14 for the hint prompt,
		// 12 for the Back confirmation.
		assertEquals(requestCode, GamePrefs.getRequestCode());
		// Kept so returnTo can hand the result back against the same intent.
		lastRequest = request;
		return AppRunner.open(type, request.intent);
	}

	static IntentForResult lastRequest;

	static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// Delivers the finished screen's result code and intent to the caller as the system would;
		// lastRequest must come from the matching opened call.
		shadowOf(caller).receiveResult(lastRequest.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppRunner.idle(50);
	}

	static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText()
				.toString();
	}

	static void back(Activity activity) {
		// Calls onKeyDown directly with only a down event, bypassing dispatch.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aPuzzleShowsInitialConsonantsAndClueAndSolvedWordsLockUntilTheNextPuzzle() throws Exception {
		Crossword_Activity game = openCrossword(3);
		assertEquals("1", text(game, R.id.iv_title_level_img));
		assertEquals("3", text(game, R.id.g_tb_coin));
		// Each word shows its initial consonants: 자동차 gives ㅈㄷㅊ across row 0, and 고려청자 gives ㄱㄹㅊㅈ
		// on row 1 from column 2.
		assertEquals("ㅈㄷㅊ", cells(game, 0, 0, 3));
		assertEquals("ㄱㄹㅊㅈ", cells(game, 2, 1, 4));
		assertEquals("a cell outside the words is blank", "", cell(game, 0, 1).getText().toString());
		assertEquals(CLUE_CAR, text(game, R.id.g_tv_explain));

		type(game, "자동차");
		assertEquals("자동차", cells(game, 0, 0, 3));
		assertEquals("the next word's clue", CLUE_GARAGE, text(game, R.id.g_tv_explain));
		// A solved word shows one of the two dog images.
		assertTrue(game.findViewById(R.id.dog_image).getVisibility() == View.VISIBLE
				|| game.findViewById(R.id.dog_image1).getVisibility() == View.VISIBLE);

		// the solved word is locked: picked again, it takes no syllables
		GridView grid = game.findViewById(R.id.g_gv_baduk);
		// Picking a cell of the solved word and pressing a key only shows the completeword toast;
		// the text stays.
		grid.performItemClick(cell(game, 1, 0), 1, 0);
		key(game, "고").performClick();
		assertEquals(game.getString(R.string.completeword), lastToast());
		assertEquals("자동차", cells(game, 0, 0, 3));
		// Cell (2, 0) holds 차, shared by 자동차 and 차고; picking it selects 차고 again, as its clue
		// shows.
		grid.performItemClick(cell(game, 2, 0), 2, 0);
		assertEquals(CLUE_GARAGE, text(game, R.id.g_tv_explain));

		// Types words 1 to 4 and holds back the last, to show the level does not change until the
		// puzzle is done.
		for (int i = 1; i < PUZZLE0.length - 1; i++) {
			type(game, PUZZLE0[i]);
		}
		assertEquals("the puzzle waits before the next", "1", text(game, R.id.iv_title_level_img));
		type(game, PUZZLE0[PUZZLE0.length - 1]);
		// The last word saves the next puzzle index at once, while the screen moves on only after
		// a pause; 3500 ms covers it.
		assertEquals(1, GamePrefs.getSavedPuzzleIndex());
		AppRunner.idle(3500);
		assertEquals("2", text(game, R.id.iv_title_level_img));
		assertEquals("puzzle 1 (십중팔구...)", "ㅅㅈㅍㄱ", cells(game, 0, 0, 4));
		// The new puzzle starts with mistakes back at zero.
		assertEquals(0, (int) field(game, "mistakes"));
	}

	@Test
	public void closingDuringThePauseAfterASolvedPuzzleStartsNoRound() throws Exception {
		AppRunner.launch();
		ActivityController<Crossword_Activity> controller = Robolectric.buildActivity(Crossword_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Crossword_Activity.class)).setup();
		AppRunner.idle(50);
		for (String word : PUZZLE0) {
			type(controller.get(), word);
		}
		assertEquals(1, GamePrefs.getSavedPuzzleIndex());
		// The screen is destroyed during the pause and the looper is then run past it; the test
		// passes if nothing the pause triggers throws.
		controller.pause().stop().destroy();
		AppRunner.idle(3500);
	}

	@Test
	public void aWrongWordCostsALifeAndTheThirdEndsTheGameThroughExit() throws Exception {
		Crossword_Activity game = openCrossword(3);
		assertEquals(R.drawable.n_img_common_life_01, lifeImage(game));
		// 차동자 has the right syllables in the wrong order: one mistake, life_02, and the typed
		// buffer is cleared.
		type(game, "차동자");
		assertEquals(1, (int) field(game, "mistakes"));
		assertEquals(R.drawable.n_img_common_life_02, lifeImage(game));
		assertEquals("", field(game, "typedText"));
		type(game, "자동차");
		assertEquals("a right word after a wrong one is taken", "자동차", cells(game, 0, 0, 3));

		// Two more wrong words bring mistakes to 1 + 2 = 3, showing life_04 and requesting the
		// game-over screen with code 5.
		type(game, "고차");
		type(game, "고차");
		assertEquals(R.drawable.n_img_common_life_04, lifeImage(game));
		// OK on the game-over dialog plays the puzzle again with all lives
		Exit_Activity over = opened(game, Exit_Activity.class, 5);
		// OK replays puzzle 0 from level 1 with all lives.
		over.findViewById(R.id.ib_ok).performClick();
		returnTo(game, over);
		assertEquals(0, (int) field(game, "mistakes"));
		assertEquals(R.drawable.n_img_common_life_01, lifeImage(game));
		assertEquals("1", text(game, R.id.iv_title_level_img));
		assertEquals("ㅈㄷㅊ", cells(game, 0, 0, 3));

		// Cancel closes the game
		for (int i = 0; i < 3; i++) {
			// Three wrong words from full lives end the game again.
			type(game, "차동자");
		}
		over = opened(game, Exit_Activity.class, 5);
		over.findViewById(R.id.ib_cancel).performClick();
		returnTo(game, over);
		assertTrue(game.isFinishing());
		// Cancel on game over finishes the crossword with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
	}

	@Test
	public void theHintCostsACoinOncePerWordAndMarksTheWordsKeys() throws Exception {
		Crossword_Activity game = openCrossword(2);
		// With two coins, the hint asks first through Exit_Activity with code 14.
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		Exit_Activity hint = opened(game, Exit_Activity.class, 14);
		hint.findViewById(R.id.ib_cancel).performClick();
		returnTo(game, hint);
		assertEquals("a cancelled hint costs nothing", 2, AppPrefs.getRelayPoint());

		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		hint = opened(game, Exit_Activity.class, 14);
		hint.findViewById(R.id.ib_ok).performClick();
		returnTo(game, hint);
		// OK costs one coin, seen both in the label and in prefs.
		assertEquals("1", text(game, R.id.g_tb_coin));
		assertEquals(1, AppPrefs.getRelayPoint());
		for (int id : KEYS) {
			Button key = game.findViewById(id);
			// The hint marks each key whose single-syllable label appears in 자동차 with opaque
			// orange-red 0xFFFF4500 and no other key; the length check keeps longer labels from
			// matching as substrings.
			boolean inWord = key.getText().length() == 1 && "자동차".contains(key.getText());
			assertEquals(key.getText().toString(), inWord, key.getCurrentTextColor() == 0xFFFF4500);
		}
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		// A second hint on the same word shows the usehint toast and starts nothing within 200 ms.
		assertEquals(game.getString(R.string.usehint), lastToast());
		assertNull("one hint per word", AppRunner.nextStarted(game, 200));

		type(game, "자동차");
		// After solving, the next word takes the last coin, leaving zero.
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		hint = opened(game, Exit_Activity.class, 14);
		hint.findViewById(R.id.ib_ok).performClick();
		returnTo(game, hint);
		assertEquals(0, AppPrefs.getRelayPoint());
		type(game, "차고");
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		// With no coins the hint is refused with the puzzle_buypoint toast and no prompt is
		// started.
		assertEquals(game.getString(R.string.puzzle_buypoint), lastToast());
		assertNull("no coins, no hint", AppRunner.nextStarted(game, 200));
	}

	@Test
	public void eachTimedOutThreeMinutesCostALifeAndTheThirdEndsTheGameThroughExit() throws Exception {
		Crossword_Activity game = openCrossword(3);
		// 181,000 ms is just over three minutes: one mistake, and request code 0 shows no
		// game-over screen was requested.
		AppRunner.idle(181_000);
		assertEquals(1, (int) field(game, "mistakes"));
		assertEquals(R.drawable.n_img_common_life_02, lifeImage(game));
		assertEquals("the game goes on", 0, GamePrefs.getRequestCode());
		// 362,000 ms covers two more three-minute periods, taking the third life and opening game
		// over with code 5.
		AppRunner.idle(362_000);
		assertEquals(R.drawable.n_img_common_life_04, lifeImage(game));
		opened(game, Exit_Activity.class, 5);
	}

	@Test
	public void backLeavesAtOnceBeforeAnyKeyAndAsksThroughTheExitDialogAfter() throws Exception {
		Crossword_Activity game = openCrossword(3);
		// Back before any key press finishes at once with RESULT_OK.
		back(game);
		assertTrue(game.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());

		game = reopen();
		type(game, "자");
		back(game);
		// After one key press, Back asks through Exit_Activity with code 12 and dialog type 2.
		Exit_Activity exit = opened(game, Exit_Activity.class, 12);
		assertEquals("the Back confirm asks its question", 2, lastRequest.intent.getIntExtra("extras_dialog_type", 0));
		exit.findViewById(R.id.ib_cancel).performClick();
		returnTo(game, exit);
		// Cancel keeps the game open.
		assertFalse(game.isFinishing());
		back(game);
		exit = opened(game, Exit_Activity.class, 12);
		exit.findViewById(R.id.ib_ok).performClick();
		returnTo(game, exit);
		assertTrue(game.isFinishing());
		// OK finishes the game and leaves 1111 as the request code in GamePrefs.
		assertEquals(1111, GamePrefs.getRequestCode());
	}
}

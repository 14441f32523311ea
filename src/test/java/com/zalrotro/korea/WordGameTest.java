/*
 * Robolectric tests that play the word-column game and its hint, coin and exit popups from the
 * outside, using clicks and key events. Private game fields are read by reflection so that helpers
 * can know the answers and which cells are locked. The helpers build on each other: board renders
 * every grid cell through the adapter, tap and swap click cells and run the looper, and solveRound
 * combines these to plan swaps until a round is done. Each popup is handled by calling opened,
 * acting on the popup, and then calling returnTo. opened stores the request in the static
 * lastRequest, so returnTo must follow the opened call that belongs to the same popup.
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
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.BuyCoin_Activity;
import com.zalrotro.korea.activity.ExitWord_Activity;
import com.zalrotro.korea.activity.FreeCoin_Activity;
import com.zalrotro.korea.activity.RankingWord_Activity;
import com.zalrotro.korea.activity.WordGame_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The word-column game (WordGame_Activity, from another version: no menu opens it, so it is
 * launched directly after the app's first launch) and its popups ExitWord, FreeCoin and BuyCoin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class WordGameTest {
	/** The words of korData/total4.idx; the first four have pictures. */
	static final List<String> WORDS = Arrays.asList("기차", "자동차", "도장", "구급차", "고기", "도구", "도시", "수고",
			"시기", "시장", "장기", "차고");

	/**
	 * Reads a private field by name, using reflection on the object's own class. getDeclaredField
	 * does not search superclasses, so the field must be declared on the runtime class itself. The
	 * cast is unchecked, so asking for the wrong type only fails with a ClassCastException where
	 * the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}

	static WordGame_Activity openGame() {
		// The launch comes first so that the app's start-up has already run before the game screen
		// is opened.
		AppRunner.launch();
		return reopen();
	}

	/** Starts the game once more, as a player would after leaving it. */
	static WordGame_Activity reopen() {
		// A fresh explicit intent is built on every call, so a reopened game receives no extras
		// and must restore any saved play by itself.
		return AppRunner.open(WordGame_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), WordGame_Activity.class));
	}

	/** A player holding the given coins starts the game. */
	static WordGame_Activity openGame(int coins) {
		AppRunner.launch();
		// The coins are set after the launch and before the game opens, so the game shows them
		// from the start; theHintOpensExitWord... checks that "7" is displayed.
		AppPrefs.setRelayPoint(coins);
		return reopen();
	}

	static boolean hasPicture(ImageView view) {
		// Only a BitmapDrawable with a non-null bitmap counts as a picture. A missing drawable, or
		// a drawable of any other type, counts as no picture.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The 16 syllables the board shows, row by row. */
	static String[] board(WordGame_Activity game) {
		GridView grid = game.findViewById(R.id.g_gv_puzzle);
		// Assumes a 4 by 4 grid in which every cell has a charbutton TextView. Empty cells hold "
		// ", as the blank filtering in the first test shows.
		String[] cells = new String[16];
		for (int i = 0; i < 16; i++) {
			// Each cell is rendered through the adapter with a null convertView, so all 16 cells
			// are read even when the grid has laid out only some of them.
			View cell = grid.getAdapter().getView(i, null, grid);
			cells[i] = ((TextView) cell.findViewById(R.id.charbutton)).getText().toString();
		}
		return cells;
	}

	static void tap(WordGame_Activity game, int position) {
		GridView grid = game.findViewById(R.id.g_gv_puzzle);
		// Subtracting the first visible position turns the adapter position into a child index. A
		// fresh adapter view is used when that cell is not laid out.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		if (cell == null) {
			cell = grid.getAdapter().getView(position, null, grid);
		}
		// The position is also passed as the row id, which matches what the adapter's item ids are
		// taken to be.
		grid.performItemClick(cell, position, position);
	}

	static void swap(WordGame_Activity game, int first, int second) {
		// The first tap selects a cell and the second tap swaps it with the first. Tapping the
		// same cell twice is allowed, and solveRound uses this to trigger the row check.
		tap(game, first);
		tap(game, second);
		// Running the looper briefly lets the game's posted checks and animations finish before
		// the board is read again.
		AppRunner.idle(20);
	}

	/**
	 * Swaps cells the way a player who knows the four pictures would, until every word of the
	 * round is solved: each unsolved word is spelt along a free board row, padded with blanks.
	 */
	static void solveRound(WordGame_Activity game) throws Exception {
		// Allows at most 60 swaps. Each pass reads the fields again, because every swap can solve
		// and lock a word.
		for (int swaps = 0; swaps < 60; swaps++) {
			String[] answers = field(game, "wordAnswers");
			int[] solved = field(game, "wordSolvedFlags");
			int[] states = field(game, "cellStates");
			String[] cells = board(game);
			List<String> left = new ArrayList<>();
			for (int i = 0; i < 4; i++) {
				if (solved[i] == 0) {
					left.add(answers[i]);
				}
			}
			if (left.isEmpty()) {
				return;
			}
			String[] target = new String[16];
			Arrays.fill(target, " ");
			int next = 0;
			// Each row with no locked cell (state 2) takes the next unsolved word, left-aligned
			// and padded with blanks. This only works when the number of free rows equals the
			// number of words still left. Example: with row 1 locked and three words left, rows 0,
			// 2 and 3 are given words 0, 1 and 2.
			for (int row = 0; row < 4; row++) {
				boolean locked = false;
				for (int col = 0; col < 4; col++) {
					locked |= states[row * 4 + col] == 2;
				}
				if (!locked) {
					String word = left.get(next++);
					for (int col = 0; col < word.length(); col++) {
						target[row * 4 + col] = word.substring(col, col + 1);
					}
				}
			}
			// p is the first free cell that holds a different syllable from its target.
			int p = -1;
			for (int i = 0; i < 16 && p < 0; i++) {
				if (states[i] != 2 && !cells[i].equals(target[i])) {
					p = i;
				}
			}
			if (p < 0) {
				// the free rows spell their words as dealt, and only a swap checks a row: tapping a
				// free row's cell twice is free and checks its row
				p = 0;
				while (target[p].equals(" ")) {
					p++;
				}
				swap(game, p, p);
				continue;
			}
			// q is a free cell that holds the syllable p needs and is itself still wrong. The
			// first such cell is kept unless a later one wants p's current syllable, in which case
			// one swap fixes both cells. Example: if p holds "도" and needs "기", a cell holding "기"
			// whose target is "도" is chosen.
			int q = -1;
			for (int i = 0; i < 16; i++) {
				if (i != p && states[i] != 2 && cells[i].equals(target[p]) && !cells[i].equals(target[i])
						&& (q < 0 || target[i].equals(cells[p]))) {
					q = i;
				}
			}
			swap(game, p, q);
		}
		// After 60 swaps the round is treated as stuck, so the test fails instead of looping
		// forever.
		throw new AssertionError("the round was not solved");
	}

	/** Opens the screen the given one started last, and returns it with its request. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		// Waits for the given screen to have started a new screen for result, then checks that the
		// started class is the expected one.
		IntentForResult request = AppRunner.nextStarted(from, 5000);
		assertNotNull(type.getSimpleName() + " was not opened", request);
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		T screen = AppRunner.open(type, request.intent);
		// The request is kept so that returnTo can hand the popup's result back against the same
		// intent.
		lastRequest = request;
		return screen;
	}

	/**
	 * Shared by every test in this class and by WordRankingTest through opened. Each call to
	 * opened overwrites it, so only the most recent popup can be returned to.
	 */
	static IntentForResult lastRequest;

	/** Hands the finished screen's result back to the screen that opened it. */
	static void returnTo(Activity caller, Activity finished) {
		// The popup must already have finished itself, which shows that its button ended it before
		// the result is passed back.
		assertTrue(finished.isFinishing());
		// The finished screen's own result code and data are delivered to the caller's
		// onActivityResult, and then the looper runs whatever that handler posts.
		shadowOf(caller).receiveResult(lastRequest.intent, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppRunner.idle(50);
	}

	@Test
	public void swapsSpellWordsThatLockAndScoreAndASolvedBoardOpensTheNextLevel() throws Exception {
		WordGame_Activity game = openGame();
		String[] answers = ((String[]) field(game, "wordAnswers")).clone();
		ImageView[] pictures = field(game, "cellImages");
		assertEquals("1", text(game, R.id.current_level));
		assertEquals("10", text(game, R.id.totalnumber));
		List<String> expected = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			assertTrue(answers[i], WORDS.contains(answers[i]));
			for (char c : answers[i].toCharArray()) {
				expected.add(String.valueOf(c));
			}
			// the four picture words show their picture; the others none
			assertEquals(answers[i], WORDS.indexOf(answers[i]) < 4, hasPicture(pictures[i]));
		}
		List<String> shown = new ArrayList<>(Arrays.asList(board(game)));
		// Blank cells are removed and both lists are sorted, so only the syllables on the board
		// are compared and their order is ignored.
		shown.removeIf(" "::equals);
		expected.sort(null);
		shown.sort(null);
		assertEquals("the board holds the four words' syllables", expected, shown);

		// Swapping two different syllables that spell nothing takes one chance, so 10 becomes 9.
		wrongSwap(game);
		assertEquals("a swap of two different syllables costs a chance", "9", text(game, R.id.totalnumber));
		solveRound(game);
		int[] states = field(game, "cellStates");
		int locked = 0;
		for (int i = 0; i < 16; i++) {
			locked += states[i] == 2 ? 1 : 0;
		}
		// expected holds every syllable of the four answers, so each solved syllable has exactly
		// one locked cell.
		assertEquals("the solved words' cells are locked", expected.size(), locked);

		// the words' own points are in after 1 s; the round bonus (at least 3 s of counting) then adds
		// 80 for each move the round ended with and 50 for the first level
		int moves = field(game, "movesLeft");
		AppRunner.idle(1500);
		int wordPoints = field(game, "score");
		// The two waits add up to 6 s, which leaves the bonus counting time to end and the next
		// level time to be dealt.
		AppRunner.idle(4500);
		assertEquals("2", text(game, R.id.current_level));
		assertEquals("solving scores the round bonus", String.valueOf(wordPoints + moves * 80 + 50),
				text(game, R.id.solvednumber));
		// The same cellImages views read at the start are checked again, so the next round reuses
		// them for its own pictures.
		String[] next = field(game, "wordAnswers");
		for (int i = 0; i < 4; i++) {
			assertFalse(Arrays.asList(answers).contains(next[i]));
			assertEquals(next[i], WORDS.indexOf(next[i]) < 4, hasPicture(pictures[i]));
		}
	}

	@Test
	public void wrongSwapsUseUpChancesThenLivesAndOneRewardedAdContinues() throws Exception {
		WordGame_Activity game = openGame();
		for (int life = 1; life <= 3; life++) {
			// Eleven wrong swaps use up the 10 chances and then lose one life, after which the
			// chances refill to 10.
			for (int i = 0; i < 11; i++) {
				wrongSwap(game);
			}
			if (life < 3) {
				assertEquals("a lost life refills the chances", "10", text(game, R.id.totalnumber));
				assertEquals(life, (int) field(game, "livesLost"));
				assertEquals(game.getString(R.string.usechance), lastToast());
			}
		}
		// the third life lost: the rewarded continue is offered, the ad plays after 5 s and pays
		assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
		// Waiting 6 s covers the 5 s before the ad plays and pays out.
		AppRunner.idle(6000);
		assertEquals(View.GONE, game.findViewById(R.id.display_reward_ad).getVisibility());
		assertEquals(0, (int) field(game, "livesLost"));
		assertEquals(game.getString(R.string.getheart), lastToast());
		// No screen started within the wait means the game carries on in place.
		assertNull("play goes on", AppRunner.nextStarted(game, 200));

		// the continue is used: the next game over goes straight to the ranking
		for (int i = 0; i < 40 && shadowOf(game).peekNextStartedActivityForResult() == null; i++) {
			wrongSwap(game);
			assertEquals(View.GONE, game.findViewById(R.id.display_reward_ad).getVisibility());
		}
		opened(game, RankingWord_Activity.class);
	}

	/** Swaps wrongly until the third life is lost. */
	static void loseAllLives(WordGame_Activity game) throws Exception {
		// 33 wrong swaps are three lives of 11 swaps each, as counted in wrongSwapsUseUpChances...
		// above.
		for (int i = 0; i < 33; i++) {
			wrongSwap(game);
		}
	}

	/** The game over opened the ranking; its OK starts a new game. */
	static void newGameFromRanking(WordGame_Activity game) {
		// The ranking screen itself is never opened. The game receives RESULT_OK with no data, as
		// if the ranking's OK button had been pressed.
		IntentForResult ranking = AppRunner.nextStarted(game, 5000);
		assertEquals(RankingWord_Activity.class.getName(), ranking.intent.getComponent().getClassName());
		shadowOf(game).receiveResult(ranking.intent, Activity.RESULT_OK, null);
		AppRunner.idle(50);
	}

	@Test
	public void aDeclinedContinueIsOfferedAgainInTheNextGame() throws Exception {
		WordGame_Activity game = openGame();
		loseAllLives(game);
		assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
		// Closing the offer declines the continue. The following game must still offer its own
		// continue.
		game.findViewById(R.id.ad_exit_btn).performClick();
		newGameFromRanking(game);
		loseAllLives(game);
		assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
	}

	@Test
	public void aNewGameOffersItsContinueAfterAGameThatRanOutOfWordsOrUsedIt() throws Exception {
		WordGame_Activity game = openGame();
		// Two solved rounds use up the bundled words, so the game ends and starts the ranking.
		solveRound(game);
		AppRunner.idle(6000);
		solveRound(game);
		AppRunner.idle(6000);
		newGameFromRanking(game);
		loseAllLives(game);
		assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
		// The continue is watched through to the end and used. The next game must still offer a
		// new one.
		AppRunner.idle(6000);
		for (int i = 0; i < 40 && shadowOf(game).peekNextStartedActivityForResult() == null; i++) {
			wrongSwap(game);
		}
		newGameFromRanking(game);
		loseAllLives(game);
		assertEquals(View.VISIBLE, game.findViewById(R.id.display_reward_ad).getVisibility());
	}

	@Test
	public void tooFewPuzzlesForTheFirstRoundOpenTheRanking() throws Exception {
		AppRunner.launch();
		// The word index sits under the app's files directory, at the path the game reads from.
		File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Zalrotro/korData/total4.idx");
		try (RandomAccessFile file = new RandomAccessFile(index, "rw")) {
			// Shortening the index to 7 * 7 bytes leaves too few puzzles for the first round, so
			// opening the game goes straight to the ranking.
			file.setLength(7 * 7);
		}
		WordGame_Activity game = reopen();
		IntentForResult ranking = AppRunner.nextStarted(game, 5000);
		assertEquals(RankingWord_Activity.class.getName(), ranking.intent.getComponent().getClassName());
	}

	@Test
	public void aHintDuringTheBonusCountdownChargesNothing() throws Exception {
		WordGame_Activity game = openGame(7);
		// Solving starts the bonus countdown, so the hint opened next is opened during that
		// countdown.
		solveRound(game);
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		ExitWord_Activity help = opened(game, ExitWord_Activity.class);
		help.findViewById(R.id.ib_ok).performClick();
		returnTo(game, help);
		// OK during the countdown charges nothing, so the coins stay at 7 and the level still
		// advances afterwards.
		assertEquals("7", text(game, R.id.g_ib_coin));
		AppRunner.idle(6000);
		assertEquals("2", text(game, R.id.current_level));
	}

	static String lastToast() {
		// The app's toasts use a custom view, so the text comes from its zalrotro_toast TextView
		// instead of from the toast's plain text.
		View view = ShadowToast.getLatestToast().getView();
		return ((TextView) view.findViewById(R.id.zalrotro_toast)).getText().toString();
	}

	/** Swaps two free cells holding different syllables and back, keeping the board. */
	static void wrongSwap(WordGame_Activity game) throws Exception {
		// Picks the lowest-indexed pair of free cells whose contents differ. A blank and a
		// syllable also count as different.
		String[] cells = board(game);
		int[] states = field(game, "cellStates");
		for (int p = 0; p < 16; p++) {
			for (int q = p + 1; q < 16; q++) {
				if (states[p] != 2 && states[q] != 2 && !cells[p].equals(cells[q])) {
					swap(game, p, q);
					return;
				}
			}
		}
		// Reached only when every free cell holds the same content, so no swap could cost a
		// chance.
		throw new AssertionError("no two free cells differ");
	}

	@Test
	public void theHintOpensExitWordAndItsChoiceIsAppliedForItsCoins() throws Exception {
		// With 7 coins the hints can be traced: the letter hint brings them to 6, and the solve
		// hint then brings them to 1.
		WordGame_Activity game = openGame(7);
		assertEquals("7", text(game, R.id.g_ib_coin));

		// the letter hint (preselected): 1 coin, the first word's syllables are marked on the board
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		ExitWord_Activity help = opened(game, ExitWord_Activity.class);
		assertEquals(View.VISIBLE, help.findViewById(R.id.oneWord).getVisibility());
		assertTrue(help.findViewById(R.id.oneWord).isSelected());
		help.findViewById(R.id.ib_ok).performClick();
		returnTo(game, help);
		assertEquals("6", text(game, R.id.g_ib_coin));
		assertEquals(6, AppPrefs.getRelayPoint());
		// State 3 marks the cells that the letter hint points at.
		int[] states = field(game, "cellStates");
		String[] cells = board(game);
		String[] answers = field(game, "wordAnswers");
		List<String> marked = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			if (states[i] == 3) {
				marked.add(cells[i]);
			}
		}
		List<String> letters = new ArrayList<>();
		for (char c : answers[0].toCharArray()) {
			letters.add(String.valueOf(c));
		}
		marked.sort(null);
		letters.sort(null);
		assertEquals("the first word's syllables are marked", letters, marked);

		// solve: 5 coins, the board shows the answers and Next starts the next level
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		help = opened(game, ExitWord_Activity.class);
		help.findViewById(R.id.answer).performClick();
		assertTrue(help.findViewById(R.id.answer).isSelected());
		help.findViewById(R.id.ib_ok).performClick();
		returnTo(game, help);
		assertEquals("1", text(game, R.id.g_ib_coin));
		cells = board(game);
		for (int w = 0; w < 4; w++) {
			// Row w's four cells are joined and the blank padding is trimmed, so after the solve
			// choice answer w is spelt along row w.
			assertEquals(answers[w], (cells[w * 4] + cells[w * 4 + 1] + cells[w * 4 + 2] + cells[w * 4 + 3]).trim());
		}
		assertEquals(View.VISIBLE, game.findViewById(R.id.g_ib_keyboard_key_next).getVisibility());
		game.findViewById(R.id.g_ib_keyboard_key_next).performClick();
		AppRunner.idle(1000);
		assertEquals("2", text(game, R.id.current_level));

		// with fewer than 5 coins the solve choice is refused and nothing is charged
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		help = opened(game, ExitWord_Activity.class);
		help.findViewById(R.id.answer).performClick();
		// With 1 coin the 5-coin solve choice stays unselected, and pressing OK afterwards charges
		// nothing.
		assertFalse(help.findViewById(R.id.answer).isSelected());
		assertEquals(help.getString(R.string.needpause), lastToast());
		help.findViewById(R.id.ib_ok).performClick();
		returnTo(game, help);
		assertEquals("1", text(game, R.id.g_ib_coin));
		assertEquals(View.GONE, game.findViewById(R.id.g_ib_keyboard_key_next).getVisibility());
	}

	@Test
	public void withoutCoinsFreeCoinOpensItsAdPaysAndBuyOpensBuyCoinUnpaid() throws Exception {
		// Starting with no coins makes the hint button open FreeCoin instead of ExitWord.
		WordGame_Activity game = openGame(0);

		// buy: BuyCoin opens, the purchase ends unpaid
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		FreeCoin_Activity free = opened(game, FreeCoin_Activity.class);
		// OK on FreeCoin opens its panel of free and paid offers.
		free.findViewById(R.id.ib_ok).performClick();
		assertEquals(View.VISIBLE, free.findViewById(R.id.ll_freepoint).getVisibility());
		free.findViewById(R.id.buy_premium).performClick();
		IntentForResult buyRequest = AppRunner.nextStarted(free, 2000);
		assertEquals(BuyCoin_Activity.class.getName(), buyRequest.intent.getComponent().getClassName());
		// FreeCoin has already finished after starting BuyCoin, and lastRequest is still
		// FreeCoin's own request, so this call returns the result to the game before BuyCoin is
		// opened.
		returnTo(game, free);
		BuyCoin_Activity buy = AppRunner.open(BuyCoin_Activity.class, buyRequest.intent);
		ListView items = buy.findViewById(R.id.lv_buy_listview);
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		buy.findViewById(R.id.ib_buy).performClick();
		// BuyCoin finishes once Buy is pressed, but the purchase leaves both the stored coins and
		// the displayed coins at 0.
		assertTrue(buy.isFinishing());
		AppRunner.idle(500);
		assertEquals(0, AppPrefs.getRelayPoint());
		assertEquals("0", text(game, R.id.g_ib_coin));

		// the rewarded ad pays 50 coins, which the game shows on return
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		free = opened(game, FreeCoin_Activity.class);
		free.findViewById(R.id.ib_ok).performClick();
		free.findViewById(R.id.file0).performClick();
		// The reward is written to AppPrefs while FreeCoin is still open. The game only shows it
		// after the result comes back.
		assertEquals(50, AppPrefs.getRelayPoint());
		returnTo(game, free);
		assertEquals("50", text(game, R.id.g_ib_coin));
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		// With coins in hand, the same hint button opens ExitWord instead of FreeCoin.
		opened(game, ExitWord_Activity.class);
	}

	@Test
	public void saveAndQuitResumesTheGameAtMostThreeTimesAndExitDropsTheSave() throws Exception {
		WordGame_Activity game = openGame();
		solveRound(game);
		AppRunner.idle(6000);
		String score = text(game, R.id.solvednumber);
		for (int save = 1; save <= 3; save++) {
			// Save and quit finishes the game with RESULT_OK, and the next opening resumes at
			// level 2 with the same score.
			game.findViewById(R.id.g_tb_game_play).performClick();
			assertTrue(game.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());
			game = reopen();
			assertEquals("2", text(game, R.id.current_level));
			assertEquals(score, text(game, R.id.solvednumber));
		}
		game.findViewById(R.id.g_tb_game_play).performClick();
		// A fourth save is refused with a toast, and the game stays open.
		assertFalse("a fourth save is refused", game.isFinishing());
		assertEquals(game.getString(R.string.checksavernumber), lastToast());

		// Back asks; OK quits and drops the save, so the next game starts anew
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ExitWord_Activity exit = opened(game, ExitWord_Activity.class);
		assertEquals(exit.getString(R.string.exit_msg), text(exit, R.id.tv_explain));
		exit.findViewById(R.id.ib_ok).performClick();
		returnTo(game, exit);
		assertTrue(game.isFinishing());
		game = reopen();
		assertEquals("1", text(game, R.id.current_level));
		assertEquals("0", text(game, R.id.solvednumber));
	}
}

/*
 * Drives the relay screen under Robolectric by typing into the word field, pressing the on-screen
 * enter key, and reading the results back from the list rows, the heart picture, the score button
 * and the latest toast. Expected words come from the word data itself through WordDataUtils, so
 * the assertions hold for whatever start word the screen picks. Time moves only through
 * AppRunner.idle, so the computer's reply, the turn timer and the dialogs appear as the test
 * advances the clock. Screens the relay starts for a result are checked by their intent, then
 * opened and answered by feeding their result back with receiveResult.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.HackRelay_Activity;
import com.zalrotro.korea.activity.Ranking_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * HackRelay_Activity, the relay screen of another version: no menu opens it, so each test launches the app (the
 * data copy) and then opens the screen as the home screen opens a relay, with the Intent extra "version".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class HackRelayTest {

	@Test
	public void playsARelayWithTheComputerAndLeavesThroughTheExitDialog() {
		HackRelay_Activity relay = openRelay();
		List<String> words = rowWords(relay);
		assertEquals("the game opens with one start word", 1, words.size());
		assertTrue("the start word comes from the start list", relayWords().contains(words.get(0)));
		EditText input = relay.findViewById(R.id.et_settings_input_word);
		// The hint is the syllable the next word must begin with: the last character of the start
		// word.
		assertEquals(lastChar(words.get(0)), input.getHint().toString());

		// answerFor returns the first start-list word that begins with that syllable and is not
		// yet a row, so the submitted word is known to be valid and unused.
		String mine = answerFor(lastChar(words.get(0)), words);
		submit(relay, mine);
		assertEquals(2, rowWords(relay).size());
		assertEquals(mine, rowWords(relay).get(1));
		// An accepted word becomes row 1, and the input is emptied for the next turn.
		assertEquals("", input.getText().toString());

		// The computer answers later on the clock; waitForRows idles in 250 ms steps, up to 120
		// times (30 s), until a third row exists.
		words = waitForRows(relay, 3);
		String computer = words.get(2);
		assertTrue(computer + " follows " + mine, computer.startsWith(lastChar(mine)));
		assertTrue(relayWords().contains(computer));
		assertEquals(lastChar(computer), input.getHint().toString());
		// Thirty seconds of clock let pending work finish before the score is read; the check
		// needs only a positive score, not a set value.
		AppRunner.idle(30000);
		Button score = relay.findViewById(R.id.g_tv_keyboard_score);
		assertTrue("the accepted word scored: " + score.getText(), Integer.parseInt(score.getText().toString()) > 0);

		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// nextStarted waits up to 2000 ms of clock for the next activity started for a result.
		IntentForResult exit = AppRunner.nextStarted(relay, 2000);
		assertNotNull("Back asks through the exit dialog", exit);
		assertEquals(Exit_Activity.class.getName(), exit.intent.getComponent().getClassName());
		// This screen opens the exit dialog with type 2; the insect screens in InsectTest use 3.
		assertEquals(2, exit.intent.getIntExtra("extras_dialog_type", 0));
		assertFalse("the game stays until the dialog answers", relay.isFinishing());
		Exit_Activity dialog = AppRunner.open(Exit_Activity.class, exit.intent);
		dialog.findViewById(R.id.ib_ok).performClick();
		// Robolectric does not pass results between activities, so the dialog's result code is
		// delivered to the relay by hand.
		shadowOf(relay).receiveResult(exit.intent, shadowOf(dialog).getResultCode(), null);
		assertTrue(relay.isFinishing());
	}

	@Test
	public void refusedWordsAndTheTurnTimerCostLivesAndTheThirdEndsInTheRanking() {
		HackRelay_Activity relay = openRelay();
		String start = rowWords(relay).get(0);
		String first = lastChar(start);

		// The loop keeps the last start-list word that does not begin with the needed syllable.
		String wrongStart = null;
		for (String word : relayWords()) {
			if (!word.startsWith(first)) {
				wrongStart = word;
			}
		}
		submit(relay, wrongStart);
		// A real word with the wrong first syllable shows the not_found toast and costs the first
		// life: the hearts go from picture 01 to 02.
		assertEquals(relay.getString(R.string.not_found), toastText());
		assertEquals(R.drawable.n_img_false_life_02, heartImage(relay));

		// The word begins correctly, but it is in no list.
		submit(relay, first + "다다");
		assertEquals("a word that is in no list and has no known ending is refused",
				relay.getString(R.string.relay_toast_no), toastText());
		assertEquals(R.drawable.n_img_false_life_03, heartImage(relay));
		// Neither refused word was added, so the start word is still the only row.
		assertEquals(1, rowWords(relay).size());

		submit(relay, first + "다륨");
		List<String> words = rowWords(relay);
		assertEquals("a made-up word with a known ending is played, and answered in kind", 3, words.size());
		assertEquals(first + "다륨", words.get(1));
		assertTrue(words.get(2), words.get(2).startsWith("륨~"));
		// An accepted word costs no life, so the hearts stay at 03.
		assertEquals(R.drawable.n_img_false_life_03, heartImage(relay));

		// Two minutes of clock with no input let the turn timer run out; with two lives already
		// lost, the next loss ends the game and opens the ranking.
		AppRunner.idle(120000);
		IntentForResult ranking = AppRunner.nextStarted(relay, 1000);
		assertNotNull("the turn timer ran out a third time", ranking);
		assertEquals(Ranking_Activity.class.getName(), ranking.intent.getComponent().getClassName());
		assertEquals(5, ranking.requestCode);
		assertEquals(2, ranking.intent.getIntExtra("extras_game_result", -1));
		assertEquals("the made-up word scored 1", "1", ranking.intent.getStringExtra("extras_game_myscore"));
		// The ranking entries travel as rank_N_name and rank_N_score strings; the name is trimmed
		// because it can carry padding.
		assertEquals("PANDA", ranking.intent.getStringExtra("rank_0_name").trim());
		assertEquals("1000", ranking.intent.getStringExtra("rank_0_score"));

		Ranking_Activity popup = AppRunner.open(Ranking_Activity.class, ranking.intent);
		// Restart sets the popup's result; once that result is fed back, the relay resets to one
		// start row, a score of 0 and full hearts.
		popup.findViewById(R.id.ib_restart).performClick();
		shadowOf(relay).receiveResult(ranking.intent, shadowOf(popup).getResultCode(),
				shadowOf(popup).getResultIntent());
		assertFalse(relay.isFinishing());
		assertEquals("a new game starts", 1, rowWords(relay).size());
		assertEquals("0", ((Button) relay.findViewById(R.id.g_tv_keyboard_score)).getText().toString());
		assertEquals(R.drawable.n_img_false_life_01, heartImage(relay));
	}

	@Test
	public void theHintShowsAnAnswerForACoinUntilTheCoinsAreSpent() {
		AppRunner.launch();
		// Index 8 lies outside this screen's six backgrounds, so the tap at the end checks how the
		// screen brings it back into range.
		GamePrefs.setBackColor(8); // the last of the main relay's nine backgrounds; this screen has six
		// open() is used instead of openRelay() so the background preference is set after launch
		// but before the screen reads it.
		HackRelay_Activity relay = open();
		List<String> words = rowWords(relay);
		String first = lastChar(words.get(0));
		View hintPanel = relay.findViewById(R.id.hint_layout);
		Button pass = relay.findViewById(R.id.pass_btn);
		TextView coins = relay.findViewById(R.id.g_ib_hint);
		// The shown coin count is the stored relay point, which is why it can be compared with
		// AppPrefs after each hint.
		int coinsBefore = Integer.parseInt(coins.getText().toString());
		assertTrue(coinsBefore >= 2);

		relay.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		// The hint panel appears after a delay, so half a second of clock runs first.
		AppRunner.idle(500);
		assertEquals(View.VISIBLE, hintPanel.getVisibility());
		String hint = ((TextView) relay.findViewById(R.id.tv_hint_msg)).getText().toString();
		assertTrue(hint + " follows " + words.get(0), hint.startsWith(first) && relayWords().contains(hint));
		assertEquals(String.valueOf(coinsBefore - 1), coins.getText().toString());
		assertEquals(coinsBefore - 1, AppPrefs.getRelayPoint());
		// Once a hint is found, the pass button reads hintok, and pressing it only hides the
		// panel.
		assertEquals(relay.getString(R.string.hintok), pass.getText().toString());
		pass.performClick();
		assertEquals(View.INVISIBLE, hintPanel.getVisibility());
		assertEquals("closing a found hint costs no life", R.drawable.n_img_false_life_01, heartImage(relay));

		// Spends the remaining coins one hint at a time; coinsBefore caps the loop in case the
		// count stops falling.
		for (int i = 0; i < coinsBefore && AppPrefs.getRelayPoint() > 0; i++) {
			relay.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
			AppRunner.idle(500);
			pass.performClick();
		}
		relay.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		AppRunner.idle(500);
		// With no coins left, the hint button only shows the nohintitem toast.
		assertEquals(relay.getString(R.string.nohintitem), toastText());
		assertEquals(View.INVISIBLE, hintPanel.getVisibility());

		// The hinted word was never played, so it is still a valid answer to the start word.
		submit(relay, hint);
		assertEquals("the hinted word is accepted", hint, rowWords(relay).get(1));

		relay.findViewById(R.id.g_rl_title).performClick();
		assertEquals("a tap on the title shows the next background", 3, GamePrefs.getBackColor());
	}

	// Helpers

	private static HackRelay_Activity openRelay() {
		AppRunner.launch();
		return open();
	}

	private static HackRelay_Activity open() {
		// The extra carries the running SDK level.
		Intent intent = new Intent(AppContextHolder.getContext(), HackRelay_Activity.class)
				.putExtra("version", Build.VERSION.SDK_INT);
		return AppRunner.open(HackRelay_Activity.class, intent);
	}

	/** The words of the relay list, as its rows show them. */
	private static List<String> rowWords(HackRelay_Activity relay) {
		ListView list = relay.findViewById(R.id.g_lv_relay);
		ListAdapter adapter = list.getAdapter();
		List<String> words = new ArrayList<>();
		// getView with a null convertView builds a fresh row for every index, so rows that are off
		// screen are read too.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView computer = row.findViewById(R.id.insertitem0);
			TextView player = row.findViewById(R.id.insertitem1);
			// Each row has a computer field and a player field, and only the visible one holds
			// that row's word.
			TextView shown = computer.getVisibility() == View.VISIBLE ? computer : player;
			words.add(shown.getText().toString().trim());
		}
		return words;
	}

	private static List<String> waitForRows(HackRelay_Activity relay, int count) {
		// Stops as soon as the rows reach the count; otherwise the assertion fails and lists the
		// rows it saw.
		for (int i = 0; i < 120 && rowWords(relay).size() < count; i++) {
			AppRunner.idle(250);
		}
		List<String> words = rowWords(relay);
		assertEquals("rows " + words, count, words.size());
		return words;
	}

	private static void submit(HackRelay_Activity relay, String word) {
		((EditText) relay.findViewById(R.id.et_settings_input_word)).setText(word);
		relay.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
	}

	private static int heartImage(HackRelay_Activity relay) {
		ImageView hearts = relay.findViewById(R.id.g_iv_keyboard_out_count);
		// The heart picture is identified by the drawable resource it was created from.
		return shadowOf(hearts.getDrawable()).getCreatedFromResId();
	}

	private static String toastText() {
		// The app's toasts use a custom view, so the text is read from its zalrotro_toast field.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}

	private static String lastChar(String word) {
		// One char is one Hangul syllable here, so this is the syllable the next word must start
		// with.
		return word.substring(word.length() - 1);
	}

	/** The words of the start list (total0.idx): the dictionary words the relay plays. */
	private static List<String> relayWords() {
		List<String> words = new ArrayList<>();
		// Every id in index list 0 is turned into its word with readRelayLine, keeping the list
		// order.
		for (int id : WordDataUtils.readIndexList(0)) {
			words.add(WordDataUtils.readRelayLine(id, 1));
		}
		return words;
	}

	/** A relay word starting with {@code first} that is not in the list yet. */
	private static String answerFor(String first, List<String> used) {
		// Words are tried in list order, so the same start word always gets the same answer.
		for (String word : relayWords()) {
			if (word.startsWith(first) && !used.contains(word)) {
				return word;
			}
		}
		throw new AssertionError("no word left for " + first);
	}
}

/*
 * Robolectric tests of the personal word list, each starting from a launched app. A relay adds an
 * unknown word when the player passes on it. storeWords writes the same store directly: fixed
 * 20-byte KSC5601 records in myword.dat, with the count kept through GamePrefs.setSoundChar.
 * openMyWords walks from home to Settings to My words, and listed reads the rows back. Together
 * they check sorting, deleting checked rows, tidying in the background, and that each change
 * survives reopening the screen.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.MyWord_Activity;
import com.zalrotro.korea.activity.Relay_Activity;
import com.zalrotro.korea.activity.Settings_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** My words: the personal word list that a relay adds to and MyWord_Activity (Settings' My words) shows and tidies. */
@RunWith(RobolectricTestRunner.class)
public class MyWordTest {

	/**
	 * Clicks a view and returns the next activity start it led to, which the callers check and
	 * then open.
	 */
	private static IntentForResult tap(Activity from, int id) {
		from.findViewById(id).performClick();
		return AppRunner.nextStarted(from, 2000);
	}

	/** Home screen → Settings → My words. */
	private static MyWord_Activity openMyWords(Start_Activity home) {
		// Settings is opened from the intent the home screen issued; there the img_language button
		// leads to My words, which the assertion confirms before opening it.
		Settings_Activity settings = AppRunner.open(Settings_Activity.class, tap(home, R.id.ib_main_setting).intent);
		IntentForResult next = tap(settings, R.id.img_language);
		assertEquals(MyWord_Activity.class.getName(), next.intent.getComponent().getClassName());
		return AppRunner.open(MyWord_Activity.class, next.intent);
	}

	/** Stores words as a relay does: 20-byte KSC5601 records in myword.dat, the count in prefs. */
	private static void storeWords(String... words) throws Exception {
		// The wordDir folder exists only after the launch's data copy, and RandomAccessFile does
		// not create folders, so callers store words after AppRunner.launch().
		File file = new File(AppContextHolder.getContext().getFilesDir(), "Zalrotro/wordDir/myword.dat");
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Truncating first drops any earlier list, so the file holds only these words.
			raf.setLength(0);
			for (String word : words) {
				// Padding with 20 spaces and writing only the first 20 encoded bytes gives
				// fixed-size records: "하늘" takes 4 bytes in KSC5601 and is followed by 16 spaces,
				// and a word over 20 bytes would be cut.
				raf.write((word + "                    ").getBytes("KSC5601"), 0, 20);
			}
		}
		GamePrefs.setSoundChar(words.length);
	}

	private static List<String> listed(MyWord_Activity screen) {
		ListView list = screen.findViewById(R.id.lv_word);
		List<String> words = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter with no recycled view, so rows off screen are
			// read too.
			View row = list.getAdapter().getView(i, null, list);
			words.add(((TextView) row.findViewById(R.id.word)).getText().toString());
		}
		return words;
	}

	@Test
	public void wordAddedInARelayIsStoredAndListed() {
		GamePrefs.setGameMode(0);
		GamePrefs.setStartMan(0);
		Start_Activity home = AppRunner.launch();
		IntentForResult open = tap(home, R.id.ib_main_relay);
		assertEquals(Relay_Activity.class.getName(), open.intent.getComponent().getClassName());
		ActivityController<Relay_Activity> relay = Robolectric.buildActivity(Relay_Activity.class, open.intent).setup();
		// Idling lets the relay's first turn run, so the list already holds the computer's word
		// that is read below.
		AppRunner.idle(500);
		Relay_Activity screen = relay.get();
		EditText input = screen.findViewById(R.id.et_settings_input_word);

		// an empty entry is ignored
		screen.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.hint_layout).getVisibility());

		// a word no dictionary knows, going on from the computer's word
		ListView rows = screen.findViewById(R.id.g_lv_relay);
		// Rows hold padded words, so the word is trimmed before its last syllable is taken.
		String last = ((Relay_Activity.RelayEntry) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1))
				.getWord().trim();
		// The new word starts with the last syllable of the previous one, e.g. after 기차 it would
		// be 차구고.
		String word = last.substring(last.length() - 1) + "구고";
		input.setText(word);
		screen.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hint_layout).getVisibility());
		assertEquals(word, ((TextView) screen.findViewById(R.id.tv_hint_msg)).getText().toString());
		screen.findViewById(R.id.pass_btn).performClick();
		// The stored count is checked only after the relay has gone through pause, stop and
		// destroy.
		relay.pause().stop().destroy();
		assertEquals(1, GamePrefs.getSoundChar());

		MyWord_Activity words = openMyWords(home);
		assertEquals(List.of(word), listed(words));
		assertEquals("1", ((TextView) words.findViewById(R.id.number_word)).getText().toString());
	}

	@Test
	public void storedWordsAreListedInOrderAndCheckedOnesAreDeleted() throws Exception {
		Start_Activity home = AppRunner.launch();
		storeWords("하늘", "나비", "바다");
		MyWord_Activity words = openMyWords(home);
		// The words come back in Hangul order, not in the order stored: 하늘, 나비, 바다 are listed as
		// 나비, 바다, 하늘.
		assertEquals(List.of("나비", "바다", "하늘"), listed(words));
		assertEquals("3", ((TextView) words.findViewById(R.id.number_word)).getText().toString());

		ListView list = words.findViewById(R.id.lv_word);
		// Position 1 is 바다 in the sorted list; clicking checks it, and save deletes it and lowers
		// the count from 3 to 2.
		shadowOf(list).performItemClick(1);
		words.findViewById(R.id.save_btn).performClick();
		assertEquals(List.of("나비", "하늘"), listed(words));
		assertEquals(2, GamePrefs.getSoundChar());
		// With nothing checked any more, a second save only shows the alreadydelete toast.
		words.findViewById(R.id.save_btn).performClick();
		assertTrue(ShadowToast.showedCustomToast(words.getString(R.string.alreadydelete), R.id.zalrotro_toast));

		// Reopening the screen reads the list afresh, so the deletion must have reached storage.
		assertEquals(List.of("나비", "하늘"), listed(openMyWords(home)));
	}

	@Test
	public void tidyingRemovesWordsTheDictionariesHoldAndRepeats() throws Exception {
		Start_Activity home = AppRunner.launch();
		// 기차 is in the word list, 고시 in the second dictionary
		storeWords("나비", "기차", "나비", "고시", "하늘");
		MyWord_Activity words = openMyWords(home);
		// The tidy finishes later, so the loop idles the main looper and sleeps in turn, up to 100
		// times, until the completeword toast appears.
		words.findViewById(R.id.update_btn).performClick();
		for (int i = 0; i < 100 && !ShadowToast.showedCustomToast(words.getString(R.string.completeword),
				R.id.zalrotro_toast); i++) {
			AppRunner.idle(50);
			Thread.sleep(20);
		}
		// Both dictionary words are removed and the second 나비 is dropped, leaving 나비 and 하늘 and a
		// count of 2.
		assertEquals(List.of("나비", "하늘"), listed(words));
		assertEquals(2, GamePrefs.getSoundChar());
		assertEquals(List.of("나비", "하늘"), listed(openMyWords(home)));
	}
}

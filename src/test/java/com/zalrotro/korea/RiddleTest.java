/*
 * Exercises the riddle quiz screen, opened by a direct intent after the app's first launch, using
 * the first three riddles whose questions and answers the assertions spell out. Play goes through
 * the screen's syllable keys. type taps a free key showing each syllable, and slots reads the
 * visible answer slots back, with "_" for an empty one. The tests cover a score of 300 per right
 * answer, refused wrong answers and their freed keys, hint and reveal costs in relay points, sound
 * players ending once the screen is destroyed, and the 60-second timer that stores the round's
 * score.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.zalrotro.korea.activity.Riddle_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The riddle quiz (Riddle_Activity, from another version: no menu opens it, so it is launched
 * directly after the app's first launch). It reads the bundled riddle.dat: 1 "세상에서 가장 뜨거운
 * 과일은?" 천도복숭아, 2 "세상에서 가장 빠른 닭은?" 후다닥, 3 "왕이 넘어지면?" 킹콩.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class RiddleTest {
	/**
	 * The fourteen syllable keys; a key stays clickable until it is used in the answer.
	 */
	static final int[] KEYS = { R.id.g_ib_keyboard_key_0, R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2,
			R.id.g_ib_keyboard_key_3, R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6,
			R.id.g_ib_keyboard_key_7, R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10,
			R.id.g_ib_keyboard_key_11, R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13 };
	/**
	 * Nine answer slots; only as many as the answer has syllables are visible, for example five
	 * for 천도복숭아.
	 */
	static final int[] SLOTS = { R.id.keyboard0, R.id.keyboard1, R.id.keyboard2, R.id.keyboard3, R.id.keyboard4,
			R.id.keyboard5, R.id.keyboard6, R.id.keyboard7, R.id.keyboard8 };

	static Riddle_Activity open() {
		return AppRunner.open(Riddle_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Riddle_Activity.class));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String question(Riddle_Activity riddle) {
		return text(riddle, R.id.g_tv_keyboard_input).trim();
	}

	/** The visible answer slots, joined. */
	static String slots(Riddle_Activity riddle) {
		StringBuilder shown = new StringBuilder();
		for (int id : SLOTS) {
			if (riddle.findViewById(id).getVisibility() == View.VISIBLE) {
				// An empty visible slot shows as "_", so a five-syllable answer with three filled
				// reads "천도복__".
				shown.append(text(riddle, id).isEmpty() ? "_" : text(riddle, id));
			}
		}
		return shown.toString();
	}

	/** Taps a free key showing each syllable in turn, as a player would. */
	static void type(Riddle_Activity riddle, String word) {
		for (char c : word.toCharArray()) {
			boolean tapped = false;
			for (int id : KEYS) {
				View key = riddle.findViewById(id);
				// Only the first free key with the syllable is tapped, as a used key is no longer
				// clickable and a repeated syllable needs a second key.
				if (!tapped && key.isClickable() && text(riddle, id).equals(String.valueOf(c))) {
					key.performClick();
					tapped = true;
				}
			}
			// Fails at once if no free key shows the syllable, rather than leaving the answer
			// short.
			assertTrue("no free key shows " + c, tapped);
		}
	}

	/** Taps the first free key, count times. */
	static void typeWrong(Riddle_Activity riddle, int count) {
		for (int i = 0; i < count; i++) {
			for (int id : KEYS) {
				View key = riddle.findViewById(id);
				if (key.isClickable()) {
					// The break limits each round to one tap, on the first key still free.
					key.performClick();
					break;
				}
			}
		}
	}

	static String spoken() {
		// The last text passed to the app's TTS, read through its Robolectric shadow.
		return shadowOf(ZalrotroApplication.getTts()).getLastSpokenText();
	}

	@Test
	public void aRiddleIsReadAloudAndRightAnswersScoreAndMoveOnToTheNext() {
		// with Google's TTS engine installed, the launch sets up speech
		PackageInfo tts = new PackageInfo();
		// The launch sets up speech only when a TTS engine with this package name is installed.
		tts.packageName = "com.google.android.tts";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tts);
		AppRunner.launch();
		Riddle_Activity riddle = open();
		// The question view adds spaces and a category tag after the question; the TTS is given
		// only the question.
		assertEquals("세상에서 가장 뜨거운 과일은?    [넌센스]", question(riddle));
		assertEquals("the question is read aloud", "세상에서 가장 뜨거운 과일은?", spoken().trim());
		assertEquals("_____", slots(riddle));
		assertEquals("0", text(riddle, R.id.score));

		type(riddle, "천도복");
		assertEquals("천도복__", slots(riddle));
		// Delete takes back the last syllable and frees its key
		riddle.findViewById(R.id.g_ib_keyboard_key_back).performClick();
		assertEquals("천도___", slots(riddle));
		type(riddle, "복숭아");
		// The fifth syllable completes the answer, which is checked at once and scores 300.
		assertEquals("a full answer is checked at once", "300", text(riddle, R.id.score));
		// After a right answer the next riddle comes up within a second.
		AppRunner.idle(1000);
		assertEquals("세상에서 가장 빠른 닭은?    [넌센스]", question(riddle));
		assertEquals("세상에서 가장 빠른 닭은?", spoken().trim());
		assertEquals("___", slots(riddle));

		type(riddle, "후다닥");
		AppRunner.idle(1000);
		type(riddle, "킹콩");
		AppRunner.idle(1000);
		// Three right answers give 3 × 300 = 900.
		assertEquals("900", text(riddle, R.id.score));
		assertEquals("after the last riddle the first comes again", "세상에서 가장 뜨거운 과일은?    [넌센스]",
				question(riddle));
	}

	@Test
	public void aWrongAnswerIsRefusedAndTheKeysAreFreedAgain() {
		AppRunner.launch();
		Riddle_Activity riddle = open();
		// the keys are sorted, so the first free key never is the answer's first syllable 천
		typeWrong(riddle, 5);
		assertEquals("0", text(riddle, R.id.score));
		assertEquals("_____", slots(riddle));
		// Five wrong syllables fill the answer; it is refused, the wrong-answer image shows, the
		// slots empty and every key is free again.
		assertEquals(R.drawable.word_false,
				shadowOf(((android.widget.ImageView) riddle.findViewById(R.id.answercheck)).getDrawable())
						.getCreatedFromResId());
		for (int id : KEYS) {
			assertTrue(riddle.findViewById(id).isClickable());
		}
		AppRunner.idle(1000);
		assertEquals("the riddle stays", "세상에서 가장 뜨거운 과일은?    [넌센스]", question(riddle));
		type(riddle, "천도복숭아");
		assertEquals("300", text(riddle, R.id.score));
	}

	@Test
	public void theHintShowsTheInitialsForOnePointAndTheRevealShowsTheAnswerForTwo() {
		AppRunner.launch();
		AppPrefs.setRelayPoint(3);
		Riddle_Activity riddle = open();
		// The hint counter shows the stored relay points.
		assertEquals("3", text(riddle, R.id.g_ib_hint));

		riddle.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		// The hint fills the slots with each syllable's initial consonant and costs one point.
		assertEquals("ㅊㄷㅂㅅㅇ", slots(riddle));
		assertEquals("2", text(riddle, R.id.g_ib_hint));
		assertEquals(2, AppPrefs.getRelayPoint());
		riddle.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		assertEquals("one hint per riddle", 2, AppPrefs.getRelayPoint());

		// The reveal shows the whole answer and costs two points, taking the two left to 0.
		riddle.findViewById(R.id.g_ib_keyboard_key_clear).performClick();
		assertEquals("천도복숭아", slots(riddle));
		assertEquals(0, AppPrefs.getRelayPoint());
		assertEquals("0", text(riddle, R.id.g_ib_hint));
		AppRunner.idle(1000);
		// A revealed riddle gives no score and moves on like a right answer.
		assertEquals("the reveal moves on, unscored", "세상에서 가장 빠른 닭은?    [넌센스]", question(riddle));
		assertEquals("0", text(riddle, R.id.score));

		// without points both are refused
		riddle.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		riddle.findViewById(R.id.g_ib_keyboard_key_clear).performClick();
		assertEquals("___", slots(riddle));
		assertEquals(riddle.getString(R.string.needpause), WordGameTest.lastToast());
	}

	@Test
	public void aSecondRevealWhileTheAnswerShowsCostsNothing() {
		AppRunner.launch();
		AppPrefs.setRelayPoint(4);
		Riddle_Activity riddle = open();
		riddle.findViewById(R.id.g_ib_keyboard_key_clear).performClick();
		riddle.findViewById(R.id.g_ib_keyboard_key_clear).performClick();
		// From 4 points the first reveal costs two; the second, while the answer still shows,
		// costs nothing.
		assertEquals(2, AppPrefs.getRelayPoint());
		assertEquals("2", text(riddle, R.id.g_ib_hint));
		AppRunner.idle(1000);
		assertEquals("세상에서 가장 빠른 닭은?    [넌센스]", question(riddle));
	}

	@Test
	public void everySoundPlayerIsReleasedOnceTheRiddleCloses() {
		AppRunner.launch();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// The create listener gathers every player the screen makes, so none can escape the
		// release check.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<Riddle_Activity> controller = Robolectric.buildActivity(Riddle_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Riddle_Activity.class)).setup();
		for (int i = 0; i < 3; i++) {
			typeWrong(controller.get(), 1); // each key press clicks
			AppRunner.idle(500);
		}
		// Destroying the screen through its controller must leave each of the four players created
		// in the END state.
		controller.destroy();
		assertEquals(4, players.size());
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void theTimerEndsTheRoundWithItsScoreAndTheNextOpeningResumesTheRiddle() {
		AppRunner.launch();
		Riddle_Activity riddle = open();
		type(riddle, "천도복숭아");
		// One second lets the next riddle come up; 50 more keep the round open, and 10 after that
		// pass the 60-second limit.
		AppRunner.idle(1000);
		AppRunner.idle(50000);
		assertFalse(riddle.isFinishing());
		AppRunner.idle(10000);
		assertTrue("60 seconds end the round", riddle.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(riddle).getResultCode());
		// The ended round stores its score of 300 and request code 1024 for the screen that reads
		// them next.
		assertEquals(300, GamePrefs.getLastScore());
		assertEquals(1024, GamePrefs.getRequestCode());

		riddle = open();
		// The next opening resumes at the second riddle with the score back at 0.
		assertEquals("세상에서 가장 빠른 닭은?    [넌센스]", question(riddle));
		assertEquals("0", text(riddle, R.id.score));
	}
}

/*
 * Drives the voice relay screen end to end under Robolectric. Each test launches the app through
 * AppRunner and opens the game from the home screen in game mode 5. It then plays turns by
 * answering the screen's pending speech request with a result intent that carries the heard words.
 * The helpers read the game back from its views: the rows of the relay list, the score text, the
 * lives image and the latest custom toast. They pick each next word from WORDS so that a move is
 * valid or invalid on purpose. The call order listen, say, answered matters: a result is delivered
 * against a started speech request, and the computer's reply and the score count-up only happen
 * while answered runs the clock.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.Ranking_Activity;
import com.zalrotro.korea.activity.RelayVoice_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice relay (issue 4), played from the home screen's relay button in game mode 5. Robolectric has no speech
 * recogniser: the screen's RecognizerIntent is answered here with the words a player would say.
 */
@RunWith(RobolectricTestRunner.class)
public class RelayVoiceTest {
	/** The bundled relay words (korearelay.dat) and their english.dat texts. */
	private static final Map<String, String> WORDS = new LinkedHashMap<>();
	/**
	 * Each of these nine syllables starts at least one WORDS entry. The refusal test takes the
	 * syllable after the one to continue, wrapping at the end: for 차 at index 8, (8 + 1) % 9 = 0
	 * gives 고, and 고도 is a known word with the wrong start.
	 */
	private static final String BLOCKS = "고구기도수시자장차";
	/**
	 * The four-syllable idioms the computer may open a new chain with once the idiom arm is used;
	 * the idiom test checks its third row against this list.
	 */
	private static final List<String> IDIOMS = Arrays.asList("금상첨화", "다다익선", "대기만성", "동문서답", "백발백중",
			"사필귀정", "십중팔구", "오리무중", "우왕좌왕", "유비무환", "이심전심", "일석이조", "일취월장", "작심삼일", "전화위복",
			"죽마고우", "천고마비", "팔방미인");

	static {
		// Word and meaning alternate in one flat array, so the loop below reads them in pairs.
		// With word level 0 a row's meaning text equals the value stored here, which is why the
		// tests set that level before comparing rows.
		String[] table = { "고기", "meat", "고도", "altitude", "고려청자", "Goryeo celadon", "고장", "breakdown", "구급차",
				"ambulance", "구기", "ball game", "구장", "ballpark", "기도", "prayer", "기자", "reporter", "기차", "train",
				"도구", "tool", "도시", "city", "도장", "seal, stamp", "수고", "effort, trouble", "수기", "memoir", "수도",
				"capital city", "시구", "ceremonial first pitch", "시기", "time, period", "시장", "market", "자구",
				"wording", "자동차", "car", "자수", "embroidery", "장기", "janggi (Korean chess)", "장수", "longevity",
				"장자", "eldest son", "차고", "garage", "차도", "roadway", "차장", "conductor" };
		// The step of two keeps key and value aligned; the LinkedHashMap keeps table order, so
		// dictionaryWord always scans candidates in the same order.
		for (int i = 0; i < table.length; i += 2) {
			WORDS.put(table[i], table[i + 1]);
		}
	}

	/**
	 * Runs before every test, so a test that needs shorter sounds must set its own provider after
	 * this.
	 */
	@Before
	public void mediaHost() {
		// Robolectric's media player stands for the device's and plays every source. Each source is given an hour,
		// as Robolectric's replay of a looping source can spin at its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	@Test
	public void spokenWordIsPlayedScoredAndAnswered() {
		Start_Activity home = AppRunner.launch();
		// Word level 0 picks the explanation language whose texts are the WORDS values, so a row's
		// meaning can be compared directly.
		GamePrefs.setWordLevel(0);
		RelayVoice_Activity game = openVoice(home);
		List<String[]> rows = rows(game);
		// Before the player speaks, the list holds only the computer's start word.
		assertEquals(1, rows.size());
		assertEquals(WORDS.get(rows.get(0)[0]), rows.get(0)[1]);

		game.findViewById(R.id.start_btn).performClick();
		IntentForResult request = listen(game);
		assertEquals("ko-KR", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		// The prompt opens with the syllable to continue in brackets, for example "[차]" after the
		// start word 기차.
		assertTrue(request.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT).startsWith("[" + hint(game) + "]"));

		String word = dictionaryWord(game);
		// The result goes to the request taken after the start click; no second request is needed
		// for the first move.
		say(game, request, word);
		rows = rows(game);
		assertEquals(word, rows.get(1)[0]);
		assertEquals(WORDS.get(word), rows.get(1)[1]);
		// Three rows: start word, the player's word, and the computer's answer, which must begin
		// with the player's last syllable.
		assertEquals(3, rows.size());
		assertTrue(rows.get(2)[0].startsWith(word.substring(word.length() - 1)));
		// The points count up over time, so the score is read only after the clock has run.
		AppRunner.idle(3000);
		assertTrue(score(game) >= 10);
		// A new speech request after the computer's move shows the turn came back to the player.
		listen(game);
	}

	@Test
	public void spokenFormMapsToItsDictionaryWordWithItsPicture() {
		Start_Activity home = AppRunner.launch();
		GamePrefs.setWordLevel(0);
		// korearelay3 holds 기차는, 도장을 and 자동차를: reopen until the start word ends in 기, 도 or 자.
		RelayVoice_Activity game = openVoice(home);
		// Opens the game up to 30 times, leaving through the exit dialog each time, until the
		// start word ends in a syllable with a known inflected form below.
		for (int i = 0; i < 30 && "기도자".indexOf(hint(game)) < 0; i++) {
			quit(game);
			game = openVoice(home);
		}
		// The inflected form is one syllable longer than its dictionary word: "도장을" minus its last
		// character gives 도장, which the row must show instead of the heard form.
		String spoken = hint(game).equals("기") ? "기차는" : hint(game).equals("도") ? "도장을" : "자동차를";
		String word = spoken.substring(0, spoken.length() - 1);

		game.findViewById(R.id.start_btn).performClick();
		say(game, listen(game), spoken);
		List<String[]> rows = rows(game);
		assertEquals(word, rows.get(1)[0]);
		assertEquals(WORDS.get(word), rows.get(1)[1]);
		ListView list = game.findViewById(R.id.g_lv_relay);
		// Building row 1's view gives the player's row, whose picture must be shown with a loaded
		// bitmap.
		ImageView picture = list.getAdapter().getView(1, null, list).findViewById(R.id.word_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
	}

	@Test
	public void wrongAndUnknownWordsAreRefusedAndUnknownOnesCanBeSavedAsMyWords() {
		Start_Activity home = AppRunner.launch();
		RelayVoice_Activity game = openVoice(home);
		game.findViewById(R.id.start_btn).performClick();
		String last = hint(game);
		String wrongStart = BLOCKS.charAt((BLOCKS.indexOf(last) + 1) % BLOCKS.length()) + "도";
		say(game, listen(game), wrongStart);
		// A word that does not start with the syllable to continue is refused with the not-found
		// toast, and no row is added.
		assertEquals(game.getString(R.string.not_found), toast());
		assertEquals(1, rows(game).size());

		// Two unknown words, each offered as a My word, saved and then played once.
		for (int round = 0; round < 2; round++) {
			int count = rows(game).size();
			// The made-up word starts and ends with the syllable to continue, so the next hint
			// does not change: with 차 it is 차바차 in round 0 and then uses 다 in round 1.
			String mine = hint(game) + "바다".charAt(round) + hint(game);
			say(game, listen(game), mine);
			// An unknown word is refused, and the hint panel offers to add it: its number field
			// shows the add-word text and its message shows the word.
			assertEquals(View.VISIBLE, game.findViewById(R.id.hint_layout).getVisibility());
			assertEquals(game.getString(R.string.addword), text(game, R.id.iv_hint_num));
			assertEquals(mine, text(game, R.id.tv_hint_msg));
			assertEquals(count, rows(game).size());
			// The pass button on the panel saves the word, and the same word is then said again.
			game.findViewById(R.id.pass_btn).performClick();

			int score = score(game);
			say(game, listen(game), mine);
			List<String[]> rows = rows(game);
			assertTrue("not played: " + mine, rows.size() > count);
			assertEquals(mine, rows.get(count)[0]);
			// A saved My word has no dictionary meaning, so its row shows three hearts instead.
			assertEquals("♡♡♡", rows.get(count)[1]);
			AppRunner.idle(3000);
			// A saved My word is worth exactly 5 points once the count-up is over.
			assertEquals(score + 5, score(game));
			// Two more rows are expected: the player's word and the computer's answer.
			answered(game, count + 2);
		}

		// A word already in the list is refused: play on until one fits, at the latest when its block is used up.
		while (usedWord(game) == null) {
			int count = rows(game).size();
			say(game, listen(game), dictionaryWord(game));
			answered(game, count + 2);
		}
		int count = rows(game).size();
		int score = score(game);
		say(game, listen(game), usedWord(game));
		// Repeating a listed word gives the duplicate toast, and neither the list nor the score
		// changes, even after the clock has run.
		assertEquals(game.getString(R.string.relay_toast_duplicate), toast());
		AppRunner.idle(3000);
		assertEquals(count, rows(game).size());
		assertEquals(score, score(game));
	}

	@Test
	public void hintWrongWordAndPassesThenTheThirdPassEndsInTheRanking() {
		Start_Activity home = AppRunner.launch();
		GamePrefs.setNickName("Tester");
		GamePrefs.setTotalScore("AA          100004BB          100003CC          100002DD          100001"
				+ "EE          100000");
		// Three relay points: the hint arm costs one, which the number field and the stored points
		// both show as 2.
		AppPrefs.setRelayPoint(3);
		RelayVoice_Activity game = openVoice(home);
		game.findViewById(R.id.start_btn).performClick();
		IntentForResult request = listen(game);

		// The keyboard's hint key opens the arms panel; the hint arm then shows a known word that
		// starts with the syllable to continue.
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.arms_layout).getVisibility());
		game.findViewById(R.id.g_arm_hint).performClick();
		AppRunner.idle(500);
		assertEquals(View.VISIBLE, game.findViewById(R.id.hint_layout).getVisibility());
		String hinted = text(game, R.id.tv_hint_msg);
		assertTrue(hinted, WORDS.containsKey(hinted) && hinted.startsWith(hint(game)));
		assertEquals("2", text(game, R.id.iv_hint_num));
		assertEquals(2, AppPrefs.getRelayPoint());
		game.findViewById(R.id.pass_btn).performClick();
		assertEquals(View.INVISIBLE, game.findViewById(R.id.hint_layout).getVisibility());
		// The speech request taken before the hint is still pending, so the hinted word is
		// answered through it.
		say(game, request, hinted);
		assertEquals(hinted, rows(game).get(1)[0]);
		answered(game, 3);
		AppRunner.idle(3000);
		assertTrue(score(game) >= 10);

		// A word that nothing can follow is refused and costs a pass; "패스" passes the turn to the computer (its
		// toast stops once two passes are spent).
		say(game, listen(game), hint(game) + "별빛");
		assertEquals(game.getString(R.string.relay_toast_no), toast());
		assertEquals(3, rows(game).size());
		assertEquals(R.drawable.n_img_common_life_02, lives(game));
		// Saying "패스" spends a pass: the computer plays a fourth row and the lives image moves to
		// its third state.
		say(game, listen(game), "패스");
		answered(game, 4);
		assertEquals(R.drawable.n_img_common_life_03, lives(game));

		// The third pass ends the game: the ranking screen starts with request code 5, result 2
		// and the player's score.
		say(game, listen(game), "패스");
		IntentForResult ranking = AppRunner.nextStarted(game, 1000);
		assertEquals(Ranking_Activity.class.getName(), ranking.intent.getComponent().getClassName());
		assertEquals(5, ranking.requestCode);
		assertEquals(2, ranking.intent.getIntExtra("extras_game_result", -1));
		assertEquals(String.valueOf(score(game)), ranking.intent.getStringExtra("extras_game_myscore"));
		// The nickname is padded to 12 characters and, with a score far below the seeded
		// 100000-based entries' raw values, still ranks first in the popup's list.
		assertEquals("Tester      ", ranking.intent.getStringExtra("rank_0_name"));
		assertEquals(String.valueOf(score(game)), ranking.intent.getStringExtra("rank_0_score"));
		// The stored list gains the player's entry in front of AA's: for a score of 20 it begins
		// "Tester      100020AA".
		assertTrue(GamePrefs.getTotalScore().startsWith("Tester      " + (100000 + score(game)) + "AA"));

		Ranking_Activity popup = AppRunner.open(Ranking_Activity.class, ranking.intent);
		popup.findViewById(R.id.ib_finish).performClick();
		// The popup's result is passed back by hand, as Robolectric does not route it; that result
		// makes the game finish.
		shadowOf(game).receiveResult(ranking.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertTrue(game.isFinishing());
	}

	@Test
	public void surpriseMissionShows() {
		Start_Activity home = AppRunner.launch();
		RelayVoice_Activity game = openVoice(home);
		game.findViewById(R.id.start_btn).performClick();
		View mission = game.findViewById(R.id.g_rl_mission);
		// Plays at most 60 turns, preferring words the computer can answer, until the surprise
		// mission panel appears.
		for (int turn = 0; turn < 60 && mission.getVisibility() != View.VISIBLE; turn++) {
			String word = dictionaryWord(game);
			// With no playable word, or after more than 12 rows, a fresh game is opened so the
			// loop keeps producing new turns.
			if (word == null || rows(game).size() > 12) {
				// Out of words, or a long game: leave through the exit dialog and start a new one from home.
				quit(game);
				game = openVoice(home);
				game.findViewById(R.id.start_btn).performClick();
				mission = game.findViewById(R.id.g_rl_mission);
				continue;
			}
			int count = rows(game).size();
			say(game, listen(game), word);
			// Each turn waits for the player's row and the computer's reply before checking the
			// mission panel again.
			answered(game, count + 2);
		}
		assertEquals(View.VISIBLE, mission.getVisibility());
		assertTrue(text(game, R.id.surprise_mission).startsWith("깜짝미션!"));
	}

	@Test
	public void idiomArmMakesTheComputerStartAnIdiom() {
		Start_Activity home = AppRunner.launch();
		AppPrefs.setRelayPoint(3);
		RelayVoice_Activity game = openVoice(home);
		game.findViewById(R.id.start_btn).performClick();
		IntentForResult request = listen(game);
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		game.findViewById(R.id.g_arm_saja).performClick();
		// Choosing the idiom arm closes the arms panel straight away.
		assertEquals(View.GONE, game.findViewById(R.id.arms_layout).getVisibility());

		// No idiom continues a relay word, so the computer gives up and starts the next chain with an idiom.
		say(game, request, dictionaryWord(game));
		answered(game, 3);
		List<String[]> rows = rows(game);
		assertTrue(rows.get(2)[0], IDIOMS.contains(rows.get(2)[0]));
		// The idiom arm cost one of the three relay points, which the hint counter shows.
		assertEquals("2", text(game, R.id.g_ib_hint));
	}

	@Test
	public void savedGameIsRestoredAndBackAsksBeforeLeaving() {
		Start_Activity home = AppRunner.launch();
		RelayVoice_Activity game = openVoice(home);
		game.findViewById(R.id.start_btn).performClick();
		IntentForResult request = listen(game);
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		// With the joker arm on, a word not in WORDS such as 수시 is accepted and answered.
		game.findViewById(R.id.g_arm_joker).performClick();
		say(game, request, "수시"); // a word of the second dictionary, kept as used in the saved game
		answered(game, 3);
		List<String[]> played = rows(game);
		int score = score(game);

		// The play toggle saves the game, shows the save toast and closes the screen.
		game.findViewById(R.id.g_tb_game_play).performClick();
		assertEquals(game.getString(R.string.relay_toast_save), toast());
		assertTrue(game.isFinishing());

		game = openVoice(home);
		// After a restore it is the player's turn, so running the clock adds no computer row.
		AppRunner.idle(3000); // the player's turn: the computer does not play again
		List<String[]> restored = rows(game);
		// The restored list must match the saved one row by row, in words and in meanings.
		assertEquals(played.size(), restored.size());
		for (int i = 0; i < played.size(); i++) {
			assertEquals(played.get(i)[0], restored.get(i)[0]);
			assertEquals(played.get(i)[1], restored.get(i)[1]);
		}
		assertEquals(score, score(game));
		game.findViewById(R.id.start_btn).performClick();
		request = listen(game);
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		game.findViewById(R.id.g_arm_joker).performClick();
		// Even with the joker arm, the restored game still counts 수시 as used and refuses it as a
		// duplicate.
		say(game, request, "수시");
		assertEquals(played.size(), rows(game).size());
		assertEquals("이미 나온 단어입니다.", toast());

		// Back does not close the game; it starts the exit dialog with dialog type 2.
		pressBack(game);
		IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Exit_Activity.class.getName(), dialog.intent.getComponent().getClassName());
		assertEquals(2, dialog.intent.getIntExtra("extras_dialog_type", 0));
		assertFalse(game.isFinishing());
		Exit_Activity exit = AppRunner.open(Exit_Activity.class, dialog.intent);
		exit.findViewById(R.id.ib_ok).performClick();
		// The dialog's OK result is delivered by hand; only then does the game finish.
		shadowOf(game).receiveResult(dialog.intent, shadowOf(exit).getResultCode(), null);
		assertTrue(game.isFinishing());

		// Leaving through the dialog drops the saved game.
		game = openVoice(home);
		// A new game after leaving through the dialog starts fresh: one start row and a score of
		// 0.
		assertEquals(1, rows(game).size());
		assertEquals(0, score(game));
	}

	@Test
	public void typedWordIsJudgedAndAnEmptyDoneIsIgnored() {
		Start_Activity home = AppRunner.launch();
		RelayVoice_Activity game = openVoice(home);
		game.findViewById(R.id.start_btn).performClick();
		listen(game);
		EditText field = game.findViewById(R.id.et_settings_input_word);
		field.setText("");
		// Done on an empty field is ignored, and the list keeps its single start row.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, rows(game).size());

		// An unknown word typed without the voice keyboard command is refused and offered as a My word.
		String mine = hint(game) + "바" + hint(game);
		field.setText(mine);
		// The keyboard's enter key judges typed text like spoken text, so an unknown word opens
		// the add-word panel.
		game.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.hint_layout).getVisibility());
		assertEquals(game.getString(R.string.addword), text(game, R.id.iv_hint_num));
		assertEquals(mine, text(game, R.id.tv_hint_msg));
		assertEquals(1, rows(game).size());
	}

	@Test
	public void nameWordsAreNotHintedWhileNamesAreOff() throws Exception {
		Start_Activity home = AppRunner.launch();
		AppPrefs.setRelayPoint(3);
		// Every relay word is a person's name (type letter M); the default game rule leaves names off.
		File types = new File(home.getFilesDir(), "Zalrotro/korData/wordtype.dat");
		// The file keeps its length, and every byte becomes M. The hint then finds no word and
		// shows its not-found message.
		byte[] letters = new byte[(int) types.length()];
		Arrays.fill(letters, (byte) 'M');
		Files.write(types.toPath(), letters);
		RelayVoice_Activity game = openVoice(home);
		game.findViewById(R.id.start_btn).performClick();
		listen(game);
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		game.findViewById(R.id.g_arm_hint).performClick();
		AppRunner.idle(500);
		assertEquals("Cannot find word !", text(game, R.id.tv_hint_msg));
	}

	@Test
	public void eachSoundReleasesThePlayerItReplaces() throws Exception {
		Start_Activity home = AppRunner.launch();
		// Sounds last 500 ms here, so each one has ended within the idles below and a later sound
		// needs a new player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		RelayVoice_Activity game = openVoice(home);
		AppRunner.idle(1000); // the first turn's sound is done
		List<MediaPlayer> replaced = new ArrayList<>();
		// The first turn's player goes on the list before play starts, so it is checked for
		// release as well.
		replaced.add(player(game));
		game.findViewById(R.id.start_btn).performClick();
		for (int turn = 0; turn < 2; turn++) {
			int count = rows(game).size();
			say(game, listen(game), dictionaryWord(game));
			answered(game, count + 2);
			// Each turn must bring a player object not seen before.
			assertFalse(replaced.contains(player(game)));
			replaced.add(player(game));
		}
		// Only the player still current may stay unreleased; every one it replaced must be in the
		// END state.
		replaced.remove(player(game));
		for (MediaPlayer player : replaced) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	// --- helpers ---

	private static MediaPlayer player(RelayVoice_Activity game) throws ReflectiveOperationException {
		// Reads the screen's private mediaPlayer field by reflection, as no accessor exposes it.
		Field field = RelayVoice_Activity.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(game);
	}

	private static RelayVoice_Activity openVoice(Start_Activity home) {
		// The relay button opens the screen for the stored game mode, so mode 5 is set before each
		// click. The wait for that start is at most 5 s.
		GamePrefs.setGameMode(5);
		home.findViewById(R.id.ib_main_relay).performClick();
		IntentForResult next = AppRunner.nextStarted(home, 5000);
		assertEquals(RelayVoice_Activity.class.getName(), next.intent.getComponent().getClassName());
		return AppRunner.open(RelayVoice_Activity.class, next.intent);
	}

	/** Back, and OK in the exit dialog. */
	private static void quit(RelayVoice_Activity game) {
		// Back starts the exit dialog; that dialog is opened and confirmed, and its result is
		// passed back so the game finishes.
		pressBack(game);
		IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
		Exit_Activity exit = AppRunner.open(Exit_Activity.class, dialog.intent);
		exit.findViewById(R.id.ib_ok).performClick();
		shadowOf(game).receiveResult(dialog.intent, shadowOf(exit).getResultCode(), null);
		assertTrue(game.isFinishing());
	}

	/** A press of the Back key: down, then up. */
	private static void pressBack(Activity game) {
		// Both key events are sent, as the screen may act on either the down or the up event.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the clock until the screen asks for speech, and returns that request. */
	private static IntentForResult listen(Activity game) {
		// Waits up to 10 s of clock time; the action check fails with the intent's text if some
		// other screen was started.
		IntentForResult request = AppRunner.nextStarted(game, 10000);
		assertNotNull("no speech request", request);
		assertEquals(request.intent.toString(), RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
		return request;
	}

	/** The recogniser's answer: the heard candidates, best first. */
	private static void say(Activity game, IntentForResult request, String... heard) {
		Intent data = new Intent();
		// The heard words travel as the recogniser's results list with RESULT_OK, delivered
		// against the request's own intent.
		data.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard)));
		shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, data);
	}

	/** Runs the clock until the list holds {@code count} rows, and the last word's points (up to 5 s) have counted up. */
	private static void answered(Activity game, int count) {
		ListAdapter rows = ((ListView) game.findViewById(R.id.g_lv_relay)).getAdapter();
		// Polls in 100 ms steps for at most 30 s until the list holds count rows. A further 5.5 s
		// then lets the points count up.
		for (int i = 0; i < 300 && rows.getCount() < count; i++) {
			AppRunner.idle(100);
		}
		assertEquals(count, rows.getCount());
		AppRunner.idle(5500);
	}

	/**
	 * An unused relay word that starts with the syllable to continue, preferring one the computer can answer (so a
	 * game never runs out of start words), or null.
	 */
	private static String dictionaryWord(Activity game) {
		List<String> used = new ArrayList<>();
		for (String[] row : rows(game)) {
			used.add(row[0]);
		}
		// The last listed word's last syllable is the one to continue.
		String last = used.get(used.size() - 1);
		String any = null;
		for (String word : WORDS.keySet()) {
			// For example, after 기차 the candidates are 차고, 차도 and 차장. 차고 is returned if an unused
			// word starting with 고, such as 고기, remains for the computer.
			if (word.startsWith(last.substring(last.length() - 1)) && !used.contains(word)) {
				for (String next : WORDS.keySet()) {
					if (!next.equals(word) && !used.contains(next)
							&& next.startsWith(word.substring(word.length() - 1))) {
						return word;
					}
				}
				// If no candidate has such a follow-up, the first one found is returned; with no
				// candidate at all the result is null.
				if (any == null) {
					any = word;
				}
			}
		}
		return any;
	}

	/** A word in the list that starts with the syllable to continue, or null. */
	private static String usedWord(Activity game) {
		List<String[]> rows = rows(game);
		String last = rows.get(rows.size() - 1)[0];
		for (String[] row : rows) {
			// The scan starts at row 0, so the earliest matching word is returned.
			if (row[0].startsWith(last.substring(last.length() - 1))) {
				return row[0];
			}
		}
		return null;
	}

	/** The syllable to continue: the last syllable of the last word in the list. */
	private static String hint(Activity game) {
		List<String[]> rows = rows(game);
		String last = rows.get(rows.size() - 1)[0];
		return last.substring(last.length() - 1);
	}

	/** The list's rows as the player sees them: {word, meaning}. */
	private static List<String[]> rows(Activity game) {
		ListView list = game.findViewById(R.id.g_lv_relay);
		ListAdapter adapter = list.getAdapter();
		List<String[]> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Computer rows show their word in insertitem0; the player's rows use insertitem1 and
			// sol1. Visibility tells which pair to read.
			boolean computer = row.findViewById(R.id.insertitem0).getVisibility() == View.VISIBLE;
			rows.add(new String[] { text(row, computer ? R.id.insertitem0 : R.id.insertitem1),
					text(row, computer ? R.id.sol0 : R.id.sol1) });
		}
		return rows;
	}

	private static int lives(Activity game) {
		// Returns the resource id the lives image was created from, which the pass test compares
		// with the life drawables.
		return shadowOf(((ImageView) game.findViewById(R.id.g_iv_keyboard_out_count)).getDrawable())
				.getCreatedFromResId();
	}

	private static int score(Activity game) {
		return Integer.parseInt(text(game, R.id.g_tv_keyboard_score));
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		// Trimmed, because the score and hint views may pad their text.
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	private static String toast() {
		// The game shows custom toasts, so the text is read from the latest toast's own view.
		return text(ShadowToast.getLatestToast().getView(), R.id.zalrotro_toast);
	}
}

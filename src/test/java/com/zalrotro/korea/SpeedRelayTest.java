/*
 * Drives the speed relay game (game mode 2) in Robolectric, always entering it from the home
 * screen's relay button through the started intent and then acting like a player: it types into
 * the input field, clicks enter and reads back the list rows, score, timer, toasts and started
 * activities. Time passes only through AppRunner.idle, so each wait for the computer's answer or
 * the score count-up is an explicit clock step. The helpers rebuild the game state from the list
 * alone: the last row's final syllable is the one to continue. The media players the app creates
 * are collected per test so music and sound clips can be checked.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.Ranking_Activity;
import com.zalrotro.korea.activity.SpeedRelay_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The speed relay (issue 4), played from the home screen's relay button in game mode 2. */
@RunWith(RobolectricTestRunner.class)
public class SpeedRelayTest {
	/** The bundled relay words (korearelay.dat) and their english.dat texts. */
	private static final Map<String, String> WORDS = new LinkedHashMap<>();
	/** The block syllables every relay word starts and ends with. */
	private static final String BLOCKS = "고구기도수시자장차";

	static {
		// Entries alternate word and English text, and every word starts and ends with a syllable
		// of BLOCKS, which the helpers that pick a continuing word depend on.
		String[] table = { "고기", "meat", "고도", "altitude", "고려청자", "Goryeo celadon", "고장", "breakdown", "구급차",
				"ambulance", "구기", "ball game", "구장", "ballpark", "기도", "prayer", "기자", "reporter", "기차", "train",
				"도구", "tool", "도시", "city", "도장", "seal, stamp", "수고", "effort, trouble", "수기", "memoir", "수도",
				"capital city", "시구", "ceremonial first pitch", "시기", "time, period", "시장", "market", "자구",
				"wording", "자동차", "car", "자수", "embroidery", "장기", "janggi (Korean chess)", "장수", "longevity",
				"장자", "eldest son", "차고", "garage", "차도", "roadway", "차장", "conductor" };
		// Reads the table two at a time, so its length must stay even or table[i + 1] throws; the
		// LinkedHashMap keeps table order, which makes dictionaryWord's choice repeatable.
		for (int i = 0; i < table.length; i += 2) {
			WORDS.put(table[i], table[i + 1]);
		}
	}

	/**
	 * Filled by the create listener set before each test; JUnit makes a new instance per test, so
	 * one test's players never leak into another.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void mediaHost() {
		// Robolectric's media player stands for the device's and plays every source. Each source is given an hour,
		// as Robolectric's replay of a looping source can spin at its end. Each player the app creates is reported.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void gameStartsFromHomeWithWordLabelMusicTimerAndBadge() {
		Start_Activity home = AppRunner.launch();
		// Set after launch but before the relay button is clicked, so the new game reads stage 12,
		// which the badge check below expects as img_tt_lv12.
		GamePrefs.setWordLevel(0);
		GamePrefs.setStageNum(12);
		SpeedRelay_Activity game = openSpeed(home);

		List<String[]> rows = rows(game);
		// Before the player types, the list holds only the computer's start word.
		assertEquals(1, rows.size());
		String start = rows.get(0)[0];
		assertTrue(start, WORDS.containsKey(start));
		assertEquals(WORDS.get(start), rows.get(0)[1]);
		// The input's hint is the syllable to continue, e.g. 장 after the start word 시장.
		assertEquals(start.substring(start.length() - 1),
				((EditText) game.findViewById(R.id.et_settings_input_word)).getHint().toString());
		List<String> missions = Arrays.asList(game.getResources().getStringArray(R.array.mission_type));
		assertTrue(missions.contains(text(game, R.id.display_mission)));
		// A looping, playing player counts as the background music (see musicPlaying).
		assertTrue(musicPlaying());
		assertEquals(game.getResources().getIdentifier("img_tt_lv12", "drawable", game.getPackageName()),
				shadowOf(game.findViewById(R.id.iv_title_level_img).getBackground()).getCreatedFromResId());

		AppRunner.idle(10000);
		String shown = text(game, R.id.timer_time);
		// A limit of 120 seconds leaves 01:50 after 10 s, or 01:49 if a tick lands at the
		// boundary.
		assertTrue(shown, shown.equals("01:49") || shown.equals("01:50"));
		// The bar shows elapsed seconds: for 01:50 it is 120 - 60 - 50 = 10, for 01:49 it is 11;
		// this only holds while the minutes field reads 01.
		assertEquals(120 - 60 - Integer.parseInt(shown.substring(3)),
				((ProgressBar) game.findViewById(R.id.g_pb_keyboard_limited_time)).getProgress());
	}

	@Test
	public void typedWordsFromTheDictionariesAndMyWordsArePlayedScoredAndAnswered() throws Exception {
		Start_Activity home = AppRunner.launch();
		// After this click the game must play no looping music, as asserted once the game is open.
		home.findViewById(R.id.g_dic_sound).performClick();
		GamePrefs.setWordLevel(0);
		// Written before the game opens so its My word count and file are in place.
		writeMyWords();
		// The second dictionary holds 고시, 수시 and 시차: reopen until the start word ends in 고, 수 or 시.
		SpeedRelay_Activity game = openSpeed(home);
		// Up to 40 retries; indexOf is negative while the hint is a syllable none of 고시, 수시 and 시차
		// starts with, and Back before any typed word closes the game.
		for (int i = 0; i < 40 && "고수시".indexOf(hint(game)) < 0; i++) {
			pressBack(game);
			assertTrue(game.isFinishing());
			game = openSpeed(home);
		}
		assertFalse(musicPlaying());

		// Picks the second-dictionary word that starts with the current hint.
		String second = hint(game).equals("고") ? "고시" : hint(game).equals("수") ? "수시" : "시차";
		type(game, second);
		List<String[]> rows = rows(game);
		assertEquals(2, rows.size());
		assertEquals(second, rows.get(1)[0]);
		String meaning = second.equals("고시") ? "state examination" : second.equals("수시") ? "at any time"
				: "time difference";
		// Second-dictionary texts are shown in parentheses, while bundled words show their
		// english.dat text as is.
		assertEquals("(" + meaning + ")", rows.get(1)[1]);
		// Waits for the third row, the computer's reply to the typed word.
		answered(game, 3);
		// At least 5, as the mission shown may halve the 10 points a dictionary word can score.
		assertTrue(score(game) >= 5);

		int before = score(game);
		String word = dictionaryWord(game);
		type(game, word);
		rows = rows(game);
		// Row 3, after the start word, the typed word and the computer's reply.
		assertEquals(word, rows.get(3)[0]);
		assertEquals(WORDS.get(word), rows.get(3)[1]);
		answered(game, 5);
		assertTrue(score(game) >= before + 5);

		before = score(game);
		List<String> used = new ArrayList<>();
		for (String[] row : rows) {
			used.add(row[0]);
		}
		String next = null; // the computer goes on from the My word's last syllable
		// Keeps the last match in table order, so next is the first syllable of an unused word
		// that does not start with the hint, leaving the computer a word to answer with.
		for (String other : WORDS.keySet()) {
			if (!other.startsWith(hint(game)) && !used.contains(other)) {
				next = other.substring(0, 1);
			}
		}
		// Every X별Y pair of block syllables is in myword.dat, so this word, e.g. 기별차, is a My
		// word.
		String mine = hint(game) + "별" + next;
		type(game, mine);
		rows = rows(game);
		assertEquals("not played: " + mine, 6, rows.size());
		assertEquals(mine, rows.get(5)[0]);
		// A My word carries ♡♡♡ instead of a meaning.
		assertEquals("♡♡♡", rows.get(5)[1]);
		AppRunner.idle(3000);
		// After 3 s the count-up has settled, and a My word adds exactly 5.
		assertEquals(before + 5, score(game));
		answered(game, 7);
		assertTrue(rows(game).get(6)[0].startsWith(next));
	}

	@Test
	public void refusedEntriesChangeNothing() {
		Start_Activity home = AppRunner.launch();
		SpeedRelay_Activity game = openSpeed(home);
		String last = hint(game);
		// Takes the next block syllable after the hint, wrapping at the end: for hint 차 this gives
		// 고도, a real word that starts with the wrong syllable.
		String wrongStart = BLOCKS.charAt((BLOCKS.indexOf(last) + 1) % BLOCKS.length()) + "도";

		type(game, wrongStart);
		assertEquals(game.getString(R.string.not_found), toast());
		// Right first syllable, but the word is in no dictionary.
		type(game, last + "없는말");
		assertEquals(game.getString(R.string.relay_toast_wrong), toast());
		// Cleared so the check below sees only what the blank entries produce.
		ShadowToast.reset();
		type(game, "");
		type(game, " ");
		assertEquals(null, ShadowToast.getLatestToast());
		AppRunner.idle(3000);
		// Refused entries add no row and no score, even after the score timer's 3 s.
		assertEquals(1, rows(game).size());
		assertEquals(0, score(game));

		// Play on until a word already in the list fits: at the latest when every word of the block is used.
		while (usedWord(game) == null) {
			// Each pass adds the player's word and the computer's answer, hence count + 2.
			int count = rows(game).size();
			type(game, dictionaryWord(game));
			answered(game, count + 2);
		}
		int count = rows(game).size();
		int score = score(game);
		// A word already in the list that fits the hint must be refused as a duplicate.
		type(game, usedWord(game));
		assertEquals(game.getString(R.string.relay_toast_duplicate), toast());
		AppRunner.idle(3000);
		assertEquals(count, rows(game).size());
		assertEquals(score, score(game));
	}

	@Test
	public void surpriseMissionShowsWithItsSoundClip() throws Exception {
		Start_Activity home = AppRunner.launch();
		SpeedRelay_Activity game = openSpeed(home);
		// The clip the mission is expected to extract and play.
		File clip = new File(game.getFilesDir(), "Zalrotro/sound/sound.mp3");
		View mission = game.findViewById(R.id.g_rl_mission);
		// At most 60 turns; the loop ends once the mission layout shows.
		for (int turn = 0; turn < 60 && mission.getVisibility() != View.VISIBLE; turn++) {
			String word = dictionaryWord(game);
			if (word == null || rows(game).size() > 12) {
				// Out of words, or a long game: leave through the exit dialog and start a new one from home.
				quit(game);
				game = openSpeed(home);
				mission = game.findViewById(R.id.g_rl_mission);
				continue;
			}
			int count = rows(game).size();
			type(game, word);
			answered(game, count + 2);
		}
		assertEquals(View.VISIBLE, mission.getVisibility());
		String line = text(game, R.id.surprise_mission);
		assertTrue(line, line.startsWith("깜짝미션!"));
		byte[] sum = Files.readAllBytes(new File(game.getFilesDir(), "Zalrotro/sound/sound.sum").toPath());
		// clip 6: sound.idx records 4 and 5 hold its first and end 10000-byte block
		String[] idx = new String(Files.readAllBytes(new File(game.getFilesDir(), "Zalrotro/sound/sound.idx").toPath()))
				.split("\n");
		// The clip must equal the bytes from the first block up to the end block, end excluded: if
		// the records read 3 and 5, that is bytes 30000 to 49999; trim drops stray spaces or
		// carriage returns.
		assertArrayEquals(Arrays.copyOfRange(sum, Integer.parseInt(idx[4].trim()) * 10000,
				Integer.parseInt(idx[5].trim()) * 10000), Files.readAllBytes(clip.toPath()));
		MediaPlayer effect = null;
		for (MediaPlayer player : players) {
			// The clip's player is found by its data source; if several match, the last one
			// created wins.
			if (DataSource.toDataSource(clip.getPath()).equals(shadowOf(player).getDataSource())) {
				effect = player;
			}
		}
		assertNotNull(effect);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(effect).getState()); // the clip plays on
		// Simulates the clip reaching its end.
		shadowOf(effect).invokeCompletionListener();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState()); // released when it is done
	}

	@Test
	public void timeUpRanksTheScoreIntoTheSpeedTableAndOpensTheRanking() {
		Start_Activity home = AppRunner.launch();
		GamePrefs.setNickName("Tester");
		// Five entries of a 12-character padded name and a six-digit score stored as 100000 plus
		// the score, best first: 100004 means 4.
		GamePrefs.setSpeedScore("AA          100004BB          100003CC          100002DD          100001"
				+ "EE          100000");
		SpeedRelay_Activity game = openSpeed(home);
		type(game, dictionaryWord(game));
		answered(game, 3);
		int score = score(game);
		assertTrue(score >= 5);

		// 121 s passes the 120-second limit, so the game must end and rank.
		AppRunner.idle(121000);
		IntentForResult ranking = shadowOf(game).getNextStartedActivityForResult();
		assertNotNull(ranking);
		assertEquals(Ranking_Activity.class.getName(), ranking.intent.getComponent().getClassName());
		// The ranking opens for result with request code 5.
		assertEquals(5, ranking.requestCode);
		assertEquals(String.valueOf(score), ranking.intent.getStringExtra("extras_game_myscore"));
		// Names keep their 12-character padding in the extras.
		assertEquals("Tester      ", ranking.intent.getStringExtra("rank_0_name"));
		assertEquals(String.valueOf(score), ranking.intent.getStringExtra("rank_0_score"));
		assertEquals("AA          ", ranking.intent.getStringExtra("rank_1_name"));
		// The new score goes first, e.g. a score of 5 makes the table start "Tester      100005AA
		// 100004".
		assertTrue(GamePrefs.getSpeedScore().startsWith("Tester      " + (100000 + score) + "AA          100004"));

		Ranking_Activity popup = AppRunner.open(Ranking_Activity.class, ranking.intent);
		// The popup shows the name without its padding, since text() trims.
		assertEquals("Tester", text(popup, R.id.tv_ranking_name_0));
		popup.findViewById(R.id.ib_restart).performClick();
		// Delivers the restart result to the game, which must reset to the start word and score 0
		// and keep running.
		shadowOf(game).receiveResult(ranking.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertEquals(1, rows(game).size());
		assertEquals(0, score(game));
		assertFalse(game.isFinishing());
	}

	@Test
	public void backClosesBeforeTheFirstWordAndOpensTheExitDialogAfterIt() {
		Start_Activity home = AppRunner.launch();
		SpeedRelay_Activity game = openSpeed(home);
		pressBack(game);
		// Before the first typed word, Back closes the game without asking.
		assertTrue(game.isFinishing());

		game = openSpeed(home);
		type(game, dictionaryWord(game));
		pressBack(game);
		assertFalse(game.isFinishing());
		// After a word, Back opens the exit dialog for result instead, with dialog type 2.
		IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Exit_Activity.class.getName(), dialog.intent.getComponent().getClassName());
		assertEquals(2, dialog.intent.getIntExtra("extras_dialog_type", 0));
		Exit_Activity exit = AppRunner.open(Exit_Activity.class, dialog.intent);
		exit.findViewById(R.id.ib_ok).performClick();
		// The OK result from the dialog finishes the game.
		shadowOf(game).receiveResult(dialog.intent, shadowOf(exit).getResultCode(), null);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theTimeLimitRunsOnAfterTheHintAndWithNoHintLeft() {
		Start_Activity home = AppRunner.launch();
		// One relay point, so one hint is available, as the count reaching 0 below shows.
		AppPrefs.setRelayPoint(1);
		SpeedRelay_Activity game = openSpeed(home);
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		AppRunner.idle(500);
		assertEquals("0", text(game, R.id.iv_hint_num)); // the one hint shows a word
		// Closes the hint panel; the clock must then run again.
		game.findViewById(R.id.pass_btn).performClick();
		String shown = text(game, R.id.timer_time);
		AppRunner.idle(5000);
		assertNotEquals(shown, text(game, R.id.timer_time)); // the clock runs on once the hint panel closes

		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick(); // no hint left: the hint dialog
		// With no hint left, the click opens the hint dialog with request code 11.
		assertEquals(11, shadowOf(game).getNextStartedActivityForResult().requestCode);
		shown = text(game, R.id.timer_time);
		AppRunner.idle(5000);
		// The clock keeps running while that dialog is open.
		assertNotEquals(shown, text(game, R.id.timer_time));
	}

	@Test
	public void aSecondWordBeforeTheReplyIsScoredOnItsOwnAndAnsweredOnce() throws Exception {
		Start_Activity home = AppRunner.launch();
		writeMyWords();
		List<String> missions = Arrays.asList(home.getResources().getStringArray(R.array.mission_type));
		SpeedRelay_Activity game = openSpeed(home);
		// Under a mission of 5+, 3 or 4 syllables (0, 6, 7) a dictionary word scores 5, else 10.
		while (Arrays.asList(0, 6, 7).contains(missions.indexOf(text(game, R.id.display_mission)))) {
			// Reopens until the mission lets a dictionary word score 10, so the total below is
			// exactly 15.
			pressBack(game);
			game = openSpeed(home);
		}
		type(game, hint(game) + "별시"); // a My word: 5 points
		type(game, "시차"); // at once, a word of the second dictionary: 10 points
		AppRunner.idle(5000);
		List<String[]> rows = rows(game);
		assertEquals(4, rows.size()); // one answer, to the last word
		assertTrue(rows.get(3)[0], rows.get(3)[0].startsWith("차"));
		// 5 for the My word and 10 for 시차, each scored on its own.
		assertEquals(15, score(game));
	}

	@Test
	public void aClosedGameRunsNoTimerOn() {
		Start_Activity home = AppRunner.launch();
		GamePrefs.setGameMode(2);
		home.findViewById(R.id.ib_main_relay).performClick();
		// Built through a controller so the test can run pause, stop and destroy itself.
		ActivityController<SpeedRelay_Activity> controller = Robolectric
				.buildActivity(SpeedRelay_Activity.class, AppRunner.nextStarted(home, 5000).intent).setup();
		SpeedRelay_Activity game = controller.get();
		type(game, dictionaryWord(game));
		type(game, dictionaryWord(game)); // its score timer replaces the first word's, which still counts
		quit(game); // while the scores count up and the computer's answer waits
		controller.pause().stop().destroy();
		// 130 s passes the time limit; a timer left running would start the ranking screen.
		AppRunner.idle(130000);
		assertNull(shadowOf(game).getNextStartedActivityForResult()); // no ranking screen
	}

	@Test
	public void wordsOfALockedLetterCategoryAreNotOffered() throws Exception {
		SpeedRelay_Activity game = openSpeed(AppRunner.launch()); // the default game rule locks categories N, S and M
		File types = new File(game.getFilesDir(), "Zalrotro/korData/wordtype.dat");
		// Overwrites every byte of wordtype.dat with N, so every word falls into a locked
		// category.
		byte[] letters = new byte[(int) types.length()];
		Arrays.fill(letters, (byte) 'N');
		Files.write(types.toPath(), letters);
		game.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		AppRunner.idle(500);
		// With every word locked, the hint finds nothing.
		assertEquals("Cannot find word !", text(game, R.id.tv_hint_msg));
	}

	// --- helpers ---

	private SpeedRelay_Activity openSpeed(Start_Activity home) {
		// Mode 2 makes the relay button start the speed relay.
		GamePrefs.setGameMode(2);
		home.findViewById(R.id.ib_main_relay).performClick();
		// Waits up to 5000 ms of clock time for the started intent.
		IntentForResult next = AppRunner.nextStarted(home, 5000);
		assertEquals(SpeedRelay_Activity.class.getName(), next.intent.getComponent().getClassName());
		return AppRunner.open(SpeedRelay_Activity.class, next.intent);
	}

	/** My words as the relay screens and MyWord_Activity store them: 20-byte KSC5601 records, count in prefs. */
	private static void writeMyWords() throws Exception {
		// Resolved from the application context, the same files directory the game reads.
		File file = new File(AppContextHolder.getContext().getFilesDir(), "Zalrotro/wordDir/myword.dat");
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			// 9 × 9 = 81 records: record i holds the pair of block syllables i / 9 and i % 9
			// joined by 별.
			for (int i = 0; i < BLOCKS.length() * BLOCKS.length(); i++) {
				out.seek(i * 20);
				String word = BLOCKS.charAt(i / BLOCKS.length()) + "별" + BLOCKS.charAt(i % BLOCKS.length());
				// KSC5601 encodes each Hangul syllable in 2 bytes, so 3 syllables take 6 bytes and
				// the padding fills the other 14 of the 20.
				out.write((word + "                    ").getBytes("KSC5601"), 0, 20);
			}
		}
		// The record count, 81, is what the game reads to know how many My words exist.
		GamePrefs.setSoundChar(BLOCKS.length() * BLOCKS.length());
	}

	private static void type(Activity game, String word) {
		((EditText) game.findViewById(R.id.et_settings_input_word)).setText(word);
		// The enter key submits whatever the field holds.
		game.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
	}

	/** A press of the Back key: down, then up. */
	private static void pressBack(Activity game) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Back after the first word, and OK in the exit dialog. */
	private static void quit(SpeedRelay_Activity game) {
		pressBack(game);
		// Back after a word starts the exit dialog, which this reads back.
		IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
		Exit_Activity exit = AppRunner.open(Exit_Activity.class, dialog.intent);
		exit.findViewById(R.id.ib_ok).performClick();
		shadowOf(game).receiveResult(dialog.intent, shadowOf(exit).getResultCode(), null);
		assertTrue(game.isFinishing());
	}

	/** A word in the list that starts with the syllable to continue, or null. */
	private static String usedWord(Activity game) {
		List<String[]> rows = rows(game);
		String last = rows.get(rows.size() - 1)[0];
		for (String[] row : rows) {
			// Compares against the last syllable of the last row, the syllable to continue.
			if (row[0].startsWith(last.substring(last.length() - 1))) {
				return row[0];
			}
		}
		return null;
	}

	/** Runs the clock until the list holds {@code count} rows (the computer's answer or its new word). */
	private static void answered(Activity game, int count) {
		ListAdapter rows = ((ListView) game.findViewById(R.id.g_lv_relay)).getAdapter();
		// Polls up to 300 × 100 ms, 30 s of clock time, for the expected row count.
		for (int i = 0; i < 300 && rows.getCount() < count; i++) {
			AppRunner.idle(100);
		}
		// Fails if the count was never reached or was exceeded.
		assertEquals(count, rows.getCount());
		// Three more seconds let the score count-up settle before the score is read.
		AppRunner.idle(3000);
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
		String last = used.get(used.size() - 1);
		String any = null;
		for (String word : WORDS.keySet()) {
			// A candidate starts with the hint and is not yet in the list.
			if (word.startsWith(last.substring(last.length() - 1)) && !used.contains(word)) {
				for (String next : WORDS.keySet()) {
					// Returns the candidate at once if some other unused word continues from its
					// last syllable: for hint 차, 차고 wins if an unused word starting with 고 is
					// left.
					if (!next.equals(word) && !used.contains(next)
							&& next.startsWith(word.substring(word.length() - 1))) {
						return word;
					}
				}
				// Otherwise keeps the first candidate in table order as a fallback.
				if (any == null) {
					any = word;
				}
			}
		}
		// Null only when no unused word starts with the hint.
		return any;
	}

	/** The syllable to continue: the last syllable of the last word in the list. */
	private static String hint(Activity game) {
		List<String[]> rows = rows(game);
		String last = rows.get(rows.size() - 1)[0];
		return last.substring(last.length() - 1);
	}

	/** The list's rows as the player sees them: {word, label}. */
	private static List<String[]> rows(Activity game) {
		ListView list = game.findViewById(R.id.g_lv_relay);
		ListAdapter adapter = list.getAdapter();
		List<String[]> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// A visible insertitem0 marks a computer row; the player's rows use insertitem1 and
			// sol1.
			boolean computer = row.findViewById(R.id.insertitem0).getVisibility() == View.VISIBLE;
			rows.add(new String[] { text(row, computer ? R.id.insertitem0 : R.id.insertitem1),
					text(row, computer ? R.id.sol0 : R.id.sol1) });
		}
		return rows;
	}

	private static int score(Activity game) {
		// Throws if the score view holds anything but a number.
		return Integer.parseInt(text(game, R.id.g_tv_keyboard_score));
	}

	private static String text(Activity activity, int id) {
		// Reads through the decor view, so any view in the window can be found.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		// Trims, so padded names and spaces around a score compare plainly.
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	private static String toast() {
		// The app's toast has its own layout holding the text; with no toast shown this throws.
		return text(ShadowToast.getLatestToast().getView(), R.id.zalrotro_toast);
	}

	private boolean musicPlaying() {
		for (MediaPlayer player : players) {
			// Only a playing, looping player counts as music; one-shot effects like the mission
			// clip do not.
			if (player.isPlaying() && player.isLooping()) {
				return true;
			}
		}
		return false;
	}
}

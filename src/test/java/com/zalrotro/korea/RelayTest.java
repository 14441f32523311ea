/*
 * Plays the single-player relay against the computer through the screens a user would use,
 * starting from AppRunner.launch and the home screen's buttons. Started screens are found with
 * next and follow, and once they finish, reply hands their results back, since every hop between
 * screens is driven by hand. The static tables list what the bundled data is expected to hold. The
 * helpers answers, playable, smartAnswer and playUntilAUsedWordFits pick moves from those tables
 * to steer a game whose start word and computer replies vary. play submits a word, idles 5.5 s so
 * the score and the computer's answer land, and checks that no word is listed twice.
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.activity.Choseng_Activity;
import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.Ranking_Activity;
import com.zalrotro.korea.activity.Relay_Activity;
import com.zalrotro.korea.activity.Relay_Activity.RelayEntry;
import com.zalrotro.korea.activity.Select_Rule_Activity;
import com.zalrotro.korea.activity.Settings_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.activity.WebView_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The word relay (Relay_Activity) as the home screen's relay button opens it, played on the bundled data
 * (src/main/assets/Zalrotro, the word table of reference D_data_files.md section 12.2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class RelayTest {
	/** The 28 relay words of korearelay.dat (grade 1, wordtype 1), with their english.dat and hanjaword.dat texts. */
	static final Map<String, String[]> WORDS = new HashMap<>();
	/**
	 * The same words as WORDS, in the table's order. That order decides which answer the helpers
	 * pick first.
	 */
	static final List<String> RELAY = new ArrayList<>();
	/** total0.idx positions 1..23: the words a game can start with. */
	static final List<String> STARTS = Arrays.asList("기자", "기도", "차도", "차고", "차장", "도시", "도구", "도장", "시장",
			"시기", "시구", "장기", "장수", "장자", "구장", "구기", "구급차", "수도", "수고", "수기", "고기", "고장", "고도");
	/**
	 * Idioms the dictionary is expected to hold. playable offers them as moves, and the mission
	 * and arm tests use them.
	 */
	static final List<String> IDIOMS = Arrays.asList("금상첨화", "다다익선", "대기만성", "동문서답", "백발백중", "사필귀정",
			"십중팔구", "오리무중", "우왕좌왕", "유비무환", "이심전심", "일석이조", "일취월장", "작심삼일", "전화위복", "죽마고우",
			"천고마비", "팔방미인");
	/** Words with a picture in sound/total.sum (useidx 2..5). */
	static final List<String> PICTURES = Arrays.asList("구급차", "기차", "도장", "자동차");
	/** totalchoseng.idx: the words of the initial-consonant quiz. */
	static final List<String> QUIZ = Arrays.asList("기차", "자동차", "도장", "구급차", "도시", "시장", "고기", "수도", "차고",
			"기자");

	static {
		// Each row is the word, its English text and its hanja text; 고기 has an empty hanja text.
		String[][] table = {{"고기", "meat", ""}, {"고도", "altitude", "高度"}, {"고려청자", "Goryeo celadon", "高麗靑磁"},
				{"고장", "breakdown", "故障"}, {"구급차", "ambulance", "救急車"}, {"구기", "ball game", "球技"},
				{"구장", "ballpark", "球場"}, {"기도", "prayer", "祈禱"}, {"기자", "reporter", "記者"}, {"기차", "train", "汽車"},
				{"도구", "tool", "道具"}, {"도시", "city", "都市"}, {"도장", "seal, stamp", "圖章"},
				{"수고", "effort, trouble", "受苦"}, {"수기", "memoir", "手記"}, {"수도", "capital city", "首都"},
				{"시구", "ceremonial first pitch", "始球"}, {"시기", "time, period", "時期"}, {"시장", "market", "市場"},
				{"자구", "wording", "字句"}, {"자동차", "car", "自動車"}, {"자수", "embroidery", "刺繡"},
				{"장기", "janggi (Korean chess)", "將棋"}, {"장수", "longevity", "長壽"}, {"장자", "eldest son", "長子"},
				{"차고", "garage", "車庫"}, {"차도", "roadway", "車道"}, {"차장", "conductor", "車掌"}};
		for (String[] row : table) {
			// WORDS keeps index 0 for English and index 1 for hanja, the two explanation languages
			// the tests switch between.
			WORDS.put(row[0], new String[] {row[1], row[2]});
			RELAY.add(row[0]);
		}
	}

	// ---- driving the app --------------------------------------------------------------------------------------

	/** The next screen of this type that the app started (other started screens are passed over), or null. */
	static Intent next(Activity from, Class<?> type) {
		IntentForResult started;
		// Each call takes an intent off the queue, so screens passed over here are gone for later
		// calls. Intents without a component, such as the speech request, are passed over too.
		while ((started = shadowOf(from).getNextStartedActivityForResult()) != null) {
			if (started.intent.getComponent() != null
					&& started.intent.getComponent().getClassName().equals(type.getName())) {
				return started.intent;
			}
		}
		return null;
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = next(from, type);
		// Fails with the screen's name when nothing of this type was started.
		assertNotNull(type.getSimpleName() + " was not started", intent);
		return AppRunner.open(type, intent);
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void reply(Activity from, Intent request, Activity child) {
		// The child has to have finished, because its result code and data are read from it as
		// they stand.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static Settings_Activity settings(Start_Activity home) {
		home.findViewById(R.id.ib_main_setting).performClick();
		return follow(home, Settings_Activity.class);
	}

	static Relay_Activity relay(Start_Activity home) {
		// Each click starts a new relay screen from the home screen's relay button.
		home.findViewById(R.id.ib_main_relay).performClick();
		return follow(home, Relay_Activity.class);
	}

	static List<RelayEntry> rows(Relay_Activity relay) {
		ListView list = relay.findViewById(R.id.g_lv_relay);
		List<RelayEntry> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads the entries straight from the adapter, so no row views are needed.
			rows.add((RelayEntry) list.getAdapter().getItem(i));
		}
		return rows;
	}

	static List<String> words(Relay_Activity relay) {
		List<String> words = new ArrayList<>();
		for (RelayEntry row : rows(relay)) {
			// Words are trimmed here because every comparison in the tests uses them without
			// padding.
			words.add(row.getWord().trim());
		}
		return words;
	}

	static RelayEntry lastRow(Relay_Activity relay) {
		List<RelayEntry> rows = rows(relay);
		// Fails on an empty list, so key must not be asked for before any row exists.
		return rows.get(rows.size() - 1);
	}

	/**
	 * Returns the last syllable: last("구급차") is "차". An empty word throws.
	 */
	static String last(String word) {
		return word.substring(word.length() - 1);
	}

	/** The syllable the next word has to start with. */
	static String key(Relay_Activity relay) {
		return last(lastRow(relay).getWord().trim());
	}

	static int score(Relay_Activity relay) {
		// The keyboard's score text, parsed as an int.
		return Integer.parseInt(((TextView) relay.findViewById(R.id.g_tv_keyboard_score)).getText().toString());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		// isShown is true only if the view and all of its ancestors are visible.
		return activity.findViewById(id).isShown();
	}

	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}

	static int lifeImage(Relay_Activity relay) {
		ImageView lives = relay.findViewById(R.id.g_iv_keyboard_out_count);
		// Returns the drawable's resource id: n_img_common_life_01 before any lost life, then 02
		// and so on.
		return shadowOf(lives.getDrawable()).getCreatedFromResId();
	}

	static void type(Relay_Activity relay, String word) {
		((EditText) relay.findViewById(R.id.et_settings_input_word)).setText(word);
		relay.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
	}

	/** Types a word and lets the score count up (for up to 5 s) and the computer answer; no word is ever played twice. */
	static void play(Relay_Activity relay, String word) {
		type(relay, word);
		// 5.5 s covers the score's count-up of up to 5 s plus the computer's reply.
		AppRunner.idle(5500);
		List<String> words = words(relay);
		// A set smaller than the list means some word appears twice; the message shows the list.
		assertEquals(words.toString(), new HashSet<>(words).size(), words.size());
	}

	static void arm(Relay_Activity relay, int armId) {
		// The hint key opens the arms panel, in which the chosen arm is then clicked.
		relay.findViewById(R.id.g_ib_keyboard_key_hint).performClick();
		assertTrue(shown(relay, R.id.arms_layout));
		relay.findViewById(armId).performClick();
	}

	/** Unused relay words that start with the syllable to continue. */
	static List<String> answers(Relay_Activity relay) {
		// Only RELAY words count; idioms and words of the second dictionary are left out.
		return startingWith(key(relay), words(relay));
	}

	static List<String> startingWith(String key, List<String> used) {
		List<String> out = new ArrayList<>();
		// The order follows RELAY. With key 도 and nothing used, the result is [도구, 도시, 도장].
		for (String word : RELAY) {
			if (word.startsWith(key) && !used.contains(word)) {
				out.add(word);
			}
		}
		return out;
	}

	/** Unused relay words and idioms that start with the syllable to continue. */
	static List<String> playable(Relay_Activity relay) {
		List<String> out = answers(relay);
		for (String idiom : IDIOMS) {
			// key and words are read again for each idiom, so the rows are scanned each time.
			if (idiom.startsWith(key(relay)) && !words(relay).contains(idiom)) {
				out.add(idiom);
			}
		}
		return out;
	}

	/** The answer that leaves the player the most answers after any reply of the computer. */
	static String smartAnswer(Relay_Activity relay) {
		// Scores each answer by the fewest answers the player keeps after the computer's worst
		// reply, or 0 when the computer cannot reply, and adds 0.01 per possible reply to break
		// ties. It returns null when no answer fits. For example, two replies that leave 1 and 3
		// answers score 1.02, which beats one reply that leaves 1 (1.01).
		List<String> used = words(relay);
		String best = null;
		double bestValue = -1;
		for (String answer : answers(relay)) {
			List<String> after = new ArrayList<>(used);
			after.add(answer);
			List<String> replies = startingWith(last(answer), after);
			// 100 is a starting value above any count of answers, so the first reply always lowers
			// it.
			double value = replies.isEmpty() ? 0 : 100;
			for (String reply : replies) {
				List<String> then = new ArrayList<>(after);
				then.add(reply);
				value = Math.min(value, startingWith(last(reply), then).size());
			}
			value += replies.size() * 0.01;
			// The strict comparison keeps the earlier answer, in RELAY order, on a tie.
			if (value > bestValue) {
				bestValue = value;
				best = answer;
			}
		}
		return best;
	}

	/** A played word that starts with the syllable to continue, or null. */
	static String usedWithKey(Relay_Activity relay) {
		// Returns the first played word that fits, in list order.
		for (String word : words(relay)) {
			if (word.startsWith(key(relay))) {
				return word;
			}
		}
		return null;
	}

	/** Plays until a word already played starts with the syllable to continue; returns that word. */
	static String playUntilAUsedWordFits(Relay_Activity relay) {
		// Plays at most 8 turns, stopping as soon as a played word fits the key.
		for (int turn = 0; turn < 8 && usedWithKey(relay) == null; turn++) {
			List<String> used = words(relay);
			String best = null;
			double bestShare = -1;
			for (String answer : answers(relay)) {
				List<String> after = new ArrayList<>(used);
				after.add(answer);
				List<String> replies = startingWith(last(answer), after);
				// Counts the computer's possible replies after which some played word would fit
				// the next key.
				int fitting = 0;
				for (String reply : replies) {
					for (String word : after) {
						if (word.startsWith(last(reply))) {
							fitting++;
							break;
						}
					}
				}
				// The share of such replies, so 2 of 4 gives 0.5. An answer with no replies gets
				// -1 and is picked only when every answer has none.
				double share = replies.isEmpty() ? -1 : (double) fitting / replies.size();
				if (share > bestShare) {
					bestShare = share;
					best = answer;
				}
			}
			play(relay, best);
		}
		String used = usedWithKey(relay);
		// Fails when 8 turns did not reach such a position.
		assertNotNull(used);
		return used;
	}

	// ---- the jobs ---------------------------------------------------------------------------------------------

	@Test
	public void gameStartsWithAStartWordInTheChosenLanguageAndTheTimerRuns() {
		Start_Activity home = AppRunner.launch();
		Settings_Activity settings = settings(home);
		settings.findViewById(R.id.img_time).performClick(); // explanation language English (0) -> hanja (1)
		Relay_Activity relay = relay(home);

		// The computer opens the game with a single row.
		List<RelayEntry> rows = rows(relay);
		assertEquals(1, rows.size());
		String word = rows.get(0).getWord().trim();
		// Speaker 0 is the computer's side and 1 the player's, as the later tests also check.
		assertEquals(0, rows.get(0).getSpeaker());
		assertTrue(word, STARTS.contains(word));
		ListView list = relay.findViewById(R.id.g_lv_relay);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(word, ((TextView) row.findViewById(R.id.insertitem0)).getText().toString().trim());
		// After the switch to hanja, sol0 shows index 1 of the word's texts.
		assertEquals(WORDS.get(word)[1], ((TextView) row.findViewById(R.id.sol0)).getText().toString().trim());
		assertEquals(last(word), ((EditText) relay.findViewById(R.id.et_settings_input_word)).getHint().toString());

		ProgressBar timer = relay.findViewById(R.id.g_pb_keyboard_limited_time);
		// The turn timer's progress is read before and after 5 s of looper time and has to grow by
		// at least 4.
		int before = timer.getProgress();
		AppRunner.idle(5000);
		assertTrue(timer.getProgress() >= before + 4);
	}

	@Test
	public void aTypedWordIsAcceptedScoredAndAnswered() {
		Relay_Activity relay = relay(AppRunner.launch());
		String start = words(relay).get(0);
		// The first unused relay word that fits, in RELAY order.
		String answer = answers(relay).get(0);

		play(relay, answer);

		List<RelayEntry> rows = rows(relay);
		// Three rows: the start word, the player's answer and the computer's reply.
		assertEquals(3, rows.size());
		assertEquals(1, rows.get(1).getSpeaker());
		assertEquals(answer, rows.get(1).getWord().trim());
		assertEquals(WORDS.get(answer)[0], rows.get(1).getMeaning().trim()); // English, the first launch's language
		String reply = rows.get(2).getWord().trim();
		assertEquals(0, rows.get(2).getSpeaker());
		assertTrue(reply, RELAY.contains(reply) && reply.startsWith(last(answer)));
		assertFalse(reply.equals(start) || reply.equals(answer));
		assertTrue(score(relay) > 0);
		assertEquals("", text(relay, R.id.et_settings_input_word));
	}

	@Test
	public void wrongUsedUnknownAndEmptyWordsAreRefusedAndTheThirdLostLifeEndsTheGame() {
		Relay_Activity relay = relay(AppRunner.launch());
		// Reaches a position where a played word fits the key, so that typing it gets past the key
		// check to the duplicate check.
		String used = playUntilAUsedWordFits(relay);
		String key = key(relay);
		int rows = rows(relay).size();
		int score = score(relay);
		int toasts = ShadowToast.shownToastCount();

		// An empty entry shows no toast at all.
		type(relay, "");
		assertEquals(toasts, ShadowToast.shownToastCount());

		type(relay, "팔방미인"); // in the dictionary, but not starting with the syllable to continue
		assertEquals("앞 단어의 끝 글자로 시작하세요.", toast());

		// Neither the wrong-key word nor the duplicate costs a life; the image is still 01 after
		// both.
		type(relay, used);
		assertEquals("이미 나온 단어입니다.", toast());
		assertEquals(R.drawable.n_img_common_life_01, lifeImage(relay));

		type(relay, key + "나나고"); // unknown; its last syllable could be continued, so it is offered for My words
		assertEquals("사전에 없는 단어입니다.", toast());
		assertTrue(shown(relay, R.id.hint_layout));
		assertEquals(key + "나나고", text(relay, R.id.tv_hint_msg));
		// Declining the offer leaves My words untouched. The unknown word still costs one life,
		// while the rows and score stay as they were.
		relay.findViewById(R.id.nonpass_btn).performClick();
		assertFalse(shown(relay, R.id.hint_layout));
		assertEquals(R.drawable.n_img_common_life_02, lifeImage(relay));
		assertEquals(rows, rows(relay).size());
		assertEquals(score, score(relay));

		type(relay, key + "나나"); // unknown, and nothing could follow it
		assertEquals("끝말을 이을 수 없는 단어입니다.", toast());
		// This is the second lost life, which does not end the game yet; the third one below opens
		// the ranking.
		assertNull(next(relay, Ranking_Activity.class));
		type(relay, key + "나나");
		Intent ranking = next(relay, Ranking_Activity.class);
		assertNotNull(ranking);
		// The game result travels as the extras_game_result extra.
		assertEquals(2, ranking.getIntExtra("extras_game_result", -1));
	}

	@Test
	public void wordsOfTheSecondDictionaryAndSavedMyWordsAreAccepted() throws Exception {
		Relay_Activity relay = relay(AppRunner.launch());
		String mine = key(relay) + "나나고";
		type(relay, mine);
		relay.findViewById(R.id.pass_btn).performClick(); // save it to My words
		// The first record of myword.dat is 20 bytes holding the word in KSC5601, two bytes per
		// syllable here. The four syllables take 8 bytes, and trim strips whatever fills the rest.
		RandomAccessFile file = new RandomAccessFile(
				relay.getFilesDir() + "/Zalrotro/wordDir/myword.dat", "r");
		byte[] record = new byte[20];
		file.readFully(record);
		file.close();
		assertEquals(mine, new String(record, "KSC5601").trim());

		// The saved word plays like a dictionary word, shown with the meaning ♡♡♡, and the
		// computer answers from its last syllable 고.
		play(relay, mine);
		RelayEntry played = rows(relay).get(1);
		assertEquals(mine, played.getWord().trim());
		assertEquals("♡♡♡", played.getMeaning().trim());
		assertTrue(lastRow(relay).getWord().trim().startsWith("고"));

		arm(relay, R.id.g_arm_joker); // the joker lets a word start with any syllable
		// 시차 is in the second dictionary, and its meaning is shown in parentheses.
		play(relay, "시차");
		RelayEntry second = rows(relay).get(3);
		assertEquals("시차", second.getWord().trim());
		assertEquals("(time difference)", second.getMeaning().trim());
		assertTrue(lastRow(relay).getWord().trim().startsWith("차"));
	}

	@Test
	public void theHintShowsAWordToPlayForARelayPoint() {
		Relay_Activity relay = relay(AppRunner.launch());
		int points = AppPrefs.getRelayPoint();
		// The hint button shows the stored relay points.
		assertEquals(String.valueOf(points), text(relay, R.id.g_ib_hint));

		arm(relay, R.id.g_arm_hint);
		AppRunner.idle(500);

		assertTrue(shown(relay, R.id.hint_layout));
		String hint = text(relay, R.id.tv_hint_msg);
		// The hint is an unused relay word starting with the key, and it costs one point.
		assertTrue(hint, answers(relay).contains(hint));
		assertEquals(points - 1, AppPrefs.getRelayPoint());
		assertEquals(String.valueOf(points - 1), text(relay, R.id.g_ib_hint));
		// pass_btn closes the hint box; the hinted word is then played like any other.
		relay.findViewById(R.id.pass_btn).performClick();
		assertFalse(shown(relay, R.id.hint_layout));
		play(relay, hint);
		assertEquals(hint, rows(relay).get(1).getWord().trim());
		assertEquals(3, rows(relay).size());
	}

	@Test
	public void wordsOfALockedLetterCategoryAreNotOffered() throws Exception {
		Relay_Activity relay = relay(AppRunner.launch()); // the default game rule locks categories N, S and M
		File types = new File(relay.getFilesDir(), "Zalrotro/korData/wordtype.dat");
		// Every byte of wordtype.dat is set to 'N', a locked category, so no word can be offered.
		// The file is rewritten after the screen has opened, and the hint still finds nothing.
		byte[] letters = new byte[(int) types.length()];
		Arrays.fill(letters, (byte) 'N');
		Files.write(types.toPath(), letters);
		arm(relay, R.id.g_arm_hint);
		AppRunner.idle(500);
		assertEquals("Cannot find word !", text(relay, R.id.tv_hint_msg));
	}

	@Test
	public void aHintBeforeAnyWordOpensTheExitHintDialog() {
		Start_Activity home = AppRunner.launch();
		settings(home).findViewById(R.id.img_word).performClick(); // the player starts
		Relay_Activity relay = relay(home);
		// No start row means the player starts.
		assertEquals(0, rows(relay).size());

		arm(relay, R.id.g_arm_hint);
		// A hint with no word to continue opens Exit_Activity instead of the hint box.
		Intent request = next(relay, Exit_Activity.class);
		assertNotNull(request);
		// 11 is the dialog type the screen passes for this case.
		assertEquals(11, request.getIntExtra("extras_dialog_type", 0));
		Exit_Activity dialog = AppRunner.open(Exit_Activity.class, request);
		assertEquals("0", text(dialog, R.id.iv_hint_num));
		assertEquals("힌트를 모두 사용했습니다.", text(dialog, R.id.tv_hint_msg));
		// The dialog's hint button finishes it, and its result goes back through reply.
		dialog.findViewById(R.id.ib_hint).performClick();
		reply(relay, request, dialog);

		// With no previous word the player may start with any syllable; the computer then goes on
		// from 도.
		play(relay, "수도");
		assertEquals(Arrays.asList("수도"), words(relay).subList(0, 1));
		assertTrue(lastRow(relay).getWord().trim().startsWith("도"));
	}

	@Test
	public void passLetsTheComputerGoOnWhenTheHintFindsNoWord() {
		Relay_Activity relay = relay(AppRunner.launch());
		arm(relay, R.id.g_arm_saja); // the computer answers with idioms, after which mostly nothing can follow
		// Plays the first playable word, for up to 8 turns, until neither a relay word nor an
		// idiom fits.
		for (int turn = 0; turn < 8 && !playable(relay).isEmpty(); turn++) {
			play(relay, playable(relay).get(0));
		}
		assertTrue(playable(relay).isEmpty());
		int points = AppPrefs.getRelayPoint();
		int rows = rows(relay).size();

		arm(relay, R.id.g_arm_hint);
		AppRunner.idle(500);
		// The hint finds nothing, relabels its button as pass and keeps the points.
		assertEquals("Cannot find word !", text(relay, R.id.tv_hint_msg));
		assertEquals("패스", text(relay, R.id.pass_btn));
		assertEquals(points, AppPrefs.getRelayPoint());

		relay.findViewById(R.id.pass_btn).performClick();
		// Passing costs one life, and within 4.5 s the computer adds a word of its own.
		assertEquals(R.drawable.n_img_common_life_02, lifeImage(relay));
		AppRunner.idle(4500);
		assertEquals(rows + 1, rows(relay).size());
		assertEquals(0, lastRow(relay).getSpeaker());
	}

	@Test
	public void armsMakeTheComputerAnswerWithThreeAndFourSyllableWordsAndIdioms() {
		// When the computer cannot go on, its search for an armed word passes over the last places before
		// where it starts, and can miss a lone free word: a start word ending in 도 leads to 도구, which leaves
		// both three-syllable words free, and then to 차고, which 고려청자 goes on from.
		Start_Activity home = AppRunner.launch();
		Relay_Activity relay = relay(home);
		// Back before any word finishes the screen at once, and the loop reopens it until the
		// start word ends in 도.
		while (!key(relay).equals("도")) {
			relay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(relay.isFinishing());
			relay = relay(home);
		}
		int points = AppPrefs.getRelayPoint();

		// With the 3 arm the computer answers with a three-syllable word.
		arm(relay, R.id.g_arm_3);
		play(relay, answers(relay).get(0));
		assertEquals(3, lastRow(relay).getWord().trim().length());
		assertEquals(0, lastRow(relay).getSpeaker());

		arm(relay, R.id.g_arm_4);
		play(relay, answers(relay).get(0));
		assertEquals("고려청자", lastRow(relay).getWord().trim());

		arm(relay, R.id.g_arm_saja);
		play(relay, answers(relay).get(0));
		assertTrue(lastRow(relay).getWord().trim(), IDIOMS.contains(lastRow(relay).getWord().trim()));
		// Each of the three arms cost one point.
		assertEquals(points - 3, AppPrefs.getRelayPoint());
	}

	@Test
	public void aWordFulfillingTheShownMissionScoresTheMissionBonus() {
		Start_Activity home = AppRunner.launch();
		// Missions 4 to 7 of the mission_type array are each matched to a bundled word that
		// fulfils them.
		String[] missions = home.getResources().getStringArray(R.array.mission_type);
		Map<String, String> fulfilling = new HashMap<>();
		fulfilling.put(missions[4], "십중팔구"); // idiom
		fulfilling.put(missions[5], "기차"); // picture word
		fulfilling.put(missions[6], "자동차"); // 3 syllables
		fulfilling.put(missions[7], "고려청자"); // 4 syllables
		Relay_Activity relay = relay(home);
		while (!fulfilling.containsKey(text(relay, R.id.display_mission))) {
			// missions 0-2 (5+ syllables, animal, plant) have no word in the bundled data: open a new game
			relay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(relay.isFinishing());
			relay = relay(home);
		}
		String word = fulfilling.get(text(relay, R.id.display_mission));

		// The joker lets the chosen word be played whatever the key is.
		arm(relay, R.id.g_arm_joker);
		play(relay, word);

		// For 기차 the expected score is 50 + 5 + 99 = 154; for 고려청자 it is 50 + 15 + 99 = 164.
		assertEquals(word, rows(relay).get(1).getWord().trim());
		// 50 for the mission (5 without it), 5 per syllable after the first (at least 5), 99 for a quick answer
		assertEquals(50 + Math.max(5, (word.length() - 1) * 5) + 99, score(relay));
	}

	@Test
	public void theInitialConsonantQuizOpensFromTheGameAndHandsItsScoreBack() {
		Start_Activity home = AppRunner.launch();
		// Opens rule selection from Settings.
		settings(home).findViewById(R.id.img_rule).performClick();
		Activity rules = follow(home, Select_Rule_Activity.class);
		ListView list = rules.findViewById(R.id.lv_dicionary);
		// getChildAt(6) needs the rule list laid out with at least seven rows.
		list.performItemClick(list.getChildAt(6), 6, 6); // rule 7: the initial-consonant mini quiz
		rules.findViewById(R.id.ib_ok).performClick();
		Relay_Activity relay = relay(home);

		// the quiz opens on the 15th word after the player's 4th answer in a row; a surprise mission can take its turn
		Intent quiz = null;
		// Plays up to four games. After the first, three dead-end words lose the game and the
		// ranking's restart begins a new one.
		for (int game = 0; game < 4 && quiz == null; game++) {
			if (game > 0) {
				for (int life = 0; life < 3; life++) {
					type(relay, key(relay) + "나나");
				}
				Ranking_Activity ranking = follow(relay, Ranking_Activity.class);
				Intent request = ranking.getIntent();
				ranking.findViewById(R.id.ib_restart).performClick();
				reply(relay, request, ranking);
			}
			// Each game goes on until the quiz starts, the list reaches 16 rows, or no answer is
			// left.
			while (quiz == null && rows(relay).size() < 16 && smartAnswer(relay) != null) {
				play(relay, smartAnswer(relay));
				quiz = next(relay, Choseng_Activity.class);
			}
		}
		assertNotNull(quiz);
		Choseng_Activity choseng = AppRunner.open(Choseng_Activity.class, quiz);

		String answer = quizAnswer(choseng);
		for (int i = 0; i < answer.length(); i++) {
			clickKey(choseng, answer.substring(i, i + 1));
		}
		choseng.findViewById(R.id.g_ib_ok).performClick();
		// A right answer scores 200.
		assertEquals("200", text(choseng, R.id.score));
		// itime is the quiz's time in seconds; one second more lets the quiz finish on its own.
		AppRunner.idle(quiz.getIntExtra("itime", 0) * 1000L + 1000);
		assertTrue(choseng.isFinishing());

		int before = score(relay);
		reply(relay, quiz, choseng);
		AppRunner.idle(5000);
		// After 5 s the relay's score has the quiz's 200 added.
		assertEquals(before + 200, score(relay));
	}

	@Test
	public void theInitialConsonantQuizKeepsAWrongGuessToTakeBackAndScoresAWordOnce() {
		AppRunner.launch();
		// The quiz is opened directly, with a time of 60 s.
		Choseng_Activity choseng = AppRunner.open(Choseng_Activity.class,
				new Intent(AppContextHolder.getContext(), Choseng_Activity.class).putExtra("itime", 60));
		String answer = quizAnswer(choseng);
		for (int i = 0; i < answer.length(); i++) {
			clickKey(choseng, answer.substring(i, i + 1));
		}
		// One key more than the answer makes the guess wrong.
		View extra = freeKey(choseng);
		extra.performClick();
		choseng.findViewById(R.id.g_ib_ok).performClick();
		AppRunner.idle(1500);

		// the wrong guess stays typed: Delete takes back its last syllable and frees its key
		choseng.findViewById(R.id.g_ib_keyboard_key_back).performClick();
		// After Delete the field holds the answer again, and the removed key can be clicked again.
		assertEquals(answer, text(choseng, R.id.g_tv_keyboard_input));
		assertTrue(extra.isClickable());
		choseng.findViewById(R.id.g_ib_ok).performClick();
		assertEquals("200", text(choseng, R.id.score));

		// a key, Delete and OK while the result shows do not check the word again
		freeKey(choseng).performClick();
		choseng.findViewById(R.id.g_ib_keyboard_key_back).performClick();
		choseng.findViewById(R.id.g_ib_ok).performClick();
		assertEquals("200", text(choseng, R.id.score));
	}

	/**
	 * Keys are looked up by name, g_ib_keyboard_key_0 to 13; a key already used is not clickable.
	 */
	static View freeKey(Activity choseng) {
		for (int i = 0; i < 14; i++) {
			View key = choseng.findViewById(choseng.getResources().getIdentifier("g_ib_keyboard_key_" + i, "id",
					choseng.getPackageName()));
			if (key.isClickable()) {
				return key;
			}
		}
		throw new AssertionError("no free key");
	}

	/**
	 * The 19 initial consonants, in the order Unicode uses for Hangul syllables.
	 */
	static final String INITIALS = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";

	/** The quiz word whose initials (some shown as whole syllables) are on the screen. */
	static String quizAnswer(Activity choseng) {
		// There are nine slots; only the visible ones hold the word's letters, in order.
		int[] slots = {R.id.keyboard0, R.id.keyboard1, R.id.keyboard2, R.id.keyboard3, R.id.keyboard4, R.id.keyboard5,
				R.id.keyboard6, R.id.keyboard7, R.id.keyboard8};
		List<String> shown = new ArrayList<>();
		for (int slot : slots) {
			if (choseng.findViewById(slot).getVisibility() == View.VISIBLE) {
				shown.add(text(choseng, slot));
			}
		}
		for (String word : QUIZ) {
			// A word fits when it has as many syllables as there are visible slots and each slot
			// shows either its initial or the whole syllable. The first fitting QUIZ word is
			// returned.
			boolean fits = word.length() == shown.size();
			for (int i = 0; fits && i < word.length(); i++) {
				char syllable = word.charAt(i);
				// Hangul syllables start at U+AC00, and each initial spans 21 vowels times 28
				// finals, 588 code points. For example, 차 is U+CC28, 0x2028 = 8232 past the start;
				// 8232 / 588 = 14, and index 14 of INITIALS is ㅊ.
				String initial = String.valueOf(INITIALS.charAt((syllable - 0xAC00) / 588));
				fits = shown.get(i).equals(initial) || shown.get(i).equals(String.valueOf(syllable));
			}
			if (fits) {
				return word;
			}
		}
		throw new AssertionError("no quiz word fits " + shown);
	}

	static void clickKey(Activity choseng, String syllable) {
		for (int i = 0; i < 14; i++) {
			int id = choseng.getResources().getIdentifier("g_ib_keyboard_key_" + i, "id", choseng.getPackageName());
			TextView key = choseng.findViewById(id);
			// Takes the first clickable key showing this syllable, so a key that was used is not
			// reused.
			if (key.isClickable() && key.getText().toString().equals(syllable)) {
				key.performClick();
				return;
			}
		}
		throw new AssertionError("no key " + syllable);
	}

	@Test
	public void rowsShowTheWordsPicturesAndATapOnAWebLinkRowOpensTheWebView() {
		Relay_Activity relay = relay(AppRunner.launch());
		// Up to 8 turns. Whenever picture words fit, it plays the last of them in RELAY order;
		// otherwise it plays the smart answer.
		for (int turn = 0; turn < 8 && !hasPicture(relay); turn++) {
			String answer = smartAnswer(relay);
			for (String word : answers(relay)) {
				if (PICTURES.contains(word)) {
					answer = word;
				}
			}
			play(relay, answer);
		}
		assertTrue(hasPicture(relay));
		ListView list = relay.findViewById(R.id.g_lv_relay);
		List<String> words = words(relay);
		for (int i = 0; i < words.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Computer rows show their picture in word_imagecom, player rows in word_image.
			ImageView picture = row.findViewById(rows(relay).get(i).getSpeaker() == 0 ? R.id.word_imagecom : R.id.word_image);
			// The picture shows exactly for the picture words, each with a decoded bitmap.
			assertEquals(words.get(i), PICTURES.contains(words.get(i)), picture.getVisibility() == View.VISIBLE);
			if (PICTURES.contains(words.get(i))) {
				assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
			}
		}

		// The joker makes sure 장기 is in the list even if the game never reached it.
		if (!words(relay).contains("장기")) {
			arm(relay, R.id.g_arm_joker);
			play(relay, "장기"); // the bundled word with a web link (useidx 1001)
		}
		int points = AppPrefs.getRelayPoint();
		// The row is clicked by its position; no view is needed for the click.
		list.performItemClick(null, words(relay).indexOf("장기"), 0);
		Intent request = next(relay, WebView_Activity.class);
		assertNotNull(request);
		WebView_Activity web = AppRunner.open(WebView_Activity.class, request);
		// 7.5 s pass on the page before Back.
		AppRunner.idle(7500);
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // visited: +20 points
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		reply(relay, request, web);
		// The returned result adds 20 relay points, which the hint button also shows.
		assertEquals(points + 20, AppPrefs.getRelayPoint());
		assertEquals(String.valueOf(points + 20), text(relay, R.id.g_ib_hint));
	}

	static boolean hasPicture(Relay_Activity relay) {
		for (String word : words(relay)) {
			if (PICTURES.contains(word)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theMicSendsTheSpeechIntentAndARecognisedWordIsPlayed() {
		Relay_Activity relay = relay(AppRunner.launch());
		relay.findViewById(R.id.g_ib_voice_button).performClick();
		IntentForResult speech;
		// Passes over screens started with a component until the speech request, which has none.
		do {
			speech = shadowOf(relay).getNextStartedActivityForResult();
		} while (speech.intent.getComponent() != null);
		assertEquals("android.speech.action.RECOGNIZE_SPEECH", speech.intent.getAction());
		assertEquals("ko-KR", speech.intent.getStringExtra("android.speech.extra.LANGUAGE"));

		String answer = answers(relay).get(0);
		Intent heard = new Intent();
		// The first recognised result is put into the input field.
		heard.putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(Arrays.asList(answer, "가나")));
		shadowOf(relay).receiveResult(speech.intent, Activity.RESULT_OK, heard);
		assertEquals(answer, text(relay, R.id.et_settings_input_word));

		relay.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
		AppRunner.idle(4500);
		assertEquals(answer, rows(relay).get(1).getWord().trim());
		assertTrue(lastRow(relay).getWord().trim().startsWith(last(answer)));

		relay.findViewById(R.id.g_ib_voice_button).performClick();
		speech = shadowOf(relay).getNextStartedActivityForResult();
		// A cancelled recognition only shows a toast.
		shadowOf(relay).receiveResult(speech.intent, Activity.RESULT_CANCELED, null);
		assertEquals("음성 인식을 취소했습니다.", toast());
	}

	@Test
	public void aTimedOutGameIsRankedStoresTheBestScoreAndPaysTheHomeStage() {
		Start_Activity home = AppRunner.launch();
		settings(home).findViewById(R.id.img_level).performClick(); // game mode 1, 100 points more a word
		String leftBefore = text(home, R.id.newword_point);
		Relay_Activity relay = relay(home);
		// Plays up to 8 smart answers until the score passes 1000.
		for (int turn = 0; turn < 8 && score(relay) <= 1000 && smartAnswer(relay) != null; turn++) {
			play(relay, smartAnswer(relay));
		}
		int score = score(relay);
		assertTrue(score > 1000); // above the stored best of 1000

		AppRunner.idle(3 * 300000 + 5000); // three turns timed out
		// That idle is 905 s in all, after which the ranking has been started.
		Ranking_Activity ranking = follow(relay, Ranking_Activity.class);
		assertEquals(String.valueOf(score), text(ranking, R.id.tv_game_score));
		// The player heads the ranking with the new score, above the stored entry.
		assertEquals("Marino", text(ranking, R.id.tv_ranking_name_0));
		assertEquals(String.valueOf(score), text(ranking, R.id.tv_ranking_score_0));
		assertEquals("PANDA", text(ranking, R.id.tv_ranking_name_1));
		// The total score string packs each entry as a name padded to 12 characters followed by
		// 100000 plus its score. A score of 1234 is stored as 101234, and the old best of 1000 as
		// 101000.
		assertTrue(GamePrefs.getTotalScore().startsWith("Marino      " + (100000 + score) + "PANDA       101000"));
		assertEquals(score, GamePrefs.getBestScore());

		// the new record's rate button, on a device with a browser but no store app
		Intent page = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + ranking.getPackageName()));
		// The rate button opens the store page, so a browser activity is registered for that
		// intent so that it resolves.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(ranking.getPackageManager()).addResolveInfoForIntent(page, browser);
		// Drains the started activities so that the next one read is the rate button's.
		while (shadowOf(ranking).getNextStartedActivity() != null) {
			// screens started before the tap
		}
		// While checkActivities is on, starting an intent that nothing resolves throws, so the tap
		// shows that the page intent resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ranking.findViewById(R.id.merit).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals(page.getData(), shadowOf(ranking).getNextStartedActivity().getData());
		// The rate button hides after it has been used.
		assertEquals(View.INVISIBLE, ranking.findViewById(R.id.merit).getVisibility());

		ranking.findViewById(R.id.ib_finish).performClick();
		// Finishing the ranking also finishes the relay, whose result the home screen then
		// receives by hand.
		reply(relay, ranking.getIntent(), ranking);
		assertTrue(relay.isFinishing());
		reply(home, relay.getIntent(), relay); // the home screen gets the relay's result
		assertEquals(String.valueOf(score), text(home, R.id.best_point));
		assertTrue(GamePrefs.getSaveScore() > 0);
		// The home screen shows 50 minus the saved score, and that number changed with this game.
		assertEquals(String.valueOf(50 - GamePrefs.getSaveScore()), text(home, R.id.newword_point));
		assertFalse(leftBefore.equals(text(home, R.id.newword_point)));
	}

	@Test
	public void backOpensTheExitDialogAndASavedGameContinuesLater() {
		Start_Activity home = AppRunner.launch();
		Relay_Activity relay = relay(home);
		arm(relay, R.id.g_arm_joker);
		play(relay, "수시"); // a word of the second dictionary, kept as used in the saved game
		// Ends in a position where a played word fits the key, so the reopened game can be checked
		// with it.
		String used = playUntilAUsedWordFits(relay);

		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Exit_Activity dialog = follow(relay, Exit_Activity.class);
		assertFalse(relay.isFinishing());
		// Cancelling keeps the game open.
		dialog.findViewById(R.id.ib_cancel).performClick();
		reply(relay, dialog.getIntent(), dialog);
		assertFalse(relay.isFinishing());

		List<String> words = words(relay);
		int score = score(relay);
		relay.findViewById(R.id.g_tb_game_play).performClick(); // save, continue later
		assertEquals("게임을 저장했습니다.", toast());
		assertTrue(relay.isFinishing());

		// Reopening the relay restores the saved rows and score.
		Relay_Activity again = relay(home);
		assertEquals(words, words(again));
		assertEquals(score, score(again));
		type(again, used);
		assertEquals("이미 나온 단어입니다.", toast());
		String answer = answers(again).get(0);
		play(again, answer);
		// The new answer follows the restored rows, at index words.size().
		assertEquals(answer, words(again).get(words.size()));
		assertTrue(lastRow(again).getWord().trim().startsWith(last(answer)));
		arm(again, R.id.g_arm_joker);
		// Toasts are cleared so the last check sees a toast from this entry alone. 수시 was saved as
		// used even though it comes from the second dictionary.
		ShadowToast.reset();
		type(again, "수시");
		assertEquals("이미 나온 단어입니다.", toast());
	}

	@Test
	public void theRelayButtonOpensThisGameInModes0134() {
		Start_Activity home = AppRunner.launch();
		Settings_Activity settings = settings(home);
		int[] clicks = {0, 1, 2, 1}; // Settings cycles the game mode 0 -> 1 -> (2) -> 3 -> 4
		// Each step presses the mode button clicks[step] times and then opens a relay in the mode
		// reached, so mode 2 is passed through without a game.
		for (int mode = 0, step = 0; step < clicks.length; step++) {
			for (int c = 0; c < clicks[step]; c++) {
				settings.findViewById(R.id.img_level).performClick();
				mode++;
			}
			assertEquals(mode, GamePrefs.getGameMode());
			Relay_Activity relay = relay(home);
			assertEquals(1, rows(relay).size());
			String answer = answers(relay).get(0);
			play(relay, answer);
			assertEquals("mode " + mode, answer, rows(relay).get(1).getWord().trim());
			assertEquals(3, rows(relay).size());
			assertTrue(score(relay) > 0);
			// Each relay is finished before the mode changes again.
			relay.finish();
		}
	}
}

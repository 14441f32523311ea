/*
 * Tests the insect pet screen and the insect relay by clicking through from the home screen in
 * Robolectric, with the choreographer paused so animations advance only as run() plays the clock
 * in 16 ms frames. Each test starts from home(), seeds coins and pet sizes through AppPrefs and
 * GamePrefs, and checks stored counts, view visibility, layout sizes, spoken text and started
 * intents. started() checks each screen opened for a result by its class before the test opens it
 * or answers it with receiveResult, since results do not pass between screens on their own.
 * Picture checks decode the bundled asset blob directly and compare it with the bitmap on screen.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Animal_Activity;
import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.FreePoint_Activity;
import com.zalrotro.korea.activity.Guide_Activity;
import com.zalrotro.korea.activity.Insect_Activity;
import com.zalrotro.korea.activity.RelayInsect_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The insect pet screen and the computer-versus-computer insect relay, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class InsectTest {
	// The picture words of korData/total5.idx: the word, its english.dat caption and its picture id in total.sum
	private static final String[] KOREAN = { "기차", "도장", "구급차", "자동차" };
	/**
	 * Parallel to KOREAN: a caption's index here selects its word and its picture id, as the
	 * picture test does with indexOf.
	 */
	private static final String[] ENGLISH = { "train", "seal, stamp", "ambulance", "car" };
	private static final int[] PICTURE = { 2, 4, 5, 3 };

	@Test
	public void feedingAndCleaningChangeTheStoredCountsAndThePetStateAtHome() {
		Start_Activity home = home();
		AppPrefs.setRelayPoint(10);
		GamePrefs.setInsectSize(60);
		GamePrefs.setInsectGirlSize(30);
		home.findViewById(R.id.tb_settings_insect).performClick();
		IntentForResult toInsect = started(home, Insect_Activity.class);
		Insect_Activity insect = AppRunner.open(Insect_Activity.class, toInsect.intent);
		// The pet shows at its stored sizes: the number and a picture grown by size/150
		int base = Math.round(72 * insect.getResources().getDisplayMetrics().density);
		assertEquals("60", text(insect, R.id.boy_size));
		assertEquals("30", text(insect, R.id.girl_size));
		// Worked at density 1: the base is 72 px, and 72 + 72*60/150 = 72 + 28 = 100, since the
		// integer division drops the .8.
		assertEquals(base + base * 60 / 150, insect.findViewById(R.id.surpriseimage0).getLayoutParams().height);
		// At density 1 this is 72 + 2160/150 = 72 + 14 = 86.
		assertEquals(base + base * 30 / 150, insect.findViewById(R.id.surpriseimage1).getLayoutParams().height);
		assertEquals(View.GONE, insect.findViewById(R.id.waste_img).getVisibility());

		insect.findViewById(R.id.food_btn).performClick();
		// Six seconds of frames let a walker finish its lap and eat, which starts the follow-on
		// animations.
		run(6000);
		// A walker ate at the end of its lap: a meal and a dropping are stored, it grew, two coins were paid and
		// the field scrolled on by a tenth of the screen
		assertEquals(1, GamePrefs.getFoodNumber());
		assertEquals(1, GamePrefs.getDungNumber());
		// The sizes started at 60 + 30 = 90, so 91 means the walker that ate grew by one.
		assertEquals(91, GamePrefs.getInsectSize() + GamePrefs.getInsectGirlSize());
		// 10 coins minus the 2 paid for the meal.
		assertEquals(8, AppPrefs.getRelayPoint());
		// The step is a tenth of the screen width in whole pixels; 400 px wide gives 40.
		int step = insect.getResources().getDisplayMetrics().widthPixels / 10;
		assertEquals(step, GamePrefs.getCurrentPosition());
		assertEquals(step, insect.findViewById(R.id.jmiropr_img).getScrollX());
		assertEquals(View.VISIBLE, insect.findViewById(R.id.waste_img).getVisibility());
		leave(insect, home, toInsect);
		// With a dropping still stored, the home screen's insect button shows the angry picture.
		assertEquals(R.drawable.btn_angry, backgroundOf(home.findViewById(R.id.tb_settings_insect)));

		// The home screen hands the dirty state on; the pet shows at its new stored size and place on the field;
		// cleaning costs a coin
		home.findViewById(R.id.tb_settings_insect).performClick();
		toInsect = started(home, Insect_Activity.class);
		// After the dirty visit, the home screen passes istate 2 to the pet screen.
		assertEquals(2, toInsect.intent.getIntExtra("istate", -1));
		insect = AppRunner.open(Insect_Activity.class, toInsect.intent);
		assertEquals(String.valueOf(GamePrefs.getInsectSize()), text(insect, R.id.boy_size));
		// A short run lets the screen restore its scroll position and show the mist over the dirty
		// field.
		run(200);
		assertEquals(step, insect.findViewById(R.id.jmiropr_img).getScrollX());
		assertEquals(View.VISIBLE, insect.findViewById(R.id.misty_back).getVisibility());
		assertEquals(View.VISIBLE, insect.findViewById(R.id.waste_img).getVisibility());
		insect.findViewById(R.id.clean_btn).performClick();
		assertEquals(0, GamePrefs.getDungNumber());
		// Cleaning costs one coin: 8 - 1 = 7.
		assertEquals(7, AppPrefs.getRelayPoint());
		assertEquals(View.GONE, insect.findViewById(R.id.waste_img).getVisibility());
		assertEquals(View.INVISIBLE, insect.findViewById(R.id.misty_back).getVisibility());
		leave(insect, home, toInsect);
		assertEquals(R.drawable.btn_happy, backgroundOf(home.findViewById(R.id.tb_settings_insect)));
	}

	@Test
	public void afterSixMealsOnlyASportLetsThePetEatAgain() {
		Start_Activity home = home();
		AppPrefs.setRelayPoint(20);
		// Six stored meals is the count at which feeding is refused until a sport is played.
		GamePrefs.setFoodNumber(6);
		Insect_Activity insect = insect(home);
		View food = insect.findViewById(R.id.food0);
		insect.findViewById(R.id.food_btn).performClick();
		assertEquals(insect.getString(R.string.needsport), spoken());
		assertEquals(View.INVISIBLE, food.getVisibility());

		insect.findViewById(R.id.sport_on_off).performClick();
		assertEquals(View.VISIBLE, insect.findViewById(R.id.liniear_sport).getVisibility());
		// The seesaw resets the meal count and costs 5 coins: 20 - 5 = 15.
		insect.findViewById(R.id.seasaw_btn).performClick();
		assertEquals(0, GamePrefs.getFoodNumber());
		assertEquals(15, AppPrefs.getRelayPoint());
		assertEquals(View.VISIBLE, insect.findViewById(R.id.seasaw_img).getVisibility());
		run(2000);
		insect.findViewById(R.id.sport_on_off).performClick();
		assertEquals(View.GONE, insect.findViewById(R.id.seasaw_img).getVisibility());
		insect.findViewById(R.id.food_btn).performClick();
		assertEquals(View.VISIBLE, food.getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureWordsShowTheirBundledPictureCaptionAndSpokenWord() throws Exception {
		Start_Activity home = home();
		AppPrefs.setRelayPoint(10);
		Insect_Activity insect = insect(home);
		ImageView picture = insect.findViewById(R.id.word_img);
		// Three seconds of frames bring up a picture word.
		run(3000);
		assertEquals(View.VISIBLE, picture.getVisibility());
		// Tapping the picture costs a coin and shows and speaks its English caption
		picture.performClick();
		assertEquals(9, AppPrefs.getRelayPoint());
		String caption = text(insect, R.id.nation_text);
		assertEquals(caption, spoken());
		// For example, "car" gives index 3, so the word is 자동차 and the picture id is 3.
		int word = Arrays.asList(ENGLISH).indexOf(caption);
		assertTrue(caption, word >= 0);
		assertTrue(bundledPicture(insect, "total", PICTURE[word])
				.sameAs(((BitmapDrawable) picture.getDrawable()).getBitmap()));
		// Then the word itself is shown and spoken
		run(1600);
		assertEquals(KOREAN[word], text(insect, R.id.nation_text));
		assertEquals(KOREAN[word], spoken());
	}

	@Test
	public void aPetOutgrowingTheFieldLeavesABeetleForTheCollection() {
		Start_Activity home = home();
		AppPrefs.setRelayPoint(50);
		GamePrefs.setCompanyBonusNum(1);
		// Both walkers start at 99, so whichever one eats passes 99.
		GamePrefs.setInsectSize(99);
		GamePrefs.setInsectGirlSize(99);
		Insect_Activity insect = insect(home);
		View beetle = insect.findViewById(R.id.beetle);
		assertEquals(View.INVISIBLE, beetle.getVisibility());
		insect.findViewById(R.id.food_btn).performClick();
		run(6000);
		// The walker that ate passed 99: it starts again from 0 and a beetle appears
		assertEquals(View.VISIBLE, beetle.getVisibility());
		assertEquals(1, GamePrefs.getBeetleNum());
		// The walker that ate wraps from 99 to 0, while the other stays at 99.
		assertEquals(0, Math.min(GamePrefs.getInsectSize(), GamePrefs.getInsectGirlSize()));
		assertEquals(99, Math.max(GamePrefs.getInsectSize(), GamePrefs.getInsectGirlSize()));
		// Tapping the beetle moves it from the beetle count to the count of made insects.
		beetle.performClick();
		assertEquals(1, GamePrefs.getMakeInsectNum());
		assertEquals(0, GamePrefs.getBeetleNum());
		assertEquals(insect.getString(R.string.makebeetle), spoken());
		// With 40 coins or more the guidepost leads to the collection
		insect.findViewById(R.id.guidepost_img).performClick();
		assertEquals(1, started(insect, Animal_Activity.class).intent.getIntExtra("istate", -1));
	}

	@Test
	public void theInsectButtonsOpenTheirScreensAndPlayMusic() {
		Start_Activity home = home();
		AppPrefs.setRelayPoint(12);
		List<MediaPlayer> players = new ArrayList<>();
		// The listener records each MediaPlayer as it is created, so the test can inspect the
		// newest one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Insect_Activity insect = insect(home);

		insect.findViewById(R.id.guidepost_img).performClick();
		// With 12 coins, fewer than the 40 the collection needs, the guidepost opens
		// FreePoint_Activity with request code 1111.
		assertEquals(1111, started(insect, FreePoint_Activity.class).requestCode);
		insect.findViewById(R.id.find_help).performClick();
		assertEquals(1, started(insect, Guide_Activity.class).intent.getIntExtra("startnum", 0));

		// The first press starts a looping player, and the second press stops it.
		insect.findViewById(R.id.bgm_on_off).performClick();
		MediaPlayer music = players.get(players.size() - 1);
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		insect.findViewById(R.id.bgm_on_off).performClick();
		assertTrue(!music.isPlaying());

		insect.findViewById(R.id.talk_btn).performClick();
		assertEquals(1111, started(insect, RelayInsect_Activity.class).requestCode);
		// Opening the relay costs 9 coins: 12 - 9 = 3.
		assertEquals(3, AppPrefs.getRelayPoint());

		pressBack(insect);
		IntentForResult exit = started(insect, Exit_Activity.class);
		// The insect screens open the exit dialog with type 3, and they finish only when it
		// returns RESULT_OK.
		assertEquals(3, exit.intent.getIntExtra("extras_dialog_type", 0));
		assertTrue(!insect.isFinishing());
		shadowOf(insect).receiveResult(exit.intent, Activity.RESULT_OK, null);
		assertTrue(insect.isFinishing());
	}

	@Test
	public void theInsectRelayPlaysComputerTurnsUntilOneFailsAndItsResultReachesInsectAndHome() {
		Start_Activity home = home();
		AppPrefs.setRelayPoint(30);
		Insect_Activity insect = insect(home);
		insect.findViewById(R.id.talk_btn).performClick();
		IntentForResult toRelay = started(insect, RelayInsect_Activity.class);
		RelayInsect_Activity relay = AppRunner.open(RelayInsect_Activity.class, toRelay.intent);
		ListView rows = relay.findViewById(R.id.g_lv_relay);
		assertEquals(1, rows.getAdapter().getCount());

		// A word every turn until a side finds none: the other side grows and the joker is offered
		View joker = relay.findViewById(R.id.joker_image);
		// Waits for the joker in half-second steps, up to 300 of them (150 s of clock).
		for (int s = 0; s < 300 && joker.getVisibility() != View.VISIBLE; s++) {
			AppRunner.idle(500);
		}
		assertEquals(View.VISIBLE, joker.getVisibility());
		// From default sizes that sum to 0, the first failed turn adds one.
		assertEquals(1, GamePrefs.getInsectSize() + GamePrefs.getInsectGirlSize());
		ListAdapter adapter = rows.getAdapter();
		assertTrue(adapter.getCount() > 3);
		Set<String> words = new HashSet<>();
		// Each row's word must be new, must have a non-empty bottom text, and must start with the
		// last character of the word in the previous row.
		for (int i = 0; i < adapter.getCount(); i++) {
			RelayInsect_Activity.RelayItem row = (RelayInsect_Activity.RelayItem) adapter.getItem(i);
			String word = row.getTopText().trim();
			assertTrue(word, words.add(word));
			assertNotEquals("", row.getBottomText().trim());
			if (i > 0) {
				String last = ((RelayInsect_Activity.RelayItem) adapter.getItem(i - 1)).getTopText().trim();
				assertEquals(last.charAt(last.length() - 1), word.charAt(0));
			}
		}
		TextView first = rows.getChildAt(0).findViewById(R.id.insertitem0);
		// The first list child shows the row's top text exactly, untrimmed.
		assertEquals(((RelayInsect_Activity.RelayItem) adapter.getItem(0)).getTopText(), first.getText().toString());

		// The joker (2 points) plays on from a mission syllable until the next failure ends the game; pause holds
		// its turns and a second press plays on
		joker.performClick();
		// The game is paused right after the joker; ten seconds of clock must then add no rows.
		relay.findViewById(R.id.stop_image).performClick();
		int held = rows.getAdapter().getCount();
		AppRunner.idle(10000);
		assertEquals(held, rows.getAdapter().getCount());
		relay.findViewById(R.id.stop_image).performClick();
		// Waits up to 60 s of clock for the next failure to end the game.
		IntentForResult end = AppRunner.nextStarted(relay, 60000);
		assertEquals(Exit_Activity.class.getName(), end.intent.getComponent().getClassName());
		assertEquals(2, GamePrefs.getInsectSize() + GamePrefs.getInsectGirlSize());
		// Playing again costs 5 points and starts a new game
		shadowOf(relay).receiveResult(end.intent, Activity.RESULT_OK, null);
		// 30 coins - 9 for the relay - 2 for the joker - 5 to play again = 14.
		assertEquals(14, AppPrefs.getRelayPoint());
		assertEquals(1, rows.getAdapter().getCount());

		pressBack(relay);
		IntentForResult exit = started(relay, Exit_Activity.class);
		assertEquals(3, exit.intent.getIntExtra("extras_dialog_type", 0));
		assertTrue(!relay.isFinishing());
		shadowOf(relay).receiveResult(exit.intent, Activity.RESULT_OK, null);
		assertTrue(relay.isFinishing());
		// Once the insect screen gets the relay's result, it shows the stored coins and sizes.
		shadowOf(insect).receiveResult(toRelay.intent, Activity.RESULT_CANCELED, null);
		assertEquals("14", text(insect, R.id.coin_num));
		assertEquals(String.valueOf(GamePrefs.getInsectSize()), text(insect, R.id.boy_size));
		assertEquals(String.valueOf(GamePrefs.getInsectGirlSize()), text(insect, R.id.girl_size));
		// The next home screen shows the relay button in its played colour
		Start_Activity next = AppRunner.open(Start_Activity.class, new Intent(home, Start_Activity.class));
		// Yellow text marks the relay button as played.
		assertEquals(Color.YELLOW, ((Button) next.findViewById(R.id.ib_main_relay)).getCurrentTextColor());
	}

	@Test
	public void theJokerIsRefusedWithoutThePointsToPayIt() {
		Start_Activity home = home();
		AppPrefs.setRelayPoint(10);
		Insect_Activity insect = insect(home);
		insect.findViewById(R.id.talk_btn).performClick(); // 9 points: one is left
		RelayInsect_Activity relay = AppRunner.open(RelayInsect_Activity.class,
				started(insect, RelayInsect_Activity.class).intent);
		// Nor is another mission: it stays as it was
		relay.findViewById(R.id.select_on_off).performClick();
		relay.findViewById(R.id.four_btn).performClick();
		// Another mission is refused with only one coin left, so the selection stays at 0 and the
		// first mission name still shows.
		assertEquals(0, GamePrefs.getSelectMission());
		assertEquals(relay.getResources().getStringArray(R.array.mission_sort)[0], text(relay, R.id.mission_text));
		View joker = relay.findViewById(R.id.joker_image);
		for (int s = 0; s < 300 && joker.getVisibility() != View.VISIBLE; s++) {
			AppRunner.idle(500);
		}
		assertEquals(View.VISIBLE, joker.getVisibility());
		joker.performClick();
		// A refused joker takes no coins and stays offered.
		assertEquals(1, AppPrefs.getRelayPoint());
		assertEquals(View.VISIBLE, joker.getVisibility());
	}

	@Test
	public void theMusicPlayersAreReleased() {
		Start_Activity home = home();
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		home.findViewById(R.id.tb_settings_insect).performClick();
		// An ActivityController is used so the test can drive pause, stop and destroy itself.
		ActivityController<Insect_Activity> screen = Robolectric.buildActivity(Insect_Activity.class,
				started(home, Insect_Activity.class).intent).setup();
		View music = screen.get().findViewById(R.id.bgm_on_off);
		music.performClick();
		music.performClick();
		music.performClick(); // on again: a new player
		// Every player created during the screen's life, from any press, must reach END, which
		// ShadowMediaPlayer sets only after release().
		screen.pause().stop().destroy();
		assertEquals(3, players.size());
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void aMissionGameStartsFromAMissionSyllable() {
		Start_Activity home = home();
		// 200 coins cover the mission and up to 15 more games below: 189 - 15*9 = 54.
		AppPrefs.setRelayPoint(200);
		Insect_Activity insect = insect(home);
		insect.findViewById(R.id.talk_btn).performClick();
		RelayInsect_Activity relay = AppRunner.open(RelayInsect_Activity.class,
				started(insect, RelayInsect_Activity.class).intent);
		// Pausing keeps the current game's turns from running while the mission changes.
		relay.findViewById(R.id.stop_image).performClick();
		relay.findViewById(R.id.select_on_off).performClick();
		assertEquals(View.VISIBLE, relay.findViewById(R.id.liniear_select).getVisibility());
		relay.findViewById(R.id.four_btn).performClick();
		// The fourth button picks mission 2 and costs 11 coins: 200 - 11 = 189.
		assertEquals(2, GamePrefs.getSelectMission());
		assertEquals(189, AppPrefs.getRelayPoint());
		assertEquals(relay.getResources().getStringArray(R.array.mission_sort)[2], text(relay, R.id.mission_text));

		// The next game starts from a random mission syllable; where the dictionary has no four-syllable word
		// for it the game waits, so open games until one starts
		List<String> syllables = Arrays.asList(relay.getResources().getStringArray(R.array.mission_char));
		String first = null;
		for (int n = 0; n < 15 && first == null; n++) {
			insect.findViewById(R.id.talk_btn).performClick();
			RelayInsect_Activity game = AppRunner.open(RelayInsect_Activity.class,
					started(insect, RelayInsect_Activity.class).intent);
			ListAdapter rows = ((ListView) game.findViewById(R.id.g_lv_relay)).getAdapter();
			if (rows.getCount() > 0) {
				first = ((RelayInsect_Activity.RelayItem) rows.getItem(0)).getTopText().trim();
			}
		}
		assertNotNull(first);
		// The start word has four syllables, and its first one is a mission syllable.
		assertEquals(4, first.length());
		assertTrue(first, syllables.contains(first.substring(0, 1)));
	}

	/** Launches the app with a TTS engine installed (so speech is recorded) and media the player can open. */
	static Start_Activity home() {
		PackageInfo tts = new PackageInfo();
		tts.packageName = "com.google.android.tts";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tts);
		// Every data source reports a 60 s duration and no preparation delay, so the players can
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Start_Activity home = AppRunner.launch();
		// The pet screen animates without end: frames run only as run() moves the clock
		ShadowChoreographer.setPaused(true);
		return home;
	}

	static Insect_Activity insect(Start_Activity home) {
		home.findViewById(R.id.tb_settings_insect).performClick();
		return AppRunner.open(Insect_Activity.class, started(home, Insect_Activity.class).intent);
	}

	static IntentForResult started(Activity from, Class<?> screen) {
		IntentForResult next = AppRunner.nextStarted(from, 5000);
		// Fails if the next screen started is not the expected class.
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return next;
	}

	/** Plays the clock frame by frame, so animations run their course and their ends start the next ones. */
	static void run(long millis) {
		// Each 16 ms step is one frame, and the total rounds up to whole frames: run(200) plays 13
		// frames, or 208 ms.
		for (long t = 0; t < millis; t += 16) {
			AppRunner.idle(16);
		}
	}

	static void pressBack(Activity activity) {
		// The key is sent as a full down and up pair, as a real press would be.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Back, OK in the exit dialog, and the home screen gets the insect screen's result. */
	private static void leave(Insect_Activity insect, Start_Activity home, IntentForResult toInsect) {
		pressBack(insect);
		// The dialog's OK is simulated with RESULT_OK, without opening the dialog.
		shadowOf(insect).receiveResult(started(insect, Exit_Activity.class).intent, Activity.RESULT_OK, null);
		assertTrue(insect.isFinishing());
		// The home screen's result handler runs with RESULT_CANCELED, after which the tests check
		// the insect button's picture.
		shadowOf(home).receiveResult(toInsect.intent, Activity.RESULT_CANCELED, null);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String spoken() {
		// The last text handed to the app's shared TextToSpeech engine.
		return shadowOf(ZalrotroApplication.getTts()).getLastSpokenText();
	}

	static int backgroundOf(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Picture {@code id} of a bundled sound/*.sum blob: 100-byte blocks between two 8-byte .idx records. */
	static Bitmap bundledPicture(Context context, String blob, int id) throws Exception {
		byte[] idx = asset(context, "Zalrotro/sound/" + blob + ".idx");
		byte[] sum = asset(context, "Zalrotro/sound/" + blob + ".sum");
		// Worked example: id 5 reads records 3 and 4; if they hold 12 and 30, the picture is the
		// 1800 bytes from offset 1200 to 2999.
		int from = record(idx, id - 2) * 100;
		return BitmapFactory.decodeByteArray(sum, from, record(idx, id - 1) * 100 - from);
	}

	private static int record(byte[] idx, int n) {
		// Record n is the 8 ASCII characters at offset n*8, trimmed and then parsed as a block
		// count.
		return Integer.parseInt(new String(idx, n * 8, 8, StandardCharsets.US_ASCII).trim());
	}

	private static byte[] asset(Context context, String name) throws Exception {
		try (InputStream in = context.getAssets().open(name)) {
			// The whole asset is read into memory, and try-with-resources closes the stream.
			return in.readAllBytes();
		}
	}
}

/*
 * Robolectric tests of the launch path, each starting from a fresh application. Main_Activity is
 * opened with a launcher intent. When no TTS package is installed it starts the TTS install prompt
 * and then the guide, copies the bundled assets under Zalrotro/ into the app's files directory,
 * and records data version 1. The test hands the guide's cancel result back, and Main_Activity
 * then moves on to the home screen, Start_Activity. Later launches skip the guide, copy again when
 * the stored data version differs, and keep the user's own word files.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalrotro.korea.activity.Guide_Activity;
import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.activity.TTSInstall_Activity;
import com.zalrotro.korea.guideview.GuideView;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Native graphics mode makes Robolectric decode real bitmaps, which the guide page and home-screen
 * animal checks read through BitmapDrawable.getBitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Maps a path relative to the Zalrotro folder onto the installed copy, e.g. "version.dat"
	 * becomes <filesDir>/Zalrotro/version.dat, the same relative path that asset() reads from the
	 * assets.
	 */
	private static File dataFile(String name) {
		return new File(context().getFilesDir(), "Zalrotro/" + name);
	}

	/**
	 * Reads the whole bundled asset so it can be compared byte for byte with its copy;
	 * try-with-resources closes the stream even when reading fails.
	 */
	private static byte[] asset(String name) throws Exception {
		try (InputStream in = context().getAssets().open("Zalrotro/" + name)) {
			return in.readAllBytes();
		}
	}

	@Test
	public void firstLaunchCopiesTheDataAndShowsTheGuideBeforeTheHomeScreen() throws Exception {
		Main_Activity main = AppRunner.open(Main_Activity.class, AppRunner.launcherIntent());

		// No TTS package is installed in the fresh environment, so the first activity
		// Main_Activity starts is the TTS install prompt, and the guide comes only after it.
		IntentForResult prompt = AppRunner.firstStarted(main, 20000);
		assertEquals(TTSInstall_Activity.class.getName(), prompt.intent.getComponent().getClassName());
		IntentForResult guideIntent = AppRunner.firstStarted(main, 20000);
		assertEquals(Guide_Activity.class.getName(), guideIntent.intent.getComponent().getClassName());
		// The default of -1 makes a missing "startnum" extra fail, so the guide must be asked to
		// start at page 0.
		assertEquals(0, guideIntent.intent.getIntExtra("startnum", -1));

		// Four files from different subfolders stand for the whole copy, and each must match its
		// asset exactly.
		for (String name : new String[] { "wordDir/korearelay.dat", "korData/char.idx", "sound/help.sum", "version.dat" }) {
			assertArrayEquals(name, asset(name), Files.readAllBytes(dataFile(name).toPath()));
		}
		assertEquals(1, GamePrefs.getDataVersion());

		Activity guide = AppRunner.open(Guide_Activity.class, guideIntent.intent);
		ViewPager pager = guide.findViewById(R.id.pager);
		assertTrue(pager.getChildCount() > 0);
		GuideView page = pager.getChildAt(0).findViewById(R.id.iv_guide_view);
		// The cast fails unless the first page shows a decoded bitmap drawable.
		assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());

		guide.findViewById(R.id.g_ib_title_exit).performClick();
		assertTrue(guide.isFinishing());
		// Robolectric does not deliver activity results by itself, so the test hands Main_Activity
		// the guide's cancel as the system would; only then is the home screen started.
		shadowOf(main).receiveResult(guideIntent.intent, Activity.RESULT_CANCELED, null);
		IntentForResult home = AppRunner.nextStarted(main, 1000);
		assertEquals(Start_Activity.class.getName(), home.intent.getComponent().getClassName());
	}

	@Test
	public void launchAgainGoesHomeAndANewDataVersionCopiesAgainKeepingTheUsersFiles() throws Exception {
		AppRunner.launch();
		Main_Activity again = AppRunner.open(Main_Activity.class, AppRunner.launcherIntent());
		IntentForResult next;
		// The loop skips any number of TTS prompts; the first other activity must be the home
		// screen, so the guide is not shown on a second launch.
		do {
			next = AppRunner.nextStarted(again, 20000);
		} while (next.intent.getComponent().getClassName().equals(TTSInstall_Activity.class.getName()));
		assertEquals(Start_Activity.class.getName(), next.intent.getComponent().getClassName());

		// The user files myword.dat and bookmark.idx are written and the bundled korearelay.dat is
		// emptied, so the next launch shows which files the copy replaces and which it leaves
		// alone.
		Files.write(dataFile("wordDir/myword.dat").toPath(), "my words".getBytes());
		Files.write(dataFile("wordDir/bookmark.idx").toPath(), new byte[] { 0, 3 });
		Files.write(dataFile("wordDir/korearelay.dat").toPath(), new byte[0]);
		// A stored version of 7 differs from the bundled 1, so this launch copies again and sets
		// the stored version back to 1.
		GamePrefs.setDataVersion(7);
		AppRunner.launch();
		assertEquals(1, GamePrefs.getDataVersion());
		assertArrayEquals(asset("wordDir/korearelay.dat"), Files.readAllBytes(dataFile("wordDir/korearelay.dat").toPath()));
		assertEquals("my words", new String(Files.readAllBytes(dataFile("wordDir/myword.dat").toPath())));
		assertArrayEquals(new byte[] { 0, 3 }, Files.readAllBytes(dataFile("wordDir/bookmark.idx").toPath()));
	}

	@Test
	public void firstLaunchOnAJapaneseDeviceStoresItsLanguageAndWordLevel() {
		// The old default locale is restored in finally, so a failing launch cannot leave Japanese
		// set for later code.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		try {
			AppRunner.launch();
		} finally {
			Locale.setDefault(locale);
		}
		// These values must have been stored during the launch itself, since the locale is already
		// back to its old value when they are read.
		assertEquals(3, GamePrefs.getDeviceLanguage());
		assertEquals(1, GamePrefs.getUseLanguage());
		assertEquals(1, GamePrefs.getWordLevel());
	}

	@Test
	public void anEmptyInstalledVersionFileStillLetsTheAppStart() throws Exception {
		// The first launch installs version.dat, which is then emptied so that the second launch
		// meets an unreadable installed version.
		AppRunner.launch();
		Files.write(dataFile("version.dat").toPath(), new byte[0]); // a copy that failed
		AppRunner.launch();
		assertEquals(1, GamePrefs.getDataVersion());
	}

	@Test
	public void homeScreenShowsTheScoresAndAnimalAndItsButtonsWork() {
		Start_Activity home = AppRunner.launch();
		assertEquals(String.valueOf(GamePrefs.getBestScore()), text(home, R.id.best_point));
		// "50" is the new-word point of a fresh install; in QuizTest each cleared quiz stage
		// lowers it to 49.
		assertEquals("50", text(home, R.id.newword_point));
		assertEquals(home.getResources().getStringArray(R.array.level_list)[0], text(home, R.id.ib_main_level));
		assertEquals("STAGE 0", text(home, R.id.ib_main_levelnum));
		// On a fresh install the coin field shows the buycoins label instead of a number.
		assertEquals(home.getString(R.string.buycoins), text(home, R.id.hint_point));
		ImageView animal = home.findViewById(R.id.select_image);
		assertNotNull(((BitmapDrawable) animal.getDrawable()).getBitmap());

		View sound = home.findViewById(R.id.g_dic_sound);
		boolean soundOn = GamePrefs.isUseSound();
		// getCreatedFromResId gives the drawable resource the background came from, so a changed
		// icon shows up as a different resource id.
		int icon = shadowOf(sound.getBackground()).getCreatedFromResId();
		sound.performClick();
		assertEquals(!soundOn, GamePrefs.isUseSound());
		assertNotEquals(icon, shadowOf(sound.getBackground()).getCreatedFromResId());
		// A second tap must restore both the setting and the original icon, so the button is a
		// two-state toggle.
		sound.performClick();
		assertEquals(soundOn, GamePrefs.isUseSound());
		assertEquals(icon, shadowOf(sound.getBackground()).getCreatedFromResId());

		int colour = GamePrefs.getStartColor();
		ViewGroup body = home.findViewById(R.id.start_body);
		int background = shadowOf(body.getBackground()).getCreatedFromResId();
		home.findViewById(R.id.rl_title).performClick();
		// The title tap advances the start colour by one modulo 11, e.g. 10 becomes 0, and swaps
		// the body background with it.
		assertEquals((colour + 1) % 11, GamePrefs.getStartColor());
		assertNotEquals(background, shadowOf(body.getBackground()).getCreatedFromResId());
	}

	@Test
	public void withGoogleTtsInstalledTheLaunchOpensNoTtsPrompt() {
		PackageInfo tts = new PackageInfo();
		tts.packageName = "com.google.android.tts";
		// Registering the TTS package in Robolectric's package manager makes Main_Activity skip
		// the prompt, so the guide is the first activity it starts.
		shadowOf(context().getPackageManager()).installPackage(tts);
		Main_Activity main = AppRunner.open(Main_Activity.class, AppRunner.launcherIntent());
		assertEquals(Guide_Activity.class.getName(), AppRunner.nextStarted(main, 20000).intent.getComponent().getClassName());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

/*
 * Tests the settings screen opened from home, its rule dialog, the promotion overlay, the outside
 * links, and the TTS install prompt. tap first drains any screens started earlier, then clicks,
 * and waits up to 2 s for the next started screen. When that wait finds none, the tests read the
 * null result as the click having been blocked. goOffline marks mobile and Wi-Fi as disconnected,
 * so the link buttons show their offline toasts instead of starting anything. Preferences the
 * screen shows are set before the launch, so the first opening already reads them.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Guide_Activity;
import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.activity.MyWord_Activity;
import com.zalrotro.korea.activity.Select_Rule_Activity;
import com.zalrotro.korea.activity.Settings_Activity;
import com.zalrotro.korea.activity.SpeedRelay_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.activity.TTSInstall_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Settings (opened by the home screen's settings button), the game-rule dialog, and the outside links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Drops screens started before this point (the launch goes on starting some), so the next one is the tap's. */
	private static void drain(Activity screen) {
		// Each call removes one started intent, so the loop ends when the queue is empty.
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
			// dropped
		}
	}

	private static IntentForResult tap(Activity from, int id) {
		drain(from);
		from.findViewById(id).performClick();
		// The drain comes first, so the returned start can only come from this click.
		return AppRunner.nextStarted(from, 2000);
	}

	private static Settings_Activity openSettings(Start_Activity home) {
		IntentForResult next = tap(home, R.id.ib_main_setting);
		assertEquals(Settings_Activity.class.getName(), next.intent.getComponent().getClassName());
		return AppRunner.open(Settings_Activity.class, next.intent);
	}

	/** Wi-Fi and mobile both report no network. */
	private static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Each type reports DISCONNECTED and not available, so both checks the screens may
			// make fail.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameIsStoredByEnterAndOkAndHoldsAtMost24Characters() {
		// Set before the launch, so the field opens filled with Lee.
		GamePrefs.setNickName("Lee");
		Settings_Activity settings = openSettings(AppRunner.launch());
		EditText field = settings.findViewById(R.id.et_settings_input_nickname);
		assertEquals("Lee", field.getText().toString());

		field.setText("Kim");
		// The Enter key alone stores the nickname, with no OK press needed.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Kim", GamePrefs.getNickName());

		field.setText("");
		for (int i = 0; i < 30; i++) {
			field.append("a");
		}
		// Thirty appends leave 24 characters, so the field refuses input past that length.
		assertEquals(24, field.length());
		// Insertion through the editable is capped the same way, which keeps the length at 24.
		field.getText().insert(field.length(), "bcdef");
		assertEquals(24, field.length());
		settings.findViewById(R.id.ib_settings_nickname_ok).performClick();
		assertEquals("aaaaaaaaaaaaaaaaaaaaaaaa", GamePrefs.getNickName());

		// a full-length nickname shows again when the screen is opened anew
		Settings_Activity again = AppRunner.open(Settings_Activity.class, settings.getIntent());
		assertEquals("aaaaaaaaaaaaaaaaaaaaaaaa", ((EditText) again.findViewById(R.id.et_settings_input_nickname))
				.getText().toString());
	}

	@Test
	public void cyclingButtonsStoreWhatTheRelaysReadAndHomeOpensTheChosenMode() {
		GamePrefs.setRelayBalloon(1);
		GamePrefs.setStartMan(0);
		GamePrefs.setGameMode(0);
		Start_Activity home = AppRunner.launch();
		Settings_Activity settings = openSettings(home);

		settings.findViewById(R.id.img_ballon).performClick();
		// From balloon setting 1 one click stores 2, and the screen shows it as C.
		assertEquals("C", text(settings, R.id.main_ballon));
		assertEquals(2, GamePrefs.getRelayBalloon());

		settings.findViewById(R.id.img_word).performClick();
		assertEquals(1, GamePrefs.getStartMan());
		// From 0 one click stores 1, which the screen names as the player going first.
		assertEquals("내가 먼저", text(settings, R.id.main_word));

		String[] languages = settings.getResources().getStringArray(R.array.explain_lang);
		assertEquals(10, languages.length);
		int language = GamePrefs.getWordLevel();
		for (int i = 1; i <= 10; i++) {
			settings.findViewById(R.id.img_time).performClick();
			// Ten clicks go once round the ten languages: from level 3, click 7 gives (3 + 7) % 10
			// = 0, and click 10 returns to 3.
			int expected = (language + i) % 10;
			assertEquals(expected, GamePrefs.getWordLevel());
			assertEquals(languages[expected], text(settings, R.id.main_time));
		}

		String[] modes = settings.getResources().getStringArray(R.array.game_mode);
		TextView mode = settings.findViewById(R.id.main_level);
		for (int i = 1; i <= 5; i++) {
			settings.findViewById(R.id.img_level).performClick();
			assertEquals(i, GamePrefs.getGameMode());
			assertEquals(modes[i], mode.getText().toString());
			// Mode 5 is drawn in its own color, while modes 1 to 4 share another.
			assertEquals(i == 5 ? 0xffb00082 : 0xff4169e1, mode.getCurrentTextColor());
		}
		// Three more clicks from mode 5 wrap to 0, then 1, then 2.
		for (int i = 0; i < 3; i++) {
			settings.findViewById(R.id.img_level).performClick();
		}
		assertEquals(2, GamePrefs.getGameMode());

		settings.findViewById(R.id.g_ib_title_exit).performClick();
		assertTrue(settings.isFinishing());
		// The home screen gets the settings screen's result by hand before its relay button is
		// used.
		shadowOf(home).receiveResult(new Intent(home, Settings_Activity.class), Activity.RESULT_CANCELED, null);
		IntentForResult relay = tap(home, R.id.ib_main_relay);
		// With mode 2 stored, the relay button opens the speed relay screen.
		assertEquals(SpeedRelay_Activity.class.getName(), relay.intent.getComponent().getClassName());
	}

	@Test
	public void helpRulesAndMyWordsOpenTheirScreens() {
		Settings_Activity settings = openSettings(AppRunner.launch());
		IntentForResult help = tap(settings, R.id.img_help);
		assertEquals(Guide_Activity.class.getName(), help.intent.getComponent().getClassName());
		// Help opens the guide at its first page.
		assertEquals(0, help.intent.getIntExtra("startnum", -1));
		assertEquals(Select_Rule_Activity.class.getName(),
				tap(settings, R.id.img_rule).intent.getComponent().getClassName());
		assertEquals(MyWord_Activity.class.getName(),
				tap(settings, R.id.img_language).intent.getComponent().getClassName());
	}

	@Test
	public void ruleTogglesStoreTheRuleStringTheRelaysRead() {
		GamePrefs.setGameRule("11000000");
		Settings_Activity settings = openSettings(AppRunner.launch());
		Select_Rule_Activity rules = AppRunner.open(Select_Rule_Activity.class, tap(settings, R.id.img_rule).intent);
		ListView list = rules.findViewById(R.id.lv_dicionary);
		assertEquals(7, list.getAdapter().getCount());
		// rule 1 off, rule 5 on
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(5);
		rules.findViewById(R.id.ib_ok).performClick();
		assertTrue(rules.isFinishing());
		assertEquals("100001000", GamePrefs.getGameRule());
	}

	@Test
	public void inviteAndBoardSendTheirIntentsOnlineAndTheNetworkOffMessageOffline() {
		Settings_Activity settings = openSettings(AppRunner.launch());
		Intent invite = tap(settings, R.id.bt_invite).intent;
		assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
		// The invite is a chooser that wraps a send intent; its text ends with this package's
		// store id.
		Intent share = invite.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + settings.getPackageName()));
		Intent board = tap(settings, R.id.bt_board).intent;
		assertEquals(Intent.ACTION_VIEW, board.getAction());
		assertEquals("http://cafe.naver.com/koreanrelay", board.getDataString());

		// Offline, the invite and board buttons each show their own message, and neither starts a
		// screen.
		goOffline();
		drain(settings);
		settings.findViewById(R.id.bt_invite).performClick();
		assertTrue(ShadowToast.showedCustomToast(settings.getString(R.string.network_off), R.id.zalrotro_toast));
		settings.findViewById(R.id.bt_board).performClick();
		assertTrue(ShadowToast.showedCustomToast(settings.getString(R.string.internet_off), R.id.zalrotro_toast));
		assertNull(shadowOf(settings).getNextStartedActivityForResult());
	}

	@Test
	public void promotionOverlayLocksTheButtonsUntilItsButtonIsPressed() {
		IntentForResult open = tap(AppRunner.launch(), R.id.ib_main_setting);
		// Built through a controller, so the lifecycle can be driven by hand below.
		ActivityController<Settings_Activity> screen = Robolectric.buildActivity(Settings_Activity.class, open.intent)
				.setup();
		Settings_Activity settings = screen.get();
		settings.findViewById(R.id.img_back).performClick();
		// The back image shows the promotion overlay.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.jmiropr_img).getVisibility());
		int balloon = GamePrefs.getRelayBalloon();
		settings.findViewById(R.id.img_ballon).performClick();
		// While the overlay shows, a balloon click changes nothing and the rule button starts
		// nothing.
		assertNull(tap(settings, R.id.img_rule));
		assertEquals(balloon, GamePrefs.getRelayBalloon());

		// The overlay's button opens the store page of the promoted app and unlocks the other
		// buttons.
		Intent market = tap(settings, R.id.jmiropr_btn).intent;
		assertEquals("market://details?id=com.zalrotro.korea.phone.total.ia", market.getDataString());
		assertNotNull(tap(settings, R.id.img_rule));

		// leaving the screen while the overlay shows hides it on return and leaves no dead lock
		settings.findViewById(R.id.img_back).performClick();
		// A stop and restart while the overlay shows hides it on return, and the buttons work
		// again.
		screen.pause().stop().restart().start().resume();
		assertEquals(View.GONE, settings.findViewById(R.id.jmiropr_btn).getVisibility());
		assertNotNull(tap(settings, R.id.img_rule));
	}

	@Test
	public void promotionButtonWithoutAStoreAppOpensTheStoresWebPage() {
		Settings_Activity settings = AppRunner.open(Settings_Activity.class,
				tap(AppRunner.launch(), R.id.ib_main_setting).intent);
		Intent page = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.zalrotro.korea.phone.total.ia"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		// Only the web page resolves, to a fake browser; checkActivities makes any unresolved
		// start fail, so the store link fails and the screen falls back to the page.
		shadowOf(settings.getPackageManager()).addResolveInfoForIntent(page, browser);
		settings.findViewById(R.id.img_back).performClick();
		drain(settings);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		settings.findViewById(R.id.jmiropr_btn).performClick();
		assertEquals(page.getData(), shadowOf(settings).getNextStartedActivity().getData());
		assertNotNull(tap(settings, R.id.img_rule));
	}

	@Test
	public void forumButtonOpensTheBrowserOnlineAndTheNetworkOffMessageOffline() {
		Start_Activity home = AppRunner.launch();
		Intent forum = tap(home, R.id.g_dic_search).intent;
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		// Home's search button opens the forum page in the browser while a network is up.
		assertEquals("http://forum.example/board/338", forum.getDataString());
		goOffline();
		// Offline, the button starts nothing and shows the internet-off toast.
		assertNull(tap(home, R.id.g_dic_search));
		assertTrue(ShadowToast.showedCustomToast(home.getString(R.string.internet_off), R.id.zalrotro_toast));
	}

	private static TTSInstall_Activity ttsPrompt() {
		Main_Activity main = AppRunner.open(Main_Activity.class, AppRunner.launcherIntent());
		IntentForResult next;
		// Main_Activity starts several screens in turn, so started screens are skipped, each
		// waited for up to 20 s, until the TTS install prompt comes up.
		do {
			next = AppRunner.nextStarted(main, 20000);
		} while (!next.intent.getComponent().getClassName().equals(TTSInstall_Activity.class.getName()));
		return AppRunner.open(TTSInstall_Activity.class, next.intent);
	}

	@Test
	public void ttsPromptOpensTheTtsStorePageOrCloses() {
		TTSInstall_Activity prompt = ttsPrompt();
		drain(prompt);
		prompt.findViewById(R.id.ib_cancel).performClick();
		assertTrue(prompt.isFinishing());
		// Cancel closes the prompt and starts nothing.
		assertNull(shadowOf(prompt).getNextStartedActivityForResult());

		TTSInstall_Activity again = AppRunner.open(TTSInstall_Activity.class, prompt.getIntent());
		drain(again);
		// OK closes the prompt and opens the store page of the TTS package.
		again.findViewById(R.id.ib_ok).performClick();
		assertTrue(again.isFinishing());
		assertEquals("market://details?id=com.google.android.tts",
				shadowOf(again).getNextStartedActivityForResult().intent.getDataString());
	}
}

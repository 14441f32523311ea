/*
 * Tests the free-coin screen reached from the home screen's free-coin button: which offer rows
 * show, where each one leads and when coins are paid. Before each test the record of rewarded apps
 * and promo visits is reset in GamePrefs. Installs are simulated by registering a launcher
 * activity with the shadow package manager, and going offline through the shadow connectivity
 * manager. Payouts are checked in AppPrefs and in the security file's encrypted value, and each
 * test also checks that repeating an action pays nothing more.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrotro.korea.activity.FreePoint_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.activity.WebView_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.AesCrypto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The free-coin offers (home screen's free-coin button): promoted apps and the promo page in WebView_Activity. */
@RunWith(RobolectricTestRunner.class)
public class FreePointTest {

	/**
	 * APPS[1] and APPS[2] match the rows file1 and file2; file0 is the promo page.
	 */
	private static final String[] APPS = ConfigConstants.ConfigTables.packageNames;

	@Before
	public void noOfferTakenYet() {
		// Resets both records before every test so each one starts with every offer untaken.
		GamePrefs.setInstallApp("0000000");
		GamePrefs.setCompanyBonusNum(0);
	}

	/** Drops screens started before this point, so the next one is the tap's. */
	private static void drain(Activity screen) {
		// Each call removes one recorded start, so the loop ends with the list empty; the body has
		// nothing to do.
		while (shadowOf(screen).getNextStartedActivityForResult() != null) {
			// dropped
		}
	}

	private static Intent freePointIntent(Start_Activity home) {
		// Drained first so nextStarted returns the screen this tap starts, not one left over from
		// the launch.
		drain(home);
		home.findViewById(R.id.freecoin).performClick();
		IntentForResult next = AppRunner.nextStarted(home, 2000);
		assertEquals(FreePoint_Activity.class.getName(), next.intent.getComponent().getClassName());
		return next.intent;
	}

	/** Installs a package with a launcher screen, as the store would. */
	private static void install(String packageName) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// The activity plus a MAIN/LAUNCHER filter make the package show up in launcher-intent
		// queries.
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	private static int savedPoint() throws Exception {
		// Reads and decrypts the "BA" field the same way BuyCoinsTest does; a missing or malformed
		// file fails the test.
		File file = new File(AppContextHolder.getContext().getFilesDir(), "zalrotro/relay/.security.dt");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		return Integer.parseInt(new AesCrypto("file_point_check_key_save").decrypt(json.getString("BA")));
	}

	private static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private static void pressBack(Activity screen) {
		// Down then up through dispatchKeyEvent, unlike CrosswordTest, which calls onKeyDown
		// directly.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void offerListShowsThePromoPageAndThePromotedAppsNotYetInstalled() {
		// APPS[2] is installed before the screen opens, so its row is hidden while the promo page
		// and APPS[1] rows show.
		install(APPS[2]);
		FreePoint_Activity offers = AppRunner.open(FreePoint_Activity.class, freePointIntent(AppRunner.launch()));
		assertEquals(View.VISIBLE, visibility(offers, R.id.file0));
		assertEquals(View.VISIBLE, visibility(offers, R.id.file1));
		assertEquals(View.GONE, visibility(offers, R.id.file2));

		// Tapping an app that is not installed opens its store page.
		Intent store = clickFor(offers, R.id.file1);
		assertEquals("market://details?id=" + APPS[1], store.getDataString());
		offers.findViewById(R.id.ib_ok).performClick();
		assertTrue(offers.isFinishing());
	}

	private static Intent clickFor(Activity screen, int id) {
		drain(screen);
		screen.findViewById(id).performClick();
		return AppRunner.nextStarted(screen, 2000).intent;
	}

	@Test
	public void installedPromotedAppPaysItsPointsOnce() throws Exception {
		Intent open = freePointIntent(AppRunner.launch());
		int points = AppPrefs.getRelayPoint();
		// The controller is kept so pause and resume can stand for going to the store and coming
		// back.
		ActivityController<FreePoint_Activity> screen = Robolectric.buildActivity(FreePoint_Activity.class, open).setup();
		FreePoint_Activity offers = screen.get();
		assertEquals("market://details?id=" + APPS[1], clickFor(offers, R.id.file1).getDataString());

		// back from the store with the app installed
		install(APPS[1]);
		// On resume the installed app pays 20 points, recorded in both stores, shows the getcoin
		// toast and hides its row.
		screen.pause().resume();
		assertEquals(points + 20, AppPrefs.getRelayPoint());
		assertEquals(points + 20, savedPoint());
		assertTrue(ShadowToast.showedCustomToast(offers.getString(R.string.getcoin), R.id.zalrotro_toast));
		assertEquals(View.GONE, visibility(offers, R.id.file1));
		// A second resume with the app still installed pays nothing.
		screen.pause().resume();
		assertEquals(points + 20, AppPrefs.getRelayPoint());

		// the reward is remembered even once the app is gone again
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(APPS[1]);
		// With the app removed, a fresh screen still hides the row, so the reward is kept in prefs
		// and not read from what is installed.
		FreePoint_Activity later = AppRunner.open(FreePoint_Activity.class, open);
		assertEquals(View.GONE, visibility(later, R.id.file1));
	}

	@Test
	public void promoPageOpensInTheWebViewAndPaysItsCoinsOnceAfterItsTimer() throws Exception {
		Start_Activity home = AppRunner.launch();
		int points = AppPrefs.getRelayPoint();
		FreePoint_Activity offers = AppRunner.open(FreePoint_Activity.class, freePointIntent(home));
		Intent page = clickFor(offers, R.id.file0);
		// Tapping the promo row finishes the offer screen and shows the shorttime toast as the web
		// page opens.
		assertTrue(offers.isFinishing());
		assertTrue(ShadowToast.showedCustomToast(offers.getString(R.string.shorttime), R.id.zalrotro_toast));
		assertEquals(WebView_Activity.class.getName(), page.getComponent().getClassName());

		WebView_Activity web = AppRunner.open(WebView_Activity.class, page);
		WebView view = web.findViewById(R.id.webview);
		// The page loads the first promo URL.
		assertEquals(ConfigConstants.ConfigTables.promoUrls[0], shadowOf(view).getLastLoadedUrl());
		AppRunner.idle(7500);
		// After 7500 ms the remaining-time label shows the app name.
		assertEquals(web.getString(R.string.app_name), ((TextView) web.findViewById(R.id.remain_time)).getText());
		pressBack(web);
		// Back after the timer finishes the page, pays 20 points in both stores and counts one
		// promo visit.
		assertTrue(web.isFinishing());
		assertEquals(points + 20, AppPrefs.getRelayPoint());
		assertEquals(points + 20, savedPoint());
		assertEquals(1, GamePrefs.getCompanyBonusNum());

		FreePoint_Activity again = AppRunner.open(FreePoint_Activity.class, freePointIntent(home));
		drain(again);
		again.findViewById(R.id.file0).performClick();
		// A second visit is refused with the visitover toast and starts no screen.
		assertTrue(ShadowToast.showedCustomToast(again.getString(R.string.visitover), R.id.zalrotro_toast));
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void backHeldOrPressedAgainAfterThePromoTimerPaysOnce() throws Exception {
		Start_Activity home = AppRunner.launch();
		int points = AppPrefs.getRelayPoint();
		WebView_Activity web = AppRunner.open(WebView_Activity.class,
				clickFor(AppRunner.open(FreePoint_Activity.class, freePointIntent(home)), R.id.file0));
		AppRunner.idle(7500);
		web.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		// Down with repeat 0, then a repeat-1 down as if held, the up, then a full press: all of
		// them together pay 20 once.
		web.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1)); // held
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pressBack(web); // pressed again before the page is gone
		assertTrue(web.isFinishing());
		assertEquals(points + 20, AppPrefs.getRelayPoint());
		assertEquals(points + 20, savedPoint());
		assertEquals(1, GamePrefs.getCompanyBonusNum());
	}

	@Test
	public void promoPageLeftBeforeItsTimerPaysNothingAndOfflineItDoesNotOpen() {
		Start_Activity home = AppRunner.launch();
		int points = AppPrefs.getRelayPoint();
		WebView_Activity web = AppRunner.open(WebView_Activity.class,
				clickFor(AppRunner.open(FreePoint_Activity.class, freePointIntent(home)), R.id.file0));
		// 3000 ms is before the timer ends, so Back pays nothing.
		AppRunner.idle(3000);
		pressBack(web);
		assertTrue(web.isFinishing());
		assertEquals(points, AppPrefs.getRelayPoint());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are marked disconnected.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
		FreePoint_Activity offline = AppRunner.open(FreePoint_Activity.class, freePointIntent(home));
		drain(offline);
		// Offline, the promo row shows the internet_off toast and starts no screen.
		offline.findViewById(R.id.file0).performClick();
		assertTrue(ShadowToast.showedCustomToast(offline.getString(R.string.internet_off), R.id.zalrotro_toast));
		assertNull(shadowOf(offline).getNextStartedActivityForResult());
	}
}

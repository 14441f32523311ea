/*
 * Checks the online ranking popup against a RankingServer started on a free port for each test:
 * startServer points the shared ConfigConstants.baseUrl at it, and stopServer stops it and puts
 * the saved address back. A test seeds scores, sets the nickname through the settings screen and
 * opens AccessServer_Activity. It then lets awaitServer deliver the server's answers before
 * reading each list row as text through rows and tab. The offline test instead marks Wi-Fi and
 * mobile as disconnected through the connectivity shadow, and the last test stops the server
 * between two visits.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.AccessServer_Activity;
import com.zalrotro.korea.activity.Settings_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.server.RankingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The online ranking popup (AccessServer_Activity, from another version: no menu opens it, so it
 * is launched directly after the app's first launch). Its rankings come from the game's server
 * (the stand-in in stubs/, started here on a free port).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class AccessServerTest {
	RankingServer server;
	String baseUrl;

	@Before
	public void startServer() throws Exception {
		server = RankingServer.start(0);
		// baseUrl is a mutable static read by every request, so the original is kept and restored
		// in stopServer; otherwise later tests would aim at this test's closed port.
		baseUrl = ConfigConstants.baseUrl;
		ConfigConstants.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
		ConfigConstants.baseUrl = baseUrl;
	}

	static AccessServer_Activity open() {
		return AppRunner.open(AccessServer_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), AccessServer_Activity.class));
	}

	/** The player names the nickname in the settings, as the ranking ids are made from it. */
	static void nickname(Start_Activity home, String name) {
		home.findViewById(R.id.ib_main_setting).performClick();
		Settings_Activity settings = WordGameTest.opened(home, Settings_Activity.class);
		((EditText) settings.findViewById(R.id.et_settings_input_nickname)).setText(name);
		settings.findViewById(R.id.ib_settings_nickname_ok).performClick();
	}

	/** Runs the looper until the answers of the server have come (they come from other threads). */
	static void awaitServer() throws InterruptedException {
		// Twenty rounds, each idling the looper for 100 ms and then sleeping 50 ms of real time so
		// worker threads can finish and post their results, give the requests about one second of
		// real time.
		for (int i = 0; i < 20; i++) {
			AppRunner.idle(100);
			Thread.sleep(50);
		}
	}

	/** Each row of the list as "rank name score"; the rank is the shown number, label or icon. */
	static List<String> rows(AccessServer_Activity screen) {
		ListView list = screen.findViewById(R.id.lv_word);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String rank;
			// A rank shown as an icon is named by its offset from img_popup_rank_icn01, which
			// takes the rank icons' resource ids to be consecutive: icn01 itself gives icon1, the
			// next id gives icon2.
			if (row.findViewById(R.id.comimage).getVisibility() == View.VISIBLE) {
				int icon = shadowOf(row.findViewById(R.id.comimage).getBackground()).getCreatedFromResId();
				rank = "icon" + (icon - R.drawable.img_popup_rank_icn01 + 1);
			} else if (row.findViewById(R.id.extraimage).getVisibility() == View.VISIBLE) {
				rank = text(row, R.id.extraimage);
			} else {
				rank = text(row, R.id.week_item);
			}
			rows.add(rank + " " + text(row, R.id.name_item) + " " + text(row, R.id.score_item));
		}
		return rows;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static List<String> tab(AccessServer_Activity screen, int id) {
		screen.findViewById(id).performClick();
		AppRunner.idle(100);
		// Confirms the click really switched tabs, so the rows read next belong to that tab.
		assertTrue(screen.findViewById(id).isSelected());
		return rows(screen);
	}

	@Test
	public void theFourTabsShowTheServersRankingsWithThePlayersRankAndOkCloses() throws Exception {
		// Ids are a name followed by a 5-character number, so "Tester00000" belongs to the
		// nickname Tester set below, and rows show only the name: "PANDA12345" with 90000 appears
		// as "PANDA 90,000".
		server.addScore("PANDA12345", 90000);
		server.addScore("Tester00000", 5000);
		server.addScore("BEAR11111", 3000);
		server.addScore("LION54321", 2000);
		nickname(AppRunner.launch(), "Tester");
		AccessServer_Activity screen = open();
		// no rank has been stored for the player yet
		assertEquals("Tester" + screen.getString(R.string.toprankingno),
				((TextView) screen.findViewById(R.id.your_ranking)).getText().toString());
		assertEquals("the grade tab's title", "새싹 등급",
				((TextView) screen.findViewById(R.id.tv_score_title)).getText().toString());
		awaitServer();

		// the grade ranking (q-00b, 50 rows) opens first; scores up to 1100 (its filler rows) are left out
		assertTrue(screen.findViewById(R.id.bt_ranking3).isSelected());
		// The top four rows of the grade and word tabs carry rank icons 1 to 4 in score order; the
		// monthly tabs below show the same order with plain numbers.
		List<String> ranked = Arrays.asList("icon1 PANDA 90,000", "icon2 Tester 5,000", "icon3 BEAR 3,000",
				"icon4 LION 2,000");
		assertEquals(ranked, rows(screen));
		assertEquals("word ranking (q-00r)", ranked, tab(screen, R.id.bt_ranking1));
		List<String> monthly = Arrays.asList("1 PANDA 90,000", "2 Tester 5,000", "3 BEAR 3,000", "4 LION 2,000");
		assertEquals("monthly word ranking", monthly, tab(screen, R.id.bt_ranking2));
		assertEquals("monthly total ranking", monthly, tab(screen, R.id.bt_ranking4));
		// Coming back to the grade tab shows its rows again unchanged.
		assertEquals(ranked, tab(screen, R.id.bt_ranking3));

		screen.findViewById(R.id.ib_ok).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void offlineTheScreenSaysSoAndItsTabsStayEmpty() {
		AppRunner.launch();
		ShadowConnectivityManager network = shadowOf(
				(ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// Both connection types are set to disconnected, so the screen sees no network at all when
		// it opens.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		}
		AccessServer_Activity screen = open();
		assertEquals(screen.getString(R.string.internet_off), WordGameTest.lastToast());
		screen.findViewById(R.id.bt_ranking4).performClick();
		AppRunner.idle(100);
		ListView list = screen.findViewById(R.id.lv_word);
		// With no network, no adapter is set, even after a tab click.
		assertNull(list.getAdapter());
	}

	@Test
	public void anUnreachableServerGivesANetworkErrorAndTheMonthlyTabsShowTheLastTexts() throws Exception {
		server.addScore("PANDA12345", 90000);
		AppRunner.launch();
		// This first visit, with the server up, fetches the rankings once; its popup is closed and
		// the answers are awaited before the server goes away.
		open().findViewById(R.id.ib_ok).performClick();
		awaitServer();

		server.stop();
		AccessServer_Activity screen = open();
		awaitServer();
		assertEquals("Network error!", ShadowToast.getTextOfLatestToast());
		// The grade tab that opens first stays empty, while the two monthly tabs still show the
		// row fetched on the first visit.
		assertEquals(0, rows(screen).size());
		assertEquals(Arrays.asList("1 PANDA 90,000"), tab(screen, R.id.bt_ranking4));
		assertEquals(Arrays.asList("1 PANDA 90,000"), tab(screen, R.id.bt_ranking2));
	}
}

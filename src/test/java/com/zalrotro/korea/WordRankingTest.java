/*
 * Starts a local RankingServer on any free port before each test and points the static
 * ConfigConstants.baseUrl at it, then restores the old URL after the test. The first test seeds
 * two scores, sets a nickname, plays the bundled words to the end, and checks the ranking rows
 * that come back. The second test stops the server before the ranking asks for data. The answer
 * arrives on another thread, so rankingList polls the looper.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.RankingWord_Activity;
import com.zalrotro.korea.activity.Settings_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.activity.WordGame_Activity;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.server.RankingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The word-column game's ranking: a new best score is uploaded to the game's server (the stand-in
 * in stubs/, started here on a free port) and RankingWord_Activity shows the server's ranking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class WordRankingTest {
	RankingServer server;
	String baseUrl;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks for any free port, and the port actually used is read back with getPort.
		server = RankingServer.start(0);
		// baseUrl is a static field shared by every test, so its old value is kept here and put
		// back in stopServer.
		baseUrl = ConfigConstants.baseUrl;
		ConfigConstants.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
		ConfigConstants.baseUrl = baseUrl;
	}

	/** Runs the looper until the ranking list has rows (the answer comes from another thread). */
	static ListView rankingList(RankingWord_Activity ranking) throws InterruptedException {
		// Polls up to 100 times. Each time the main looper runs and the thread sleeps 20 ms of
		// real time, giving the network thread a chance to deliver the rows.
		for (int i = 0; i < 100; i++) {
			ListView list = ranking.findViewById(R.id.lv_word);
			if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
				return list;
			}
			AppRunner.idle(100);
			Thread.sleep(20);
		}
		throw new AssertionError("no ranking arrived");
	}

	static String rowText(ListView list, int position, int id) {
		// Each row is rendered through the adapter with a null convertView, so rows are read even
		// when the list has not laid them out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int rowBackground(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// getCreatedFromResId gives the drawable resource the row's background was inflated from,
		// so it can be compared with R.drawable ids.
		return shadowOf(row.findViewById(R.id.back_color).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aNewBestScoreIsUploadedAndTheRankingShowsThePlayersRow() throws Exception {
		// Two seeded scores placed on either side of the player's score. The list shows
		// "PANDA12345" as "PANDA" and "LION54321" as "LION".
		server.addScore("PANDA12345", 90000);
		server.addScore("LION54321", 500);
		Start_Activity home = AppRunner.launch();
		home.findViewById(R.id.ib_main_setting).performClick();
		Settings_Activity settings = WordGameTest.opened(home, Settings_Activity.class);
		((EditText) settings.findViewById(R.id.et_settings_input_nickname)).setText("Tester");
		// The nickname is saved before the game, so the uploaded score is listed as "Tester".
		settings.findViewById(R.id.ib_settings_nickname_ok).performClick();

		// both levels of the bundled words: the game ends with no words left
		WordGame_Activity game = WordGameTest.reopen();
		WordGameTest.solveRound(game);
		AppRunner.idle(6000);
		WordGameTest.solveRound(game);
		RankingWord_Activity ranking = WordGameTest.opened(game, RankingWord_Activity.class);
		// The score is read from the game after the ranking has opened, so it is the final score.
		int score = Integer.parseInt(((TextView) game.findViewById(R.id.solvednumber)).getText().toString());
		assertTrue(score > 1000);
		// Groups thousands with commas. For example, 12345 becomes "12,345", and the ranking
		// header shows it after one space.
		String shown = new DecimalFormat("###,###").format(score);
		assertEquals(" " + shown, ((TextView) ranking.findViewById(R.id.tv_game_score)).getText().toString());

		ListView list = rankingList(ranking);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(rowText(list, i, R.id.name_item));
		}
		// Rows are ordered by score: 90000, then the player's score (which is above 1000), then
		// 500.
		assertEquals(Arrays.asList("PANDA", "Tester", "LION"), names);
		assertEquals(shown, rowText(list, 1, R.id.score_item));
		// Only the player's row, at index 1, gets the marked background. Other rows use
		// null_button.
		assertEquals("the player's row is marked", R.drawable.n_img_common_blue04, rowBackground(list, 1));
		assertEquals(R.drawable.null_button, rowBackground(list, 0));

		// OK plays again: a new game from score 0
		ranking.findViewById(R.id.ib_ok).performClick();
		WordGameTest.returnTo(game, ranking);
		assertEquals(Activity.RESULT_OK, shadowOf(ranking).getResultCode());
		assertEquals("0", ((TextView) game.findViewById(R.id.solvednumber)).getText().toString());
		assertEquals(View.VISIBLE, game.findViewById(R.id.g_gv_puzzle).getVisibility());
	}

	@Test
	public void anUnreachableServerGivesANetworkErrorAndAnEmptyRanking() throws Exception {
		AppRunner.launch();
		// The server is stopped before the ranking opens, so its request cannot connect.
		server.stop();
		RankingWord_Activity ranking = AppRunner.open(RankingWord_Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), RankingWord_Activity.class));
		// Waits up to 100 rounds for the error toast, because the failure is reported from the
		// network thread.
		for (int i = 0; i < 100 && !"Network error!".equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppRunner.idle(100);
			Thread.sleep(20);
		}
		assertEquals("Network error!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) ranking.findViewById(R.id.lv_word)).getAdapter().getCount());
	}
}

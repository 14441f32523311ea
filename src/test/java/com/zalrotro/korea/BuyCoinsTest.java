/*
 * Drives the home screen's coin purchase flow after a full simulated launch: each test sets coin
 * and animal counts in prefs, launches through AppRunner, opens the pack list with the coin
 * button, then picks a row and taps buy. A paid outcome is allowed one purchase at a time with
 * BillingHelper.succeedNextPurchaseForTest; without it a pack changes nothing. Coin totals are
 * checked both in AppPrefs and in the encrypted security file, so a purchase has to update both.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.dialog.BuyInfoDialog;
import com.zalrotro.korea.dialog.BuyListDialog;
import com.zalrotro.korea.error.BillingHelper;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.AesCrypto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The home screen's coin button, the pack list and what each pack does through the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinsTest {

	/** Taps the coin button and returns the pack list it shows. */
	private static BuyListDialog openPacks(Start_Activity home) {
		// The click alone shows the dialog; the short idle lets queued main-looper work run before
		// ShadowDialog is asked for the latest dialog.
		home.findViewById(R.id.hint_point).performClick();
		AppRunner.idle(50);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// instanceof is false for null too, so this also fails when no dialog opened at all.
		assertTrue(dialog instanceof BuyListDialog);
		assertTrue(dialog.isShowing());
		return (BuyListDialog) dialog;
	}

	/** Picks row {@code pack} of the list and taps the buy button. */
	private static void buy(BuyListDialog packs, int pack) {
		ListView list = packs.findViewById(R.id.lv_buy_listview);
		// getChildAt counts only rows that are laid out; rows 0, 1 and 2 are the three packs the
		// first test counts.
		list.getChildAt(pack).performClick();
		packs.findViewById(R.id.ib_buy).performClick();
		// The list closes after buy whether the purchase went through, was unpaid or was refused;
		// every test here relies on that.
		assertFalse(packs.isShowing());
	}

	/** The relay point that SecurityFileManager wrote to the app's security file. */
	private static int savedPoint() throws Exception {
		// The file holds JSON whose "BA" field is the encrypted point value as a decimal string.
		File file = new File(AppContextHolder.getContext().getFilesDir(), "zalrotro/relay/.security.dt");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// A missing file, missing field or non-numeric plain text throws, failing the test instead
		// of returning a default.
		return Integer.parseInt(new AesCrypto("file_point_check_key_save").decrypt(json.getString("BA")));
	}

	@Test
	public void coinButtonListsThePacksAndAnUnpaidPackLeavesCoinsUnchanged() {
		AppPrefs.setRelayPoint(30);
		Start_Activity home = AppRunner.launch();
		// Coins are read after the launch rather than assumed to be 30, so any change the launch
		// makes does not break the comparisons.
		int coins = AppPrefs.getRelayPoint();
		String shown = ((Button) home.findViewById(R.id.hint_point)).getText().toString();
		BuyListDialog packs = openPacks(home);
		ListView list = packs.findViewById(R.id.lv_buy_listview);
		// Three rows: the 200-coin pack, the pack that also adds animals, and premium.
		assertEquals(3, list.getChildCount());
		assertEquals("200 Coins", ((TextView) list.getChildAt(0).findViewById(R.id.bt_name)).getText().toString());

		// No purchase was allowed, so both the stored count and the button label must stay as they
		// were.
		buy(packs, 0);
		assertEquals(coins, AppPrefs.getRelayPoint());
		assertEquals(shown, ((Button) home.findViewById(R.id.hint_point)).getText().toString());
	}

	@Test
	public void paidPacksAddTheirCoinsAndAnimalsSavedThroughTheSecurityFile() throws Exception {
		AppPrefs.setRelayPoint(30);
		GamePrefs.setImageNumber(5);
		Start_Activity home = AppRunner.launch();
		int coins = AppPrefs.getRelayPoint();
		int animals = GamePrefs.getImageNumber();

		// Allows exactly the next purchase to succeed; the second buy below needs its own call.
		BillingHelper.succeedNextPurchaseForTest();
		buy(openPacks(home), 0);
		assertEquals(coins + 200, AppPrefs.getRelayPoint());
		assertEquals(coins + 200, savedPoint());
		// The label is checked only after idling, so queued updates on the main looper have run.
		AppRunner.idle(50);
		assertEquals(String.valueOf(coins + 200), ((Button) home.findViewById(R.id.hint_point)).getText().toString());

		BillingHelper.succeedNextPurchaseForTest();
		// Row 1 adds 100 coins and 5 animals: with 30 coins after launch, 30 + 200 = 230, then 230
		// + 100 = 330, which is coins + 300.
		buy(openPacks(home), 1);
		assertEquals(coins + 300, AppPrefs.getRelayPoint());
		assertEquals(coins + 300, savedPoint());
		assertEquals(animals + 5, GamePrefs.getImageNumber());
	}

	@Test
	public void withNoAnimalsLeftOnlyTheAnimalPackIsRefused() {
		// 96 animals counts as none left: the animal pack is refused with the no_image toast, and
		// coins and animals stay unchanged.
		GamePrefs.setImageNumber(96);
		AppPrefs.setRelayPoint(30);
		Start_Activity home = AppRunner.launch();
		int coins = AppPrefs.getRelayPoint();

		BillingHelper.succeedNextPurchaseForTest();
		buy(openPacks(home), 1);
		assertTrue(ShadowToast.showedCustomToast(home.getString(R.string.no_image), R.id.zalrotro_toast));
		assertEquals(coins, AppPrefs.getRelayPoint());
		assertEquals(96, GamePrefs.getImageNumber());

		// the purchase the test allowed is still pending: the coin pack is sold
		buy(openPacks(home), 0);
		assertEquals(coins + 200, AppPrefs.getRelayPoint());
	}

	@Test
	public void premiumOpensTheStorePage() {
		Start_Activity home = AppRunner.launch();
		BuyListDialog packs = openPacks(home);
		buy(packs, 2);
		// Premium starts an ACTION_VIEW store intent instead of going through billing; nextStarted
		// waits up to two seconds for it.
		Intent store = AppRunner.nextStarted(home, 2000).intent;
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.premium", store.getDataString());
	}

	@Test
	public void homeScreenWithCoinsBelowOneOffersThePackList() {
		Start_Activity home = AppRunner.launch();
		// the coins were spent; the home screen shows again
		AppPrefs.setRelayPoint(0);
		// Building a fresh home screen with zero coins shows the pack list by itself during setup,
		// with no tap.
		Robolectric.buildActivity(Start_Activity.class, home.getIntent()).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof BuyListDialog);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void buyInfoDialogBuyButtonLeadsToThePackList() {
		Start_Activity home = AppRunner.launch();
		// A screen handing back "point_dialog" (the relays pass it on to the home screen) shows the buy-info dialog.
		shadowOf(home).callOnActivityResult(1000, Activity.RESULT_CANCELED, new Intent().putExtra("point_dialog", true));
		// onActivityResult shows the dialog synchronously, so no idle is needed before looking for
		// it.
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof BuyInfoDialog);
		// Buy on the info dialog closes it and opens the pack list in its place.
		info.findViewById(R.id.ib_buy).performClick();
		assertFalse(info.isShowing());
		Dialog packs = ShadowDialog.getLatestDialog();
		assertTrue(packs instanceof BuyListDialog);
		assertTrue(packs.isShowing());
	}
}

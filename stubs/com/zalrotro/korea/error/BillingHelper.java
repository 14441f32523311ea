// Stand-in for the in-app billing service (Google Play billing): this build has no store, so
// the player is never charged and never paid. Setup succeeds, the inventory is empty, and a
// purchase flow ends as cancelled by the user. Only a test may make one purchase succeed, by
// calling succeedNextPurchaseForTest(); nothing in the app calls it.
package com.zalrotro.korea.error;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The members Start_Activity calls. Listeners are called at once, on the caller's thread.
 */
public class BillingHelper {

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(Purchase purchase, BillingResult result);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(BillingResult result, Purchase purchase);
	}

	private static boolean nextPurchaseSucceeds = false;

	public BillingHelper(Context context, String publicKey) {
	}

	/** Test hook: the next launchPurchaseFlow succeeds once. Only tests call this. */
	public static void succeedNextPurchaseForTest() {
		nextPurchaseSucceeds = true;
	}

	public void setDebugLogging(boolean enable) {
	}

	public void startSetup(SetupFinishedListener listener) {
		listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK));
	}

	public void queryInventoryAsync(QueryInventoryListener listener) {
		listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK), new Inventory());
	}

	/**
	 * Ends at once without a store screen: cancelled by the user with no purchase, unless a test
	 * called succeedNextPurchaseForTest.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			ConsumeFinishedListener listener, String payload) {
		if (nextPurchaseSucceeds) {
			nextPurchaseSucceeds = false;
			listener.onConsumeFinished(new BillingResult(BillingResult.RESPONSE_OK), new Purchase(sku, payload));
			return;
		}
		listener.onConsumeFinished(new BillingResult(BillingResult.RESPONSE_USER_CANCELLED), null);
	}

	public void consumeAsync(Purchase purchase, PurchaseFinishedListener listener) {
		listener.onPurchaseFinished(purchase, new BillingResult(BillingResult.RESPONSE_OK));
	}

	/** No store screen is ever started, so no activity result belongs to billing. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}

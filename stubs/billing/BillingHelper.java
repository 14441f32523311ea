// Stand-in for the app's Google Play billing helper (billing.BillingHelper, with the Play store
// behind it): this build has no store, so the player is never charged and never paid. The
// connection comes up at once with the two coin packs of R.array.buy_item, and a purchase ends
// unpaid: nothing is bought and no coins are credited. SkuDetails is the real class of
// com.android.billingclient:billing.
package billing;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The members BuyCoin_Activity uses. */
public class BillingHelper<T> {

	public enum ConnectionState {
		disconnected, connected
	}

	public ConnectionState state = ConnectionState.disconnected;

	/** The coin packs, in the order of rows 0 and 1 of R.array.buy_item. */
	public List<SkuDetails> skuDetails = new ArrayList<>();

	public BillingHelper(T activity) {
		try {
			skuDetails.add(new SkuDetails("{\"productId\":\"point_100\",\"type\":\"inapp\"}"));
			skuDetails.add(new SkuDetails("{\"productId\":\"point_200\",\"type\":\"inapp\"}"));
			state = ConnectionState.connected;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Starts the purchase flow, which ends unpaid. */
	public void purchase(SkuDetails details) {
	}
}

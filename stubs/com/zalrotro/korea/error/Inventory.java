// Stand-in for the in-app billing service (Google Play billing): this build has no store, so
// every query answers "not paid". See BillingHelper.
package com.zalrotro.korea.error;

import java.util.ArrayList;
import java.util.List;

/**
 * The items the player owns. The stand-in's inventory is always empty.
 */
public class Inventory {

	public List<String> getOwnedSkus(String itemType) {
		return new ArrayList<String>();
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}

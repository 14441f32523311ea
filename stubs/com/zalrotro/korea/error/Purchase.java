// Stand-in for the in-app billing service (Google Play billing): this build has no store, so
// every query answers "not paid". See BillingHelper.
package com.zalrotro.korea.error;

/**
 * A bought item: its sku and the developer payload given to launchPurchaseFlow.
 */
public class Purchase {

	private final String sku;
	private final String payload;

	public Purchase(String sku, String payload) {
		this.sku = sku;
		this.payload = payload;
	}

	public String getSku() {
		return sku;
	}

	public String getPayload() {
		return payload;
	}
}

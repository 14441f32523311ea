// Stand-in for the in-app billing service (Google Play billing): this build has no store, so
// every query answers "not paid". See BillingHelper.
package com.zalrotro.korea.error;

/**
 * The outcome of a billing call: a response code, 0 for success.
 */
public class BillingResult {

	public static final int RESPONSE_OK = 0;
	public static final int RESPONSE_USER_CANCELLED = -1005;

	private final int response;

	public BillingResult(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}

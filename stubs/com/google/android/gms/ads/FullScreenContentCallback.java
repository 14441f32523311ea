// Stand-in for Google Mobile Ads (play-services-ads, not available here): only the members the
// app calls. Ads load and show at once, with no network and nothing on screen.
package com.google.android.gms.ads;

/** Told when a full-screen ad shows and is closed. */
public class FullScreenContentCallback {

	public void onAdShowedFullScreenContent() {
	}

	public void onAdDismissedFullScreenContent() {
	}

	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}
}

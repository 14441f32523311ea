// Stand-in for Google Mobile Ads (play-services-ads, not available here): only the members the
// app calls. Ads load and show at once, with no network and nothing on screen.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

	/** Initialisation completes at once. */
	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// The callback runs synchronously here; the library calls it back later.
		listener.onInitializationComplete(new InitializationStatus() {
		});
	}
}

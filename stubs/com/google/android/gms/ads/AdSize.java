// Stand-in for Google Mobile Ads (play-services-ads, not available here): only the members the
// app calls. Ads load and show at once, with no network and nothing on screen.
package com.google.android.gms.ads;

import android.content.Context;

/** The size of a banner ad. */
public class AdSize {

	/** An anchored adaptive banner as wide as the given width in dp. */
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerSize(Context context, int width) {
		// The width is ignored here; the library sizes the banner to it.
		return new AdSize();
	}
}

// Stand-in for Google Mobile Ads (play-services-ads, not available here): only the members the
// app calls. Ads load and show at once, with no network and nothing on screen.
package com.google.android.gms.ads.rewarded;

/** The reward of a watched rewarded ad; the app reads nothing from it. */
public interface RewardItem {
}

// Stand-in for Google Mobile Ads (play-services-ads, not available here): only the members the
// app calls. Ads load and show at once, with no network and nothing on screen.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

	public abstract void onAdLoaded(RewardedAd rewardedAd);

	public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}

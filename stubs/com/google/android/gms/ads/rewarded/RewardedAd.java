// Stand-in for Google Mobile Ads (play-services-ads, not available here): only the members the
// app calls. Ads load and show at once, with no network and nothing on screen.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

	private FullScreenContentCallback callback;

	/** Loads at once: the callback gets an ad before this returns. */
	public static void load(Context context, String adUnitId, AdRequest request,
			RewardedAdLoadCallback loadCallback) {
		loadCallback.onAdLoaded(new RewardedAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	/** Shows the ad, which is watched to its end: the reward is granted, then the ad closes. */
	public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
		if (callback != null) {
			callback.onAdShowedFullScreenContent();
		}
		// The reward is always granted here; the library grants it only once the ad is watched
		// through.
		rewardListener.onUserEarnedReward(new RewardItem() {
		});
		if (callback != null) {
			callback.onAdDismissedFullScreenContent();
		}
	}
}

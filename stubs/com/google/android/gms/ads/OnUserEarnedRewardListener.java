// Stand-in for Google Mobile Ads (play-services-ads, not available here): only the members the
// app calls. Ads load and show at once, with no network and nothing on screen.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
	void onUserEarnedReward(RewardItem rewardItem);
}

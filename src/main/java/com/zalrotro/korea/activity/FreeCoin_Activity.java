/*
 * Offers the user ways to earn relay points: a rewarded AdMob ad worth 50 points, store pages of
 * up to five other apps worth 20 points each, and a button that opens BuyCoin_Activity. A first
 * screen with OK and cancel leads to the item screen built by refreshItems. A stored reward state
 * of 1 skips straight to that item screen. Which store items are owned is kept as a digit string
 * in GamePrefs, and the point total is written to both AppPrefs and SecurityFileManager. Each
 * close action goes through closeAndReturn, which stores request code 2345 and finishes with
 * RESULT_OK.
 */
package com.zalrotro.korea.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.zalrotro.korea.korean.relayi.R;

import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.Locale;

public class FreeCoin_Activity extends AppCompatActivity {

    /**
     * Set to 1..5 by a store click and overwritten from GamePrefs in onMarketResult, so the stored
     * copy, not this field, decides the reward.
     */
    private int selectedIndex = -1;
    /**
     * Index 0 is the reward-ad item and 1..5 are store items; every loop and the range check in
     * onMarketResult stop below this value.
     */
    private final int itemCount = 6;
    /**
     * A 1 marks an item as owned, which hides it from the item screen; entry 0 starts at 1 and all
     * eight entries are saved as one digit string.
     */
    private final int[] ownedFlags = {1, 0, 0, 0, 0, 0, 0, 0};
    private final int[] adDrawables =
            {     // used from position 1
                    R.drawable.ad_normal6, R.drawable.ad_fivequiz, R.drawable.adkor_digittok,
                    R.drawable.ad_relaymoa, R.drawable.ad_ksquid, R.drawable.ad_normal0,
                    R.drawable.ad_sajaword, R.drawable.ad_normal1
            };
    /**
     * Indexed in parallel with ownedFlags and fileImages; entry i builds the store link and the
     * installed-app lookup for item i.
     */
    private final String[] packageNames =
            {
                    "adimage1", "com.zalrotro.korea.fivequiz.inapp",
                    "com.zalrotro.korea.phone.digitok.ia", "com.zalrotro.korea.total.relayia",
                    "com.zalrotro.korea.phone.squid.ia", "com.zalrotro.korea.phone.zigzagia",
                    "com.zalrotro.korea.phone.saja","com.zalrotro.korea.phone.relayi"
            };

    private ActivityResultLauncher<Intent> marketLauncher;

    private ImageView cancelButton;
    private ImageView okButton;
    private ImageView oneOkButton;
    private ImageView premiumButton;
    /**
     * Only slots 0..5 are bound in bindViews.
     */
    private final ImageView[] fileImages = new ImageView[10];
    private LinearLayout freePointLayout;
    private TextView messageText;

    private RewardedAd rewardAd;
    /**
     * Loaded in bindViews, raised locally by rewards and written back to both stores after each
     * gain.
     */
    private int coins;
    private void bindViews() {
        coins = AppPrefs.getRelayPoint();
        freePointLayout = findViewById(R.id.ll_freepoint);
        messageText = findViewById(R.id.tv_message);
        premiumButton = findViewById(R.id.buy_premium);
        fileImages[0] = findViewById(R.id.file0);
        fileImages[1] = findViewById(R.id.file1);
        fileImages[2] = findViewById(R.id.file2);
        fileImages[3] = findViewById(R.id.file3);
        fileImages[4] = findViewById(R.id.file4);
        fileImages[5] = findViewById(R.id.file5);
        cancelButton = findViewById(R.id.ib_cancel);
        okButton = findViewById(R.id.ib_ok);
        oneOkButton = findViewById(R.id.ib_oneok);
    }

    /**
     * The request code is stored before finish so the caller can read it from GamePrefs once this
     * activity is gone.
     */
    private void closeAndReturn() {
        GamePrefs.setRequestCode(2345);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns at once while an ad is held; otherwise it starts an asynchronous load whose callback
     * stores the ad or clears the field.
     */
    private void loadRewardAd() {
        if (rewardAd != null) return;

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        String AD_UNIT_ID = getResources().getString(R.string.admob_reward_id);

        RewardedAd.load(
                this,
                AD_UNIT_ID,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardAd = null;
                    }
                });
    }

    /**
     * Both callbacks clear the field after the ad is closed or fails to show, so the next
     * loadRewardAd call fetches a fresh ad instead of reusing a spent one.
     */
    private void showRewardAd() {
        if (rewardAd == null) return;

        rewardAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        rewardAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });

        rewardAd.show(
                this,
                rewardItem -> onRewardEarned(rewardItem));
    }

    /**
     * Example: 40 points become 90, are saved to AppPrefs and SecurityFileManager, and the
     * activity then closes.
     */
    private void onRewardEarned(RewardItem item) {
        coins += 50;
        AppPrefs.setRelayPoint(coins);
        SecurityFileManager.saveLevel(coins);
        Toast.makeText(getApplicationContext(), getString(R.string.getcoin50), Toast.LENGTH_SHORT).show();
        closeAndReturn();
    }

    private void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        closeAndReturn();
    }

    /**
     * Makes the same view changes as the reward-state branch of onCreate, then builds the item
     * list.
     */
    private void onOkClick(View view) {
        messageText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        oneOkButton.setVisibility(View.VISIBLE);
        freePointLayout.setVisibility(View.VISIBLE);
        refreshItems();
    }

    private void onOneOkClick(View view) {
        setResult(RESULT_OK);
        closeAndReturn();
    }

    private void onRewardClick(View v) {
        String msg = "";
        // The limit is strict: exactly 100 points may still watch an ad, 101 may not.
        if (coins > 100) {
            msg = getString(R.string.enoughcoin);
            WordDataUtils.makeToast(msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // The load is asynchronous, so a load started here cannot fill rewardAd before the check
        // below; the first tap without a ready ad shows the waitad toast.
        loadRewardAd();

        if (rewardAd != null) {
            showRewardAd();
        } else {
            msg = getString(R.string.waitad);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void onBuyPremiumClick(View v) {
        // Without a network the screen stays as it is and only a toast is shown.
        if (!WordDataUtils.isNetworkAvailable()) {
            String msg = getResources().getString(R.string.network_off);
            WordDataUtils.makeToast(msg, Toast.LENGTH_SHORT).show();
            return;
        }

        RelativeLayout contentLayout = findViewById(R.id.ll_content);
        LinearLayout buttonLayout = findViewById(R.id.ib_button);

        contentLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);

        // BuyCoin_Activity is started before this activity closes itself.
        Intent intent = new Intent(this, BuyCoin_Activity.class);
        startActivity(intent);

        closeAndReturn();
    }

    /**
     * Tries the store app through the market scheme and, if no activity handles it, opens the web
     * store page; both go through marketLauncher so onMarketResult runs on return.
     */
    private void openStoreItem1(View v) {
        selectedIndex = 1;
        // The index is stored before leaving for the store; onMarketResult reads it back through
        // GamePrefs.getSelectedItem, not from this field.
        GamePrefs.setSelectedItem(1);

        String packageName = packageNames[selectedIndex];

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            marketLauncher.launch(intent);

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            marketLauncher.launch(intent);
        }
    }

    private void openStoreItem2(View v) {
        selectedIndex = 2;
        GamePrefs.setSelectedItem(2);

        String packageName = packageNames[selectedIndex];

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            marketLauncher.launch(intent);

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            marketLauncher.launch(intent);
        }
    }

    private void openStoreItem3(View v) {
        selectedIndex = 3;
        GamePrefs.setSelectedItem(3);

        String packageName = packageNames[selectedIndex];

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            marketLauncher.launch(intent);

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            marketLauncher.launch(intent);
        }
    }

    private void openStoreItem4(View v) {
        selectedIndex = 4;
        GamePrefs.setSelectedItem(4);

        String packageName = packageNames[selectedIndex];

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            marketLauncher.launch(intent);

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            marketLauncher.launch(intent);
        }
    }

    private void openStoreItem5(View v) {
        selectedIndex = 5;
        GamePrefs.setSelectedItem(5);

        String packageName = packageNames[selectedIndex];

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            marketLauncher.launch(intent);

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            marketLauncher.launch(intent);
        }
    }


    /**
     * The result code is not read; any return from the launched store page grants 20 points when
     * the stored index lies in 0..5.
     */
    private void onMarketResult(ActivityResult result) {
        String msg;
        selectedIndex = GamePrefs.getSelectedItem();
        if (selectedIndex > -1 && selectedIndex < itemCount) {
            ownedFlags[selectedIndex] = 1;
            coins += 20;
            AppPrefs.setRelayPoint(coins);
            SecurityFileManager.saveLevel(coins);
            msg = getString(R.string.getcoin20);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            // Example: flags {1,0,1,0,0,0,0,0} become the string 10100000, which refreshItems
            // later reads back digit by digit.
            StringBuilder flagDigits = new StringBuilder();
            for (int num : ownedFlags) {
                flagDigits.append(String.valueOf(num).trim());
            }
            GamePrefs.saveOwnedFlags(flagDigits.toString());
        }
        closeAndReturn();
    }

    /**
     * Rebuilds ownership, images and click handlers each time the item screen is shown.
     */
    private void refreshItems() {
        String ownedInfo = GamePrefs.getOwnedFlags();
        // Storing -2 makes onMarketResult's range check fail unless a store item is chosen after
        // this point, so an old index earns nothing.
        GamePrefs.setSelectedItem(-2);

        try {
            // Reads one digit per item from positions 1..5; a stored string shorter than six
            // characters, or a non-digit, throws into the catch below and leaves the flags not yet
            // read as they were.
            for (int i = 1; i < itemCount; i++) {
                int next = i + 1;
                String num = ownedInfo.substring(i, next);
                ownedFlags[i] = Integer.parseInt(num);
            }

            PackageManager pm = getPackageManager();

            for (int i = 1; i < itemCount; i++) {
                // Only below Android 11 (API 30) is an installed app detected through its launch
                // intent and marked owned, without saving that flag.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.R) &&
                        (pm.getLaunchIntentForPackage(packageNames[i]) != null) &&
                        (ownedFlags[i] == 0)) {
                    ownedFlags[i] = 1;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "network error", Toast.LENGTH_LONG).show();
        }

        // Only the exact Korean locale gets the Korean image; any other locale gets the English
        // one.
        if (Locale.getDefault().equals(Locale.KOREA)) {
            premiumButton.setBackgroundResource(R.drawable.ad_choice);
        } else {
            premiumButton.setBackgroundResource(R.drawable.ad_eng_choice);
        }

        fileImages[0].setVisibility(View.VISIBLE);
        if (Locale.getDefault().equals(Locale.KOREA)) {
            fileImages[0].setBackgroundResource(R.drawable.ad_kor_normal0);
        } else {
            fileImages[0].setBackgroundResource(R.drawable.ad_eng_normal0);
        }
        // show at most two items that are not yet owned
        int displayCount = 0;
        // Example: with flags 1,0,1,0,0 for items 1..5, items 2 and 4 are shown and items 1, 3 and
        // 5 are hidden.
        for (int i = 1; i < itemCount; i++) {
            if (displayCount < 2) {
                if (ownedFlags[i] == 0) {
                    fileImages[i].setBackgroundResource(adDrawables[i]);
                    fileImages[i].setVisibility(View.VISIBLE);
                    displayCount++;
                } else {
                    fileImages[i].setVisibility(View.GONE);
                }
            } else {
                fileImages[i].setVisibility(View.GONE);
            }
        }

        // Handlers are attached to all six slots each time; hidden slots are GONE and so cannot be
        // clicked.
        premiumButton.setOnClickListener(this::onBuyPremiumClick);
        fileImages[0].setOnClickListener(this::onRewardClick);
        fileImages[1].setOnClickListener(this::openStoreItem1);
        fileImages[2].setOnClickListener(this::openStoreItem2);
        fileImages[3].setOnClickListener(this::openStoreItem3);
        fileImages[4].setOnClickListener(this::openStoreItem4);
        fileImages[5].setOnClickListener(this::openStoreItem5);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // closeAndReturn sets RESULT_OK and finishes first, so the caller gets it; super then calls
        // finish again.
        closeAndReturn();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView; the dim settings darken
        // what lies behind this popup by half.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.freecoin_activity);

        // Starts the ad load early, so an ad may be ready by the time the reward item is tapped.
        loadRewardAd();

        bindViews();
        // The state is reset to 0 on use, so the item screen opens directly only once for each
        // stored request.
        int reward = GamePrefs.getRewardState();
        if (reward == 1) {
            GamePrefs.setRewardState(0);
            messageText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            oneOkButton.setVisibility(View.VISIBLE);
            freePointLayout.setVisibility(View.VISIBLE);
            refreshItems();
        }
        cancelButton.setOnClickListener(this::onCancelClick);
        okButton.setOnClickListener(this::onOkClick);
        oneOkButton.setOnClickListener(this::onOneOkClick);

        // Registered in onCreate, before the activity is started, as the activity-result API
        // requires; store clicks can only come after this point.
        marketLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onMarketResult(result));
    }

    // on activity destroy, free resources
    @Override
    protected void onDestroy() {
        // Drops the held ad so it is not kept past this activity.
        if (rewardAd != null) {
            rewardAd = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows a dimmed popup that fetches ranking data over the network and displays it as one of four
 * tabbed lists. On creation, loadRankingData starts two file downloads, and their callbacks store
 * the raw monthly ranking text. requestRankings then posts two queries, and their JSON callbacks
 * rebuild the list and cache each result as a flat "name--count--..." string. A tab click feeds
 * one cached string into populateList, which parses it by a mode number and refills the list
 * through resetList. RankingAdapter draws each RankingItem with an icon, a numbered badge or a
 * text label, chosen by its rank.
 */
package com.zalrotro.korea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.korean.relayi.R;

import com.zalrotro.korea.prefs.GamePrefs;

import com.zalrotro.korea.utils.FileRankTask;
import com.zalrotro.korea.utils.JsonApiTask;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessServer_Activity extends Activity {
    private ArrayList<RankingItem> rankingItems;
    private RankingAdapter adapter;
    private ListView listView;
    private Button wordRankingButton;
    private Button monthlyWordRankingButton;
    private Button gradeRankingButton;
    private Button monthlyTotalRankingButton;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Raw monthly ranking text from the file downloads, seeded from GamePrefs defaults and used by
     * tab mode 2.
     */
    private String totalRankingName;
    private String wordRankingName;
    /**
     * Word ranking text filled by nameCallback; it stays null until that response arrives, and tab
     * 1 parses whatever is here.
     */
    private String wordRankingText;
    /**
     * Starts as the four-character "null" so that requestRankings' length-over-10 check lets the
     * first request through; scoreCallback replaces it with the parsed grade ranking.
     */
    private String rankingText;
    /**
     * Icons for the top ranks, indexed by zero-based rank; getView only reads indices 0 to 8.
     */
    private final int[] rankIcons;
    /**
     * Zero-based row of the user's nickname in the last score list; the initial 100 fails the
     * below-51 check, so the list is not scrolled.
     */
    private int myRankIndex;
    private final FileRankTask.FileCallback totalRankingCallback;
    private final FileRankTask.FileCallback wordRankingCallback;
    private final JsonApiTask.ApiCallback scoreCallback;
    private final JsonApiTask.ApiCallback nameCallback;
    private final View.OnClickListener tabClickListener;

    public AccessServer_Activity() {
        this.totalRankingName = GamePrefs.getDefaultTotalName();
        this.wordRankingName = GamePrefs.getDefaultWordName();
        this.rankingText = "null";
        this.rankIcons = new int[]{
                R.drawable.img_popup_rank_icn01,
                R.drawable.img_popup_rank_icn02,
                R.drawable.img_popup_rank_icn03,
                R.drawable.img_popup_rank_icn04,
                R.drawable.img_popup_rank_icn05,
                R.drawable.img_popup_rank_icn06,
                R.drawable.img_popup_rank_icn07,
                R.drawable.img_popup_rank_icn08,
                R.drawable.img_popup_rank_icn09,
                R.drawable.img_popup_rank_icn10
        };
        this.myRankIndex = 100;

        // Both download callbacks forward the text unchanged; the update methods ignore a null
        // result.
        this.totalRankingCallback = name -> updateTotalName(name);
        this.wordRankingCallback = name -> updateWordName(name);

        // Handles the grade ranking reply: it rebuilds the visible list and caches the rows as
        // text for later tab switches.
        this.scoreCallback = new JsonApiTask.ApiCallback() {
            @Override
            public void onResponse(String string) {
                // Resetting first gives each reply a fresh list and adapter, so a failed reply
                // leaves the list empty.
                AccessServer_Activity.this.resetList();
                if (string == null) {
                    Toast.makeText(getApplicationContext(), "Network error!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject JObject = new JSONObject(string);
                    String strJson = JObject.getString("result");
                    // The server reports failure by putting "ERROR" in the result field; this is
                    // only logged, and rankingText keeps its old value.
                    if (strJson.compareToIgnoreCase("ERROR") == 0) {
                        System.out.println("[TRACE], JsonApiTask.CallBack.onResponse2(strJson) : " + string);
                    } else {
                        JSONArray result = new JSONArray(strJson);
                        int total = result.length();
                        // With fewer than 50 rows the last row is dropped: 30 rows gives total 29.
                        // With 50 or more rows, all of them are read.
                        if (total < 50) {
                            total = result.length() - 1;
                        }

                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i < total; i++) {
                            JSONObject row = result.getJSONObject(i);
                            String name = URLDecoder.decode(row.getString("name"), "UTF-8");

                            // Names carry a 5-character suffix from the server
                            if (name.length() > 5) {
                                name = name.substring(0, name.length() - 5);
                            }

                            // The nickname is compared after the suffix is cut, so it must match
                            // the shortened name exactly.
                            if (GamePrefs.getNickName().equals(name)) {
                                AccessServer_Activity.this.myRankIndex = i;
                            }

                            String count = row.getString("count");
                            // Only counts above 1100 become list rows, but every row read still
                            // goes into the cached text.
                            if (Integer.parseInt(count) > 1100) {
                                AccessServer_Activity.this.rankingItems.add(new RankingItem(i, name, count, ""));
                            }

                            // Fields are joined with "--" and have no trailing separator, for
                            // example "a--1200--b--900". populateList splits on the same token.
                            if (i < total - 1) {
                                text.append(name).append("--").append(count).append("--");
                            } else {
                                text.append(name).append("--").append(count);
                                // The count of the last row read is persisted through GamePrefs.
                                GamePrefs.saveTotalCount(Integer.parseInt(count));
                            }
                        }

                        if (AccessServer_Activity.this.myRankIndex < 51) {
                            AccessServer_Activity.this.listView.setSelection(AccessServer_Activity.this.myRankIndex);
                        }

                        // The rows were added to the adapter's backing list directly, so the
                        // adapter must be told before the list redraws.
                        AccessServer_Activity.this.adapter.notifyDataSetChanged();
                        AccessServer_Activity.this.rankingText = text.toString();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };

        // Handles the word ranking reply: it reads every row with no count filter or nickname
        // match, caches the text in wordRankingText, and adds no list rows even though it also
        // resets the shared list.
        this.nameCallback = new JsonApiTask.ApiCallback() {
            @Override
            public void onResponse(String string) {
                AccessServer_Activity.this.resetList();
                if (string == null) {
                    Toast.makeText(getApplicationContext(), "Network error!", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject JObject = new JSONObject(string);
                    String strJson = JObject.getString("result");
                    if (strJson.compareToIgnoreCase("ERROR") == 0) {
                        System.out.println("[TRACE], JsonApiTask.CallBack.onResponse2(strJson) : " + string);
                    } else {
                        JSONArray result = new JSONArray(strJson);
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject row = result.getJSONObject(i);
                            String name = URLDecoder.decode(row.getString("name"), "UTF-8");

                            if (name.length() > 5) {
                                name = name.substring(0, name.length() - 5);
                            }

                            String count = row.getString("count");
                            if (i < result.length() - 1) {
                                text.append(name).append("--").append(count).append("--");
                            } else {
                                text.append(name).append("--").append(count);
                            }
                        }
                        AccessServer_Activity.this.wordRankingText = text.toString();
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        };

        // Clears the selected state of all four tabs, then selects the clicked one and refills the
        // list. Tab 1 uses mode 0 with word text, tab 3 uses mode 1 with grade text, and tabs 2
        // and 4 use mode 2 with the downloaded monthly text.
        this.tabClickListener = new View.OnClickListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onClick(View v) {
                AccessServer_Activity.this.wordRankingButton.setSelected(false);
                AccessServer_Activity.this.monthlyWordRankingButton.setSelected(false);
                AccessServer_Activity.this.gradeRankingButton.setSelected(false);
                AccessServer_Activity.this.monthlyTotalRankingButton.setSelected(false);

                switch (v.getId()) {
                    case R.id.bt_ranking1:
                        AccessServer_Activity.this.wordRankingButton.setSelected(true);
                        AccessServer_Activity.this.populateList(0, AccessServer_Activity.this.wordRankingText);
                        break;
                    case R.id.bt_ranking2:
                        AccessServer_Activity.this.monthlyWordRankingButton.setSelected(true);
                        AccessServer_Activity.this.populateList(2, AccessServer_Activity.this.wordRankingName);
                        break;
                    case R.id.bt_ranking3:
                        AccessServer_Activity.this.gradeRankingButton.setSelected(true);
                        AccessServer_Activity.this.populateList(1, AccessServer_Activity.this.rankingText);
                        break;
                    case R.id.bt_ranking4:
                        AccessServer_Activity.this.monthlyTotalRankingButton.setSelected(true);
                        AccessServer_Activity.this.populateList(2, AccessServer_Activity.this.totalRankingName);
                        break;
                }
            }
        };
    }

    /**
     * Starts both monthly file downloads when the network is up; otherwise the name fields keep
     * their defaults.
     */
    private void loadRankingData() {
        if (!WordDataUtils.isNetworkAvailable()) {
            return;
        }

        try {
            String str = ConfigConstants.baseUrl + "ScoreData/totalmonranking.txt";
            new FileRankTask(this.totalRankingCallback).execute(str);
        } catch (Exception e) {
            e.printStackTrace();
            this.totalRankingName = GamePrefs.getDefaultTotalName();
        }

        try {
            String str = ConfigConstants.baseUrl + "ScoreData/totalmonwordranking.txt";
            new FileRankTask(this.wordRankingCallback).execute(str);
        } catch (Exception e) {
            this.wordRankingName = GamePrefs.getDefaultWordName();
            e.printStackTrace();
        }
    }

    /**
     * Builds the header line. A rank above 2000 shows the "no ranking" string; otherwise the
     * nickname is followed by the ranking string, the rank and a suffix.
     */
    private String buildTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append(GamePrefs.getNickName());
        if (GamePrefs.getMyRank() > 2000) {
            sb.append(this.getResources().getString(R.string.toprankingno));
            return sb.toString();
        } else {
            sb.append(this.getResources().getString(R.string.topranking)).append(" ").append(GamePrefs.getMyRank()).append(" 등");
            return sb.toString();
        }
    }

    /**
     * Swaps in a new ListView lookup, item list and adapter, and clears the old ones first.
     * Callers then add to rankingItems and call notifyDataSetChanged.
     */
    private void resetList() {
        if (listView != null) {
            listView.clearChoices();
            listView = null;
        }

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        if (rankingItems != null) {
            rankingItems.clear();
            rankingItems = null;
        }

        this.listView = findViewById(R.id.lv_word);
        this.rankingItems = new ArrayList<>();
        this.adapter = new RankingAdapter(getApplicationContext(), R.layout.ranking_list, this.rankingItems);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * A non-null name is stored in the field, persisted, and marks the ranking as updated in
     * GamePrefs.
     */
    private void updateTotalName(String string) {
        if (string != null) {
            this.totalRankingName = string;
            GamePrefs.setTotalRankingName(string);
            GamePrefs.setRankingUpdated(true);
        }
    }

    private void updateWordName(String string) {
        if (string != null) {
            this.wordRankingName = string;
            GamePrefs.setWordRankingName(string);
        }
    }

    private void closeScreen(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The window flags and no-title request come before super.onCreate and setContentView, because
     * a window feature must be requested before content is set.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        super.onCreate(bundle);
        setContentView(R.layout.accessserver_activity);

        TextView rankingTitle = findViewById(R.id.your_ranking);
        String title = buildTitle();

        rankingTitle.setText(title);
        // Colours the first occurrence of the rank digits in the title.
        highlightText(rankingTitle, title, String.valueOf(GamePrefs.getMyRank()));

        LinearLayout top_list_layout = findViewById(R.id.ranking_layout);
        // The modulo keeps any stored colour value inside the backgrounds array; for example, 7
        // with 5 backgrounds picks index 2.
        int i = GamePrefs.getBackColor()
                % ConfigConstants.backgrounds.length;
        top_list_layout.setBackgroundResource(ConfigConstants.backgrounds[i]);

        this.setupAd();

        this.wordRankingButton = findViewById(R.id.bt_ranking1);
        this.wordRankingButton.setOnClickListener(this.tabClickListener);
        this.monthlyWordRankingButton = findViewById(R.id.bt_ranking2);
        this.monthlyWordRankingButton.setOnClickListener(this.tabClickListener);
        this.gradeRankingButton = findViewById(R.id.bt_ranking3);
        this.gradeRankingButton.setOnClickListener(this.tabClickListener);
        this.monthlyTotalRankingButton = findViewById(R.id.bt_ranking4);
        this.monthlyTotalRankingButton.setOnClickListener(this.tabClickListener);

        // The grade tab starts selected, which matches the list that scoreCallback fills first.
        this.gradeRankingButton.setSelected(true);
        TextView scoreTitle = findViewById(R.id.tv_score_title);
        Button applyResult = findViewById(R.id.ib_ok);

        String[] titles = this.getResources().getStringArray(R.array.ranking_title);
        String[] gradeNames = this.getResources().getStringArray(R.array.gradename_title);

        // The second title slot is replaced by the name of the user's grade.
        titles[1] = gradeNames[GamePrefs.getGradeIndex()];
        scoreTitle.setText(titles[1]);

        // Downloads are started before the API queries; all results arrive later through the
        // callbacks.
        this.loadRankingData();
        this.requestRankings();

        applyResult.setOnClickListener(v -> this.closeScreen(v));
    }

    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
    }

    /**
     * Colours only the first match with a translucent black span. A null search text becomes "",
     * which matches at index 0 with an empty span. If the nickname itself contains the rank
     * digits, that earlier occurrence is the one coloured.
     */
    private static void highlightText(TextView tv, String text, String textToSearch) {
        tv.setText(text, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) tv.getText();
        if (textToSearch == null) {
            textToSearch = "";
        }
        int i = text.indexOf(textToSearch);
        if (i > -1) {
            str.setSpan(new ForegroundColorSpan(0xaa000000),
                    i, i + textToSearch.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Creates the banner, places it in the container, then sizes and loads it; the size is
     * computed after the view is added.
     */
    private void setupAd() {
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        adView.setAdUnitId(getResources().getString(R.string.banner_ad));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Runs both ranking queries. It returns early once rankingText is longer than 10 characters,
     * that is, once a grade ranking is cached.
     */
    private void requestRankings() {
        String encodedName;
        String postData;
        String userName = GamePrefs.getNickName();
        if (rankingText.length() > 10) {
            return;
        }

        if (WordDataUtils.isNetworkAvailable()) {
            try {
                // The word query uses a fixed g=3; the score query below uses the user's own grade
                // index.
                encodedName = URLEncoder.encode(userName, "UTF-8");
                postData = "n=" + encodedName + "&" + "g=3&t=1";
                String wordUrl = ConfigConstants.baseUrl + "api/v2/q-00r";
                new JsonApiTask(nameCallback).execute(wordUrl, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int gradeIndex = GamePrefs.getGradeIndex();
            String grade = String.valueOf(gradeIndex).trim();
            try {
                encodedName = URLEncoder.encode(userName, "UTF-8");
                postData = "n=" + encodedName + "&" + "g=" + grade + "&t=1";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            try {
                String apiUrl = ConfigConstants.baseUrl + "api/v2/q-00b";
                new JsonApiTask(scoreCallback).execute(apiUrl, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            WordDataUtils.makeToast(getResources().getString(R.string.internet_off), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses "--"-separated text into rows. When offline it returns before resetList, so the
     * current list stays as it is.
     */
    private void populateList(int position, String dataString) {
        if (!WordDataUtils.isNetworkAvailable()) {
            return;
        }

        try {
            String[] info = dataString.split("--");
            resetList();

            switch (position) {
                // Mode 0 reads name/count pairs. For example, "a--1200--b--900" splits into 4
                // parts, giving 2 pairs, and only "a" (rank 0) passes the 1100 filter.
                case 0:
                    int count = info.length / 2;
                    for (int i = 0; i < count; i++) {
                        if (Integer.parseInt(info[(i * 2) + 1]) > 1100) {
                            this.rankingItems.add(new RankingItem(i, info[i * 2], info[(i * 2) + 1], ""));
                        }
                    }
                    break;
                // Mode 1 needs more than 10 characters, so the initial "null" is skipped, and it
                // reads at most 50 pairs.
                case 1:
                    if (dataString.length() <= 10) {
                        return;
                    }

                    for (int i = 0; i < 50 && i < info.length / 2; i++) {
                        if (Integer.parseInt(info[(i * 2) + 1]) > 1100) {
                            this.rankingItems.add(new RankingItem(i, info[i * 2], info[(i * 2) + 1], ""));
                        }
                    }
                    break;
                // Mode 2 reads triples of label, name and count, and drops the last triple: 9
                // parts give 2 rows. Adding 200 to the rank makes the adapter show the label
                // instead of a rank.
                case 2:
                    count = (info.length / 3) - 1;
                    for (int i = 0; i < count; i++) {
                        this.rankingItems.add(new RankingItem(i + 200, info[(i * 3) + 1],
                                info[(i * 3) + 2], info[i * 3]));
                    }
                    break;
                default:
                    return;
            }

            this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the container width, or the screen width when layout hasn't run yet and the width is 0,
     * and converts pixels to dp for the adaptive banner; for example, 1080 px at density 3.0 gives
     * 360.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = this.adContainer.getWidth();
        if (adWidthPixels == 0.0f) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this, adWidth);
    }

    /**
     * Immutable list row: a zero-based rank, or 200 and above for labelled rows, plus the name,
     * the count kept as text, and an optional label.
     */
    private static class RankingItem {
        private final int rank;
        private final String name;
        private final String count;
        private final String extra;

        private RankingItem(int rank, String name, String count, String extra) {
            this.rank = rank;
            this.name = name;
            this.count = count;
            this.extra = extra;
        }

        private int getRank() {
            return this.rank;
        }

        private String getName() {
            return this.name;
        }

        private String getCount() {
            return this.count;
        }

        private String getExtra() {
            return this.extra;
        }
    }

    /**
     * Draws rows from the same list object that the activity fills, so counts and items follow its
     * changes directly.
     */
    private class RankingAdapter extends ArrayAdapter<RankingItem> {
        private final ArrayList<RankingItem> items;
        private final LayoutInflater inflater;
        private final int layoutResId;

        private RankingAdapter(Context context, int resourceId, ArrayList<RankingItem> items) {
            super(context, resourceId, items);
            this.layoutResId = resourceId;
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public RankingItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getPosition(RankingItem item) {
            return items.lastIndexOf(item);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            if (convertView == null) {
                v = inflater.inflate(this.layoutResId, null);
            } else {
                v = convertView;
            }

            RankingItem item = this.getItem(position);

            if (item != null) {
                Button extraButton = v.findViewById(R.id.extraimage);
                ImageView rankImageview = v.findViewById(R.id.comimage);
                TextView rankTextView = v.findViewById(R.id.week_item);
                TextView name = v.findViewById(R.id.name_item);

                TextView score = v.findViewById(R.id.score_item);
                // All three rank widgets are hidden first because recycled views may still show
                // the previous row's choice.
                extraButton.setVisibility(View.INVISIBLE);
                rankImageview.setVisibility(View.INVISIBLE);
                rankTextView.setVisibility(View.INVISIBLE);
                int rank = item.getRank();

                // Ranks of 200 and above come from the weekly lists
                if (rank < 200) {
                    // Ranks 0 to 8 use icons; ranks 9 to 199 show a one-based badge, so rank 9
                    // shows "10".
                    if (rank < 9) {
                        rankImageview.setVisibility(View.VISIBLE);
                        rankImageview.setBackgroundResource(rankIcons[rank]);
                    } else {
                        extraButton.setVisibility(View.VISIBLE);
                        rank++;
                        extraButton.setText(String.valueOf(rank));
                    }
                } else {
                    rankTextView.setVisibility(View.VISIBLE);
                    rankTextView.setText(item.getExtra());
                }

                name.setText(item.getName());
                // Counts get digit grouping, so "12345" shows as "12,345".
                DecimalFormat formatter = new DecimalFormat("###,###");

                try {
                    long count = Integer.parseInt(item.getCount());
                    formatter.format(count);
                    score.setText(formatter.format(count));
                } catch (Exception e) {
                    score.setText("");
                    totalRankingName = "0";
                    GamePrefs.setTotalRankingName("0");
                    e.printStackTrace();
                }
            }

            return v;
        }
    }
}

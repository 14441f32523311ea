/*
 * Shows a dimmed popup that lists purchasable items from a string array and lets the user
 * highlight one and then buy it. Tapping a row stores its position in selectedIndex and redraws,
 * so ItemAdapter marks only that row. Buy starts a billing purchase for the first two positions
 * when BillingHelper is connected, opens a store page for the third, and asks the user to pick in
 * any other case. Cancel and every handled choice end through finishWithResult.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.zalrotro.korea.korean.relayi.R;

import billing.BillingHelper;

import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.ArrayList;

public class BuyCoin_Activity extends Activity {
    private BillingHelper billing;
    private ItemAdapter adapter;
    private ImageView cancelButton;
    private ImageView buyButton;
    /**
     * -1 means nothing is chosen yet, which sends onBuyClicked to its prompt branch.
     */
    private int selectedIndex = -1;
    /**
     * Set once a purchase starts so that repeated taps cannot start another.
     */
    private boolean purchasing = false;

    /**
     * Reports RESULT_OK and stores request code 2345 in GamePrefs, even when the user cancels.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        GamePrefs.setRequestCode(2345);
        finish();
    }

    private void onCancelClicked(View view) {
        finishWithResult();
    }

    private void onBuyClicked(View view) {
        if (purchasing) {
            return;
        }
        // Positions 0 and 1 map to the same index in billing.skuDetails, so the array order must
        // match the product order.
        switch (selectedIndex) {
            case 0:
            case 1:
                GamePrefs.setSelectedItem(selectedIndex);
                // When billing is not connected, no purchase starts but the activity still
                // finishes below.
                if (billing.state == BillingHelper.ConnectionState.connected) {
                    SkuDetails skuDetails =
                            (SkuDetails) billing.skuDetails.get(selectedIndex);
                    billing.purchase(skuDetails);
                    purchasing = true;
                }
                break;
            case 2:
                try {
                    // Tries the store app's URI scheme first and falls back to the web page when
                    // no activity handles it.
                    Intent intent1 = new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.zalrotro.korea.premium.relayi"));
                    startActivity(intent1);
                } catch (ActivityNotFoundException e) {
                    Intent intent2 = new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.zalrotro.korea.premium.relayi"));
                    startActivity(intent2);
                }
                break;
            default:
                // Returns without finishing so that the user can still choose an item.
                WordDataUtils.makeToast(getString(R.string.selectitem), Toast.LENGTH_SHORT).show();
                return;
        }

        finishWithResult();
    }

    /**
     * Only records the tapped row and redraws; the ShopItem selected flags are never changed.
     */
    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
            };

    /**
     * Builds one unselected ShopItem per string, with its array index as position, and also looks
     * up both buttons used in onCreate.
     */
    private void setupList() {
        ListView listView = (ListView) findViewById(R.id.lv_buy_listview);
        cancelButton = (ImageView) findViewById(R.id.ib_cancel);
        buyButton = (ImageView) findViewById(R.id.ib_buy);

        String[] items = getResources().getStringArray(R.array.buy_item);
        int count = items.length;
        ArrayList arrayList = new ArrayList();

        for (int i = 0; i < count; i++) {
            arrayList.add(new ShopItem(items[i], false, i));
        }

        adapter = new ItemAdapter(getApplicationContext(), R.layout.inapp_item, arrayList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        super.onCreate(bundle);
        setContentView(R.layout.buycoin_activity);
        setupList();

        // The billing helper is created after the list exists and before the buttons can be
        // tapped.
        billing = new BillingHelper<>(this);

        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        buyButton.setOnClickListener(v -> onBuyClicked(v));
    }

    @Override
    protected void onDestroy() {
        // Clearing the adapter also empties its backing list.
        adapter.clear();

        if (billing != null) {
            billing = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Row adapter over the ShopItem list; the highlight comes from the activity's selectedIndex
     * rather than the item data.
     */
    public class ItemAdapter extends ArrayAdapter<ShopItem> {
        private final ArrayList<ShopItem> items;
        private final LayoutInflater inflater;
        private final int layoutResId;

        ItemAdapter(Context context, int resourceId, ArrayList<ShopItem> items) {
            super(context, resourceId, items);
            this.layoutResId = resourceId;
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public ShopItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getPosition(ShopItem item) {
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

            ShopItem item = this.getItem(position);

            if (item != null) {
                TextView txName = v.findViewById(R.id.bt_name);
                CheckBox checkBox = v.findViewById(R.id.bt_check);
                TextView txPosition = v.findViewById(R.id.list_position);

                txName.setText(item.getName());
                txPosition.setText(String.valueOf(item.getPosition()));
                checkBox.setChecked(item.isSelected());

                // The highlight colour and check state set here override the item's own flag, so
                // only the tapped row appears checked.
                boolean selected = BuyCoin_Activity.this.selectedIndex == position;
                if (selected) {
                    txName.setTextColor(Color.parseColor("#ffffff00"));
                    checkBox.setChecked(true);
                } else {
                    txName.setTextColor(Color.parseColor("#ccffffff"));
                    checkBox.setChecked(false);
                }
            }

            return v;
        }
    }

    /**
     * One shop row: its display name, its index in the string array, and a selected flag that
     * starts false.
     */
    public static class ShopItem {
        private String name;
        private final int position;
        private boolean selected;

        ShopItem(String name, boolean selected, int position) {
            this.name = name;
            this.selected = selected;
            this.position = position;
        }

        public String getName() {
            return this.name;
        }

        int getPosition() {
            return this.position;
        }

        public boolean isSelected() {
            return this.selected;
        }
    }
}

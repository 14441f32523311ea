/*
 * Shows a dimmed list of purchasable items with cancel and buy buttons whose handlers the caller
 * supplies. onCreate picks the item labels by the device locale, builds three BuyItem rows and
 * hands them to ItemAdapter. Tapping a row reports its index to the hosting Start_Activity through
 * setPendingItem, enables buy, and redraws the list so that only that row is checked and
 * highlighted. The context passed in must be a Start_Activity, because the row click handler casts
 * it.
 */
package com.zalrotro.korea.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.korean.relayi.R;

import java.util.ArrayList;
import java.util.Locale;

public class BuyListDialog extends Dialog {
	private Context context;
	private ListView listView;
	private ImageButton cancelButton, buyButton;
	private ItemAdapter adapter;
	private View.OnClickListener cancelListener, buyListener;
	private ArrayList<BuyItem> itemList;
	/**
	 * English labels by default; a matching locale in onCreate overwrites all four.
	 */
	private String[] itemNames = new String[4];
	public BuyListDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener buyListener) {
		super(context, android.R.style.Theme_Translucent);
		this.context = context;
		this.cancelListener = cancelListener;
		this.buyListener = buyListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;

		getWindow().setAttributes(lp);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_list_dialog);
		
		listView = (ListView)findViewById(R.id.lv_buy_listview);
		cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
		buyButton = (ImageButton) findViewById(R.id.ib_buy);
		
		cancelButton.setOnClickListener(cancelListener);
		buyButton.setOnClickListener(buyListener);
		
		itemNames[0] = "200 Coins";
		itemNames[1] = "Five animals & 100 Coins";
		itemNames[2] = "Premium";
		itemNames[3] = "Free Coins";
		
		// Locale.equals needs both language and country to match, so Korean paired with another
		// country keeps the English labels.
		if(Locale.getDefault().equals(Locale.KOREA)){
			itemNames[0] = "코인 200개(1,100원)";
			itemNames[1] = "동물5마리 & 코인 100개(2,200원)";
			itemNames[2] = "프리미엄버젼(22,000원)";
			itemNames[3] = "무료 코인 충전";
		}
		if(Locale.getDefault().equals(Locale.CHINA)){
			itemNames[0] = "200個 Coins";
			itemNames[1] = "5只動物 & 100個 Coins";
			itemNames[2] = "高級版本";
			itemNames[3] = "免费充值";
		}
		if(Locale.getDefault().equals(Locale.JAPAN)){
			itemNames[0] = "コイン200個";
			itemNames[1] = "動物5匹 & コイン100個";
			itemNames[2] = "プレミアムバージョン";
			itemNames[3] = "無料コイン充電";
		}
		
		// Each row's position equals its list index; the click handler relies on this when it
		// checks row i against the tapped position.
		itemList = new ArrayList<BuyItem>();
		itemList.add(new BuyItem(itemNames[0], false, 0));
		itemList.add(new BuyItem(itemNames[1], false, 1));
		itemList.add(new BuyItem(itemNames[2], false, 2));
		adapter = new ItemAdapter(context, itemList);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Holds the same list object as the dialog, so checks changed in place appear after
	 * notifyDataSetChanged.
	 */
	class ItemAdapter extends ArrayAdapter<BuyItem>{
		
		private Context context;
		private ArrayList<BuyItem> items;
		
		public ItemAdapter(Context context, ArrayList<BuyItem> list) {
			super(context, R.layout.inapp_item, list);
			this.context = context;
			this.items = list;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {		
			ItemViewHolder itemViewHolder = new ItemViewHolder();

			// Only a freshly inflated view gets the lookups and the click listener; a recycled
			// view brings both back through its tag, and the new holder made above is then
			// dropped.
			if (contentView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				contentView = inflater.inflate(
						R.layout.inapp_item, parent, false);
				itemViewHolder.nameView = (TextView) contentView
						.findViewById(R.id.bt_name);
				itemViewHolder.checkBox = (CheckBox) contentView
						.findViewById(R.id.bt_check);
				itemViewHolder.positionView = (TextView) contentView
						.findViewById(R.id.list_position);

				contentView.setOnClickListener(itemClickListener);
				contentView.setTag(itemViewHolder);
			} else {
				itemViewHolder = (ItemViewHolder) contentView.getTag();
			}

			// Every field is rebound on each call because a recycled view may still show another
			// row's name, check mark or position.
			itemViewHolder.nameView.setText(items.get(position).getName());
			itemViewHolder.checkBox.setChecked(items.get(position).isChecked());		
			itemViewHolder.positionView.setText(String.valueOf(items.get(position).getPosition()));

			// The checked row's name is opaque yellow; the others are white at 0xcc alpha, about
			// 80% opaque.
			if (items.get(position).isChecked()) {
				itemViewHolder.nameView.setTextColor(Color.parseColor("#ffffff00"));
			} else {
				itemViewHolder.nameView.setTextColor(Color.parseColor("#ccffffff"));
			}
			return contentView;
		}

		class ItemViewHolder {
			private TextView nameView;
			private CheckBox checkBox;
			private TextView positionView;
		}
		
		// selects the tapped item and clears the check of all others
		View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buyButton.setEnabled(true);
				TextView positionView = (TextView) v.findViewById(R.id.list_position);
				// The hidden position text written in getView is parsed back, e.g. "2" gives row
				// 2, and passed to the host through setPendingItem, which is why the dialog's
				// context must be a Start_Activity.
				int position = Integer.valueOf(positionView.getText().toString());
				((Start_Activity)BuyListDialog.this.context).setPendingItem(position);
				for(int i=0; i<items.size(); i++){
					if(i != position){
						items.get(i).setChecked(false);
					} else{
						items.get(i).setChecked(true);
					}
				}
				notifyDataSetChanged();
			}
		};
	}

}

/*
 * Lets the player switch seven game rules on and off in a dimmed popup. The rule states are read
 * from a preference string with one digit per rule, kept in ruleStates and mirrored as a list of
 * RuleItem objects that RuleAdapter draws as rows with a check box. A tap flips one state and
 * rebuilds the list in place. The OK button writes the digits back with "00" appended, while back
 * leaves the stored string unchanged.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.korean.relayi.R;

import java.util.ArrayList;

public class Select_Rule_Activity extends Activity {
	/**
	 * The same list instance is shared with the adapter, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	private ArrayList<RuleItem> rules;
	private String[] ruleNames=new String[7];
	/**
	 * Indexed by rule position, like ruleNames; 1 means the rule is on and 0 means off.
	 */
	private int[] ruleStates=new int[7];
	/**
	 * Every loop runs to this count, so the gamerule_list resource array must hold at least seven
	 * names.
	 */
	private int ruleCount = 7;
	private RuleAdapter adapter;
	private ListView listView;
	protected Context context;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView,View recycledView,int position,long id) {
				
			// The list is rebuilt in rule order, so a row's position equals its rule index.
			int ruleState = ruleStates[position];					
			// The tapped row's box is flipped at once; getView sets it again from the rebuilt item
			// after notifyDataSetChanged.
			CheckBox checked = (CheckBox)recycledView.findViewById(R.id.rule_check);
			if(ruleState == 1){
				checked.setChecked(false);
				ruleStates[position] = 0;
			}else{
				checked.setChecked(true);
				ruleStates[position] = 1;
			}
			
			listView = null;
			rules.clear();	
			
			for(int i=0; i<ruleCount; i++){
				RuleItem item = new RuleItem(ruleNames[i], (ruleStates[i]==1));
				rules.add(item);
			}
			
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Reads one character per rule. For example, "1010000" gives states 1,0,1,0,0,0,0. A shorter
	 * string or a non-digit throws; states read before the failure are kept, the rest keep their
	 * earlier values, and rule 0 is forced on. For example, "10" gives 1,0 and then the defaults.
	 */
	private void loadRules() {
		String s = GamePrefs.getGameRule();
		int i = 0;
		try {
			// the stored rule string holds one '0'/'1' digit per rule
			for (i = 0; i < ruleCount; i++) {
				String str = s.substring(i, i + 1);
				ruleStates[i] = Integer.valueOf(str);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ruleStates[0] = 1;
		}
		
		
		// Names are loaded after the states, and items are built from both.
		ruleNames = this.getResources().getStringArray(R.array.gamerule_list);	
		for(int j=0; j<ruleCount; j++){
			RuleItem item = new RuleItem(ruleNames[j], (ruleStates[j]==1));
			rules.add(item);
		}	
		adapter.notifyDataSetChanged();
	}	

	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}
	
	protected void onCreate(Bundle savedInstaceState) {	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = (float) 0.5;
		getWindow().setAttributes(lpWindow);
		super.onCreate(savedInstaceState);
		setContentView(R.layout.select_rule_activity);
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
		context = this;
		listView = (ListView) findViewById(R.id.lv_dicionary);
		rules = new ArrayList<RuleItem>();

		adapter = new RuleAdapter(getApplicationContext(), R.layout.select_rule_item, rules);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		loadRules();
		
		ImageButton select_rule_ok = (ImageButton) findViewById(R.id.ib_ok);
		select_rule_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The result is set before finish so the caller receives RESULT_OK.
				setResult(RESULT_OK);

				String str = "";
				int i = 0;
				// For example, states 1,0,1,0,0,0,0 are saved as "101000000", nine characters;
				// loadRules reads only the first seven.
				for (i = 0; i < ruleCount; i++) {
					str += String.valueOf(ruleStates[i]).trim();
				}
				GamePrefs.setGameRule(str + "00");
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});
	}

	/**
	 * Reads items through its own reference to the activity's list, so count, item and position
	 * always follow that list's current contents.
	 */
	public class RuleAdapter extends ArrayAdapter {
					
		private Context context;
		private int layoutId;
		private ArrayList<RuleItem> data; 
		public int indexOfRule(RuleItem object){
			// RuleItem does not override equals, so this finds the same object, not an equal one.
			return data.lastIndexOf(object); 
		} 
		public RuleItem getRule(int position){
			return data.get(position);
		} 
		private LayoutInflater inflater;

		public RuleAdapter(Context context, int layoutResourceId, ArrayList<RuleItem> objects) {
			super(context, layoutResourceId, objects);
			this.context = context;
			this.layoutId = layoutResourceId;
			this.data = objects;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount(){
			return data.size(); 
		} 
		@Override
		public Object getItem(int position){
			return getRule(position); 
		} 
		@Override
		public int getPosition(Object object){
			return indexOfRule((RuleItem) object); 
		}
		
		/**
		 * Reuses a recycled row when one is given and sets both text and check state every time,
		 * so a reused row never shows a stale box.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			if (row == null) {
				row = inflater.inflate(layoutId, null);
			}
			
			RuleItem item = getRule(position);
			if (item != null) {
				TextView rule = (TextView) row.findViewById(R.id.rule);
				CheckBox check = (CheckBox) row.findViewById(R.id.rule_check);
				rule.setText(item.getName());
				check.setChecked(item.isChecked());	
			}
			return row;
		}
	}

	public class RuleItem {
		private String name;
		private boolean checked;
		
		public RuleItem(String name, boolean checked) {
			this.name = name;
			this.checked = checked;
		}
		public boolean isChecked() {
			return checked;
		}
		public String getName() {
			return name;
		}	
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
}

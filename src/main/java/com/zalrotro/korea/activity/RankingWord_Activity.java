/*
 * Shows a ranking popup with the player's last score and a server ranking list. onCreate formats
 * the score, sets up the ad image and buttons, and calls requestRanking, which sends the nickname
 * through JsonApiTask. The reply goes to responseCallback, which rebuilds the list with resetList,
 * turns the JSON array into RankEntry rows for RankAdapter and saves a joined ranking string in
 * GamePrefs. RankAdapter highlights the row whose name matches myName. The ad image opens
 * storeUrl, and the OK and cancel buttons set the result and finish.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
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

public class RankingWord_Activity extends Activity
{
	TextView scoreTitle;
	Button okButton;
	Button cancelButton;
	ListView wordList;
	
	ArrayList<RankEntry> items;
	RankAdapter adapter;
	String storeUrl;
	String myName;
	
	/**
	 * Icons indexed by zero-based rank; getView reads indexes 0 through 8 for the top rows.
	 */
	int rankIcons[] = {
			R.drawable.img_popup_rank_icn01, R.drawable.img_popup_rank_icn02, R.drawable.img_popup_rank_icn03,
			R.drawable.img_popup_rank_icn04, R.drawable.img_popup_rank_icn05, R.drawable.img_popup_rank_icn06,
			R.drawable.img_popup_rank_icn07, R.drawable.img_popup_rank_icn08, R.drawable.img_popup_rank_icn09,
			R.drawable.img_popup_rank_icn10
	};
	
	/**
	 * One immutable row. rank is the zero-based position in the response array, and count stays a
	 * string until getView parses it.
	 */
	private static class RankEntry
	{
		private final int rank;
		private final String name;
		private final String count;
		private final String subtitle;
		
		private RankEntry(int rank, String name, String count, String subtitle)
		{
			this.rank = rank;
			this.name = name;
			this.count = count;
			this.subtitle = subtitle;
		}

		private int getRank()
		{
			return rank;
		}
		
		private String getSubtitle()
		{
			return subtitle;
		}

		private String getName()
		{
			return name;
		}

		private String getCount()
		{
			return count;
		}
	}
	
	/**
	 * Keeps its own reference to the same list given to super and reads it in getItem and
	 * getCount. getPosition uses lastIndexOf, so a repeated entry reports its last position.
	 */
	private class RankAdapter extends ArrayAdapter<RankEntry>
	{
		private final LayoutInflater inflater;
		private final int layoutRes;
		private final ArrayList<RankEntry> items;
		
		private RankAdapter(Context context, int layoutRes, ArrayList<RankEntry> items)
		{
			super(context, layoutRes, items);
			
			this.layoutRes = layoutRes;
			this.items = items;
			
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public RankEntry getItem(int position)
		{
			return items.get(position);
		}
		
		@Override
		public int getPosition(RankEntry item)
		{
			return items.lastIndexOf(item);
		}
		
		@Override
		public int getCount()
		{
			return items.size();
		}
		
		/**
		 * Reuses convertView when the list passes one. It hides all three rank displays, then
		 * shows one: the icon for ranks 0 to 8, a numbered button with rank plus one for ranks 9
		 * to 199 (rank 9 shows "10"), or the subtitle text for rank 200 and above.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			if (convertView == null)
			{
				view = inflater.inflate(layoutRes, null);
			}
			else
			{
				view = convertView;
			}

			RankEntry entry = getItem(position);
			if (entry != null)
			{
				Button rankimg = (Button)view.findViewById(R.id.extraimage);
				ImageView rankBack = (ImageView)view.findViewById(R.id.back_color);
				ImageView commImg = (ImageView)view.findViewById(R.id.comimage);
				
				TextView weekTxt = (TextView)view.findViewById(R.id.week_item);
				
				TextView nameTxt = (TextView)view.findViewById(R.id.name_item);
				TextView scoreTxt = (TextView)view.findViewById(R.id.score_item);

				rankimg.setVisibility(View.INVISIBLE);
				commImg.setVisibility(View.INVISIBLE);
				weekTxt.setVisibility(View.INVISIBLE);
				
				int ranknum = entry.getRank(); 

				if (ranknum < 200)
				{				
					if (ranknum < 9)
					{
						commImg.setVisibility(View.VISIBLE);
						commImg.setBackgroundResource(rankIcons[ranknum]);
					}
					else
					{
						rankimg.setVisibility(View.VISIBLE);
						ranknum = ranknum + 1;
						rankimg.setText(String.valueOf(ranknum));
					}
				}
				else
				{
					weekTxt.setVisibility(View.VISIBLE);
					weekTxt.setText(entry.getSubtitle());
				}
				
				// myName is read in onCreate before the request is sent, so it is set before any
				// row is drawn; the match ignores case.
				if (myName.equalsIgnoreCase(entry.getName()))
				{
					rankBack.setBackgroundResource(R.drawable.n_img_common_blue04);
				}
				else
				{
					rankBack.setBackgroundResource(R.drawable.null_button);
				}
				
				nameTxt.setText(entry.getName());
				
				// The count is parsed as an int and grouped, so "1234567" shows as "1,234,567". A
				// count that is not numeric or does not fit an int goes to the catch and leaves
				// the cell empty.
				DecimalFormat scoreFormat = new DecimalFormat("###,###");
				try
				{
					long score = Integer.parseInt(entry.getCount());

					scoreFormat.format(score);
					scoreTxt.setText(scoreFormat.format(score));
				}
				catch (Exception e)
				{
					scoreTxt.setText("");
					e.printStackTrace();
				}
			}

			return view;
		}
	}

	/**
	 * Without a network it shows a toast and sends nothing. Otherwise it UTF-8 encodes the
	 * nickname with fixed g and t values, and the reply comes back through responseCallback.
	 */
	private void requestRanking()
	{
		String nickname = GamePrefs.getNickName();
		
		if (!WordDataUtils.isNetworkAvailable())
		{
			WordDataUtils.makeToast(getResources().getString(R.string.internet_off),
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		String params = "";
		try
		{
			params = "n=" + URLEncoder.encode(nickname, "UTF-8") + "&g=3&t=1";
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return;
		}

		try
		{
			String url = ConfigConstants.baseUrl + "api/v2/q-00r";
			JsonApiTask task = new JsonApiTask(responseCallback);
			task.execute(new String[]{url, params});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	JsonApiTask.ApiCallback responseCallback = new JsonApiTask.ApiCallback()
	{
		@Override
		public void onResponse(String strJson)
		{
			// The list is rebuilt before the response is checked, so any reply, even an error,
			// clears the rows shown earlier.
			resetList();
			
			try
			{
				if (strJson == null)
				{
					Toast.makeText(RankingWord_Activity.this.getApplicationContext(),
							"Network error!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				JSONObject json = new JSONObject(strJson);
				
				String result = json.getString("result");
				
				// A "result" of ERROR in any case is only logged. Any other value is parsed as a
				// JSON array of objects with name and count fields.
				if (result.compareToIgnoreCase("ERROR") == 0)
				{
					System.out.println("[TRACE], JsonApiTask.CallBack.onResponse2(strJson) : " + strJson);
					return;
				}
				
				JSONArray jArray = new JSONArray(result);

				String rankingData = "";

				for (int r = 0; r < jArray.length(); r++)
				{
					JSONObject infoObject = jArray.getJSONObject(r);
					String name = infoObject.getString("name");
					name = URLDecoder.decode(name, "UTF-8");
					
					// Names longer than five characters lose their last five, so a ten-character
					// name keeps its first five; names of five characters or fewer stay as they
					// are.
					if (name.length() > 5)
					{
						name = name.substring(0, name.length() - 5);
					}
					
					String count = infoObject.getString("count");
					items.add(new RankEntry(r, name, count, ""));

					// The separator "--" goes between fields and between entries but not after the
					// last one, giving for example "a--10--b--20". The string is saved on every
					// pass, so if a later entry throws, the preference holds the entries parsed so
					// far.
					if (r < jArray.length() - 1)
					{
						rankingData += name + "--" + count + "--";
					}
					else
					{
						rankingData += name + "--" + count;
					}

					GamePrefs.setRankingData(rankingData);
				}
				
				adapter.notifyDataSetChanged();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Clears the old list view, adapter and items, then builds new ones bound to lv_word with the
	 * ranking_list row layout. The adapter is given the application context.
	 */
	private void resetList()
	{
		if (wordList != null)
		{
			wordList.clearChoices();
			wordList = null;
		}

		if (adapter != null)
		{
			adapter.clear();
			adapter = null;
		}

		if (items != null)
		{
			items.clear();
			items = null;
		}

		wordList = (ListView) findViewById(R.id.lv_word);
		items = new ArrayList<RankEntry>();
		adapter = new RankAdapter(this.getApplicationContext(), R.layout.ranking_list, items);
		wordList.setAdapter(adapter);
	}
		
	/**
	 * If no app can open the URL, the exception is ignored; the store-opened flag is set in either
	 * case.
	 */
	private void onOpenStore(View view)
	{
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
			startActivity(i);
			
		} catch (ActivityNotFoundException e) {
		}
		
		GamePrefs.setStoreOpened(true);
	}

	private void onOkClicked(View view)
	{
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void onCancelClicked(View view)
	{
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layout.dimAmount = 0.5f;
		this.getWindow().setAttributes(layout);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rankingword_activity);
		
		ImageView adTop = (ImageView) findViewById(R.id.ad_view_app);

		// The saved URL is used, trimmed and saved back, only when it is longer than ten
		// characters. A shorter one, or an exception while checking it such as a null value, falls
		// back to the built-in address.
		storeUrl = GamePrefs.getStoreUrl();
		try {
			if (storeUrl.length() > 10) {
				storeUrl = storeUrl.trim();
				GamePrefs.setStoreUrl(storeUrl);
			} else {
				storeUrl = "https://play.google.com/store/apps/details?id=com.example.wordgame";
			}
		} catch (Exception e) {
			storeUrl = "https://play.google.com/store/apps/details?id=com.example.wordgame";
			e.printStackTrace();
		}
		
		try {
			// The ad image is shown and loaded only for non-premium users; any exception hides it.
			if (AppPrefs.isPremiumUser() != true) {
				adTop.setVisibility(View.VISIBLE);
				WordDataUtils.loadAdImage(adTop);
			} else {
				adTop.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			adTop.setVisibility(View.GONE);
			e.printStackTrace();
		}

		myName = GamePrefs.getNickName();
		int myScore = GamePrefs.getLastScore();
		scoreTitle =(TextView) findViewById(R.id.tv_score_title);
		okButton = (Button) findViewById(R.id.ib_ok);
		cancelButton = (Button) findViewById(R.id.ib_cancel);
		
		TextView scoreCount = (TextView) findViewById(R.id.tv_game_score);

		// Shows the last score with grouping, for example 25000 as " 25,000"; if formatting
		// throws, it shows the plain number instead.
		DecimalFormat scoreFormat = new DecimalFormat("###,###");
		long score = myScore;
		try
		{
			scoreFormat.format(score);
			scoreCount.setText(" " + scoreFormat.format(score));
		}
		catch (Exception e)
		{
			scoreCount.setText(" " + myScore);
			e.printStackTrace();
		}
		
		// Called after myName is set, because getView compares each row's name with it.
		requestRanking();
		
		adTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOpenStore(v);
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onOkClicked(v);
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCancelClicked(v);
			}
		});
	}
}

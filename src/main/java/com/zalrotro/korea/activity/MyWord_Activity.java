/*
 * Shows and edits the user's word list, which is kept in myword.dat as fixed 20-byte records with
 * the count stored in GamePrefs. loadWords reads up to 1000 records, sorts them and fills a
 * checkbox list; tapping a row toggles its flag in checked. The save button rewrites only the
 * unchecked words, packing them to the front of the file and updating the count. The update button
 * runs SaveTask in the background, which also flags words found in either of the two index tables
 * and repeated words before packing. After each rewrite, the list is rebuilt and reloaded from the
 * file.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.FileCopyDialog;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

public class MyWord_Activity extends Activity {
	protected Context appContext;
	private ListView wordList;
	private ImageButton exitButton;
	private Button saveButton;
	private Button updateButton;
	private TextView countView;

	/**
	 * Index i of words and checked matches list position i; loadWords caps the count at 1000.
	 */
	private String[] words = new String[1001];
	private int[] checked = new int[1001];
	private ArrayList<WordItem> wordItems;
	private WordAdapter adapter;
	private FileCopyDialog progressDialog;

	private String[] INDEXWORD = new String[2000];
	private int[] INDEX = new int[2000];

	private String[] INDEXWORD2 = new String[2000];
	private int[] INDEX2 = new int[2000];
	/**
	 * Number of valid entries in words and checked.
	 */
	private int wordCount = 0;
	/**
	 * Blocks a second delete until a row is toggled again, because the item click listener resets
	 * it.
	 */
	private boolean deleted = false;
	/**
	 * Never reset in this class, so the update runs at most once per activity instance.
	 */
	private boolean updated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wordnote_activity);

		countView = (TextView) findViewById(R.id.number_word);
		saveButton = (Button) findViewById(R.id.save_btn);
		updateButton = (Button) findViewById(R.id.update_btn);
		exitButton = (ImageButton) findViewById(R.id.g_ib_title_exit);

		// These tables bound the binary searches used by isInFirstTable and isInSecondTable.
		INDEXWORD = WordDataUtils.readCharList();
		INDEX = WordDataUtils.readIndexList(11);

		INDEXWORD2 = WordDataUtils.readChar2List();
		INDEX2 = WordDataUtils.readChar2IndexList();

		progressDialog = new FileCopyDialog(this, 2);

		appContext = this;
		// initList must run first, because loadWords adds to the list and adapter it creates.
		initList();
		loadWords();

		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleted) {
					// 이미 삭제 처리가 되었습니다.
					WordDataUtils.makeToast(getString(R.string.alreadydelete),
							Toast.LENGTH_SHORT).show();
				} else {
					deleted = true;
					// 나의 단어 삭제를 한다.
					int i, j = 0;
					// Example: with five words and rows 1 and 3 checked, words 0, 2 and 4 go to
					// slots 0, 1 and 2 and the count becomes 3. Older records after slot 2 stay in
					// the file but are ignored because of the count.
					for (i = 0; i < wordCount; i++) {
						if (checked[i] != 1) {
							writeWord(words[i], j);
							j++;
						}
					}
					GamePrefs.setSoundChar(j);

					// 리스트를 다시 fullLoading한다.
					wordItems = null;
					wordItems = null;
					adapter = null;

					// loadWords resets every checked flag to 0, so the reloaded list starts with
					// nothing selected.
					initList();
					loadWords();

					// 삭제를 완료하였습니다.
					WordDataUtils.makeToast(getString(R.string.completeword),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (updated) {
					WordDataUtils.makeToast(getString(R.string.alreadyupdate),
							Toast.LENGTH_SHORT).show();
					return;
				}

				updated = true;
				// 나의 단어 삭제를 한다.
				SaveTask task = new SaveTask();
				task.execute(0);
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.normal_activity,
						R.anim.rightout_activity);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent keyevent) {
		if (keycode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keycode, keyevent);
	}

	/**
	 * Runs on SaveTask's background thread. Words the user ticked stay flagged as well, so they
	 * are dropped along with the table matches and the duplicates.
	 */
	private void compactWords() {
		// 정렬된 list에서 앞의 단어와 같은 단어는 지워준다.
		String prevWord = "1";
		int i, j;
		// 겹치는 단어를 선정한다.(1)
		for (i = 0; i < wordCount; i++) {
			if (isInFirstTable(words[i])) {
				checked[i] = 1;
			}
		}
		// 겹치는 단어를 선정한다.(2)
		for (i = 0; i < wordCount; i++) {
			if (isInSecondTable(words[i])) {
				checked[i] = 1;
			}
		}
		// 겹치는 단어를 삭제처리 한다.
		for (i = 0, j = 0; i < wordCount; i++) {
			if (prevWord.equals(words[i])) {
				checked[i] = 1;
			}
			if (checked[i] != 1) {
				writeWord(words[i], j);
				j++;
			}
			prevWord = words[i];
		}
		// Only the file and the count change here; the words array is refreshed when
		// onSaveFinished reloads it.
		wordCount = j;
		GamePrefs.setSoundChar(wordCount);
	}

	private void writeWord(String d_word, int offset) {
		String path = AppContextHolder.getContext().getFilesDir().getPath()
				+ "/Zalrotro/wordDir/myword.dat";

		// The padded string is longer than 20 bytes, so each write spills into the next slot.
		// Callers write the slots in increasing order, so each next write covers the spill.
		d_word = d_word.trim() + "                    ";
		try {
			RandomAccessFile raf = new RandomAccessFile(path, "rw");
			// Record n starts at byte n*20; for example, slot 3 starts at byte 60.
			raf.seek(offset * 20);
			raf.write(d_word.getBytes("KSC5601"));
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A search result of -2 means not found. Any exception, such as an empty word failing
	 * substring, also counts as not found.
	 */
	private boolean isInFirstTable(String inword) {
		int[] from_to = { 0, 0 };
		try {
			from_to = findFirstRange(inword.substring(0, 1));
			int ret = WordDataUtils.binarySearchRelay1(inword, from_to[0],
					from_to[1]);
			if (ret == -2) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	private void initList() {
		wordList = (ListView) findViewById(R.id.lv_word);
		wordItems = new ArrayList<MyWord_Activity.WordItem>();
		adapter = new WordAdapter(getApplicationContext(),
				R.layout.myword_item, wordItems);
		wordList.setAdapter(adapter);
		wordList.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position is also the index into checked, because the items are built in array order.
			int is_checked = checked[position];
			CheckBox chk = (CheckBox) arg1.findViewById(R.id.word_check);
			if (is_checked == 1) {
				chk.setChecked(false);
				checked[position] = 0;
			} else {
				chk.setChecked(true);
				checked[position] = 1;
			}

			deleted = false;

			wordList = null;
			wordItems.clear();

			// Rebuilds every item from the arrays so each row's checkbox matches checked after the
			// toggle.
			for (int i = 0; i < wordCount; i++) {
				wordItems.add(new MyWord_Activity.WordItem(i + 1, words[i],
						checked[i] == 1 ? true : false));
			}
			// 그리고 새로 리스트를 만든다.
			adapter.notifyDataSetChanged();
		}
	};

	private boolean isInSecondTable(String inword) {
		int[] from_to = { 0, 0 };
		try {
			from_to = findSecondRange(inword.substring(0, 1));
			int ret = WordDataUtils.binarySearchRelay2(inword, from_to[0],
					from_to[1]);
			if (ret == -2) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	private void loadWords() {
		// The count comes from preferences, not from the file length, and is capped at 1000 to fit
		// the arrays.
		wordCount = GamePrefs.getSoundChar();
		if (wordCount > 1000) {
			wordCount = 1000;
		}

		String path = AppContextHolder.getContext().getFilesDir().getPath()
				+ "/Zalrotro/wordDir/myword.dat";
		RandomAccessFile raf;
		int i, j;
		byte[] record = new byte[20];
		String[] tmpword = new String[wordCount];

		try {
			raf = new RandomAccessFile(path, "r");
			for (i = 0; i < wordCount; i++) {
				raf.seek(i * 20);
				raf.read(record, 0, 20);

				tmpword[i] = (WordDataUtils.decodeKsc(record, 0, 19).trim());
				checked[i] = 0;
			}

			// Sorting in String order puts duplicates next to each other, which compactWords
			// relies on.
			Arrays.sort(tmpword);
			for (j = 0; j < wordCount; j++) {
				words[j] = tmpword[j];
			}
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
			for (j = 0; j < wordCount; j++) {
				words[j] = "";
			}
			wordCount = 0;
		}

		for (i = 0; i < wordCount; i++) {
			wordItems.add(new WordItem(i + 1,
					words[i], checked[i] == 1 ? true : false));
		}
		countView.setText(String.valueOf(wordCount));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Scans INDEXWORD for the word's first character and returns [INDEX[i], INDEX[i+1]+1]; for
	 * example, INDEX values 40 and 57 give {40, 58}. With no match it returns {0, 0}. A null
	 * entry, or a match at the last index, throws, and isInFirstTable turns that into false.
	 */
	private int[] findFirstRange(String constword) {
		int[] ret = { 0, 0 };
		for (int i = 0; i < INDEXWORD.length; i++) {
			if (constword.compareTo(INDEXWORD[i]) == 0) {
				ret[0] = INDEX[i];
				ret[1] = INDEX[i + 1] + 1;
				break;
			}
		}
		return ret;
	}

	/**
	 * Works the same way as findFirstRange, but over the second character table and its index.
	 */
	private int[] findSecondRange(String constword) {
		int[] ret = { 0, 0 };
		for (int i = 0; i < INDEXWORD2.length; i++) {
			if (constword.compareTo(INDEXWORD2[i]) == 0) {
				ret[0] = INDEX2[i];
				ret[1] = INDEX2[i + 1] + 1;
				break;
			}
		}
		return ret;
	}

	/**
	 * number is the 1-based position shown in the list.
	 */
	public class WordItem {
		private int number;
		private String word;
		private boolean checked;

		public WordItem(int number, String word, boolean checked) {
			this.number = number;
			this.word = word;
			this.checked = checked;
		}

		public boolean isChecked() {
			return checked;
		}

		public int getNumber() {
			return number;
		}

		public String getWord() {
			return word;
		}
	}

	/**
	 * Holds the same list object as wordItems, so rows added or cleared there appear after
	 * notifyDataSetChanged.
	 */
	public class WordAdapter extends ArrayAdapter {
		private Context context;
		private int itemLayout;
		private ArrayList<WordItem> items;
		private LayoutInflater inflater;

		public WordAdapter(Context context, int itemLayout,
				ArrayList<WordItem> words) {
			super(context, itemLayout, words);
			this.context = context;
			this.itemLayout = itemLayout;
			this.items = words;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int indexOfItem(WordItem item) {
			// WordItem does not override equals, so this matches by identity.
			return items.lastIndexOf(item);
		}

		public WordItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public int getPosition(Object o) {
			return indexOfItem((WordItem) o);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// Reuses a recycled row when there is one, and only inflates a new row otherwise.
			if (convertView != null)
				view = convertView;
			else
				view = inflater.inflate(itemLayout, null);

			WordItem item = getItemAt(position);
			if (item != null) {
				TextView num = (TextView) view.findViewById(R.id.number);
				TextView word = (TextView) view.findViewById(R.id.word);
				CheckBox check = (CheckBox) view
						.findViewById(R.id.word_check);

				num.setText(String.valueOf(item.getNumber()));
				word.setText(item.getWord());
				check.setChecked(item.isChecked() ? true : false);
			}
			return view;
		}
	}

	/**
	 * Shows the progress dialog, packs the words off the UI thread, then reloads the list on the
	 * UI thread.
	 */
	class SaveTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected void onPreExecute() {
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return saveWordsInBackground(params);
		}

		protected Integer saveWordsInBackground(Integer... params) {
			compactWords();
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSaveFinished(result);
		}

		/**
		 * Rebuilds the list and adapter, then reloads from the file so the display matches the
		 * packed records.
		 */
		protected void onSaveFinished(Integer result) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			// 저장이 완료되었습니다.
			WordDataUtils
					.makeToast(getString(R.string.completeword), Toast.LENGTH_SHORT)
					.show();

			// 리스트를 다시 fullLoading한다.
			wordItems = null;
			wordItems = null;
			adapter = null;

			initList();
			loadWords();
			super.onPostExecute(result);
		}
	}
}

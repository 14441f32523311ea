/*
 * A single instance wraps the app's default SharedPreferences, fetched from AppContextHolder when
 * the class loads, so that context must be set before any prefs class first touches this one.
 * Reads go straight to SharedPreferences, while put picks the typed setter by the value's runtime
 * class and commits under one lock.
 */
package com.zalrotro.korea.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalrotro.korea.AppContextHolder;

@SuppressLint("CommitPrefEdits")
public class PrefsStore {
	private SharedPreferences preferences;
	/**
	 * Created during static initialisation; AppPrefs and GamePrefs keep it in their own static
	 * fields.
	 */
	private static PrefsStore instance = new PrefsStore();
	private static final Object lock = new Object();

	private PrefsStore(){
		preferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
	}

	public static PrefsStore getInstance(){
		return instance;
	}

	public int getInt(String key, int defaultValue){
		return preferences.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue){
		return preferences.getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue){
		return preferences.getString(key, defaultValue);
	}

	// values of other types than these are not stored
	public boolean put(String key, Object value){
		synchronized (lock) {
			SharedPreferences.Editor editor = preferences.edit();
			// A null value also matches none of these branches.
			if(value instanceof Boolean) editor.putBoolean(key, (Boolean)value);
			else if(value instanceof Float) editor.putFloat(key, (Float)value);
			else if(value instanceof Integer) editor.putInt(key, (Integer)value);
			else if(value instanceof Long) editor.putLong(key, (Long)value);
			else if(value instanceof String) editor.putString(key, (String)value);
			// commit finishes writing before it returns, on the calling thread, and put reports
			// true whatever commit reports.
			editor.commit();
			return true;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue){
		return preferences.getBoolean(key, defaultValue);
	}
}

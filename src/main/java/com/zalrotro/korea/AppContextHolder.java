package com.zalrotro.korea;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own (prefs, utils).
 * ZalrotroApplication.onCreate sets it before any screen or pref class runs.
 */
public class AppContextHolder {

	/**
	 * Null until setContext runs; ZalrotroApplication passes the application context, so no screen
	 * is kept alive by it.
	 */
	private static Context context;

	static void setContext(Context appContext) {
		context = appContext;
	}

	public static Context getContext() {
		return context;
	}
}

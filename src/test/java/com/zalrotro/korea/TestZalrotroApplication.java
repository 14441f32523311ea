package com.zalrotro.korea;

/**
 * Robolectric uses this in place of ZalrotroApplication for every test: the prefs classes keep a static singleton,
 * so each test's application points them at that test's own preferences.
 */
public class TestZalrotroApplication extends ZalrotroApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		// Comes after super.onCreate, so the reset follows the application's own setup.
		AppRunner.resetPrefs();
	}
}

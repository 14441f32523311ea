package com.zalrotro.korea;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;

/**
 * The application class named in the manifest. It fills AppContextHolder first thing, since the
 * pref classes read the context when they are loaded, and owns the TextToSpeech that TtsHelper
 * speaks through.
 */
public class ZalrotroApplication extends Application {

	/**
	 * Only the install of this package sets the engine up again, in registerPackageReceiver.
	 */
	private static final String GOOGLE_TTS_PACKAGE = "com.google.android.tts";

	private static ZalrotroApplication instance;
	/**
	 * Static so TtsHelper can reach the engine without holding the application.
	 */
	private static TextToSpeech tts;

	private BroadcastReceiver packageReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must stay the first step after super.onCreate, before anything reads AppContextHolder.
		AppContextHolder.setContext(getApplicationContext());
	}

	public static ZalrotroApplication getInstance() {
		return instance;
	}

	/**
	 * The engine made by the last initTts call, or null before the first one. TtsHelper.stopSpeech
	 * shuts it down, so a screen that speaks calls initTts again in its onCreate.
	 */
	public static TextToSpeech getTts() {
		return tts;
	}

	public void initTts() {
		// Each speaking screen calls this in onCreate; the previous engine is released first.
		if (tts != null) {
			tts.shutdown();
		}
		// The init status is ignored, so a failed engine is still stored and returned by getTts.
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
			}
		});
	}

	/**
	 * Called when the player leaves for the store page of Google's TTS engine: once that package
	 * is installed, the engine is set up without a restart.
	 */
	public void registerPackageReceiver() {
		// A second call while one receiver is waiting would register it twice.
		if (packageReceiver != null) {
			return;
		}
		packageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// For a PACKAGE_ADDED broadcast the data is "package:<name>", and its
				// scheme-specific part is the package name.
				if (intent.getData() != null
						&& GOOGLE_TTS_PACKAGE.equals(intent.getData().getSchemeSpecificPart())) {
					// Unregisters after the first match, so a later install of the package does
					// not replace the engine again.
					unregisterReceiver(this);
					packageReceiver = null;
					initTts();
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// A broadcast carrying data matches only a filter that names its scheme; without this the
		// receiver would never fire.
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}
}

/*
 * Runs the launch screen, which prepares the word, Korean and sound data in internal storage
 * before handing off to the next screen. onCreate sets up text-to-speech when Google TTS is
 * present on a newer SDK, then drops the logo in with an animation. When the animation ends,
 * prepareData copies the bundled assets through AssetCopyTask if the data is missing or its
 * version differs from the stored one; otherwise it opens Start_Activity directly. After a copy,
 * the task opens either Guide_Activity or Start_Activity, depending on the relay-mode preference.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.FileCopyDialog;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.TtsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Main_Activity extends Activity {
	protected Context appContext;
	/**
	 * Set by prepareData: 0 for any other locale, 1 for Korea, 2 for China, 3 for Japan.
	 */
	private int localeIndex = 0;
	private ImageView logoView;
	/**
	 * Four seasonal logos; onCreate only ever uses index 0.
	 */
	private int[] logoIds = { R.drawable.img_zalrotro_logo_spring, R.drawable.img_zalrotro_logo_summer,
			R.drawable.img_zalrotro_logo_fall, R.drawable.img_zalrotro_logo_winter };
	/**
	 * Stays false on API 14 and below, because initViews only checks for Google TTS when the SDK
	 * is above ICE_CREAM_SANDWICH.
	 */
	private boolean ttsAvailable = false;

	private FileCopyDialog loadingDialog;
	private int sdkVersion = 0;

	/**
	 * Must run after setContentView, since it looks up the logo view in the inflated layout.
	 */
	private void initViews() {
		sdkVersion = Build.VERSION.SDK_INT;
		appContext = AppContextHolder.getContext();

		// Example: on API 14 this block is skipped, so ttsAvailable stays false, but
		// startTtsInstall then returns early because 14 is below ICE_CREAM_SANDWICH_MR1 (15).
		if (sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (TtsHelper.isGoogleTtsInstalled()) {
				ttsAvailable = true;
				ZalrotroApplication.getInstance().initTts();
			} else {
				ttsAvailable = false;
			}

		}

		logoView = (ImageView) findViewById(R.id.iv_main_zalrotro);
		loadingDialog = new FileCopyDialog(this, 0);
	}

	private void startTtsInstall() {
		if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			return;

		Intent intent = new Intent();
		intent.setClass(AppContextHolder.getContext(), TTSInstall_Activity.class);
		startActivity(intent);
	}

	private void animateLogo() {

		// The Y offset goes from -2 to 0 times the logo's own height, so the logo drops from two
		// heights above into place and overshoots slightly before settling.
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f,
				Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, -2.f,
				Animation.RELATIVE_TO_SELF, 0.f);
		// Keeps the logo at its end position once the animation finishes.
		translate.setFillAfter(true);
		translate.setDuration(2333);
		translate.setInterpolator(this, android.R.anim.overshoot_interpolator);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

				logoView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The TTS install screen is started, but prepareData runs straight after without
				// waiting for it.
				if (ttsAvailable == false) {
					startTtsInstall();
				}
				prepareData();
			}
		});

		logoView.startAnimation(translate);
	}

	private void prepareData() {
		final String prePath = AppContextHolder.getContext().getFilesDir().getPath();
		final String WORD_DIR_PATH = prePath + "/Zalrotro/wordDir";
		final String KOR_DATA_PATH = prePath + "/Zalrotro/korData";
		final String SOUND_PATH = prePath + "/Zalrotro/sound";

		localeIndex = 0;

		// Locale.equals needs language and country to match exactly, so for example Korean with no
		// country set falls through to index 0.
		if (Locale.getDefault().equals(Locale.KOREA))
			localeIndex = 1;
		if (Locale.getDefault().equals(Locale.CHINA))
			localeIndex = 2;
		if (Locale.getDefault().equals(Locale.JAPAN))
			localeIndex = 3;

		// 첫 실행
		if (!new File(WORD_DIR_PATH).exists()) {
			// 디렉토리를 만든 다음--
			// 1. wordDir의 하위 폴더에 있는 파일을 ~/wordDir로 복사한다.
			// 2. korData의 하위 폴더에 있는 파일을 ~/korData로 복사한다.
			// 3. sound의 하위 폴더에 있는 파일을 ~/sound로 복사한다.
			new File(WORD_DIR_PATH).mkdirs();
			new File(KOR_DATA_PATH).mkdirs();
			new File(SOUND_PATH).mkdirs();
			// Resets the stored image width to 0 on first run, before the copy starts.
			GamePrefs.setImageWidth(0);
			// The copy runs on a background thread, so the language preferences below are written
			// before it finishes; copyAssets itself records the data version.
			new AssetCopyTask().execute(0);

			// 언어저장
			GamePrefs.setDeviceLanguage(localeIndex);
			// Other locales get language 1 and level 0, Korea gets language 0 and level 2, and
			// China or Japan get language 1 and level 1.
			switch (localeIndex) {
			case 0:// except
				GamePrefs.setUseLanguage(1);
				GamePrefs.setWordLevel(0);
				break;
			case 1:// korea
				GamePrefs.setUseLanguage(0);
				GamePrefs.setWordLevel(2);
				break;
			default:
				GamePrefs.setUseLanguage(1);
				GamePrefs.setWordLevel(1);
				break;
			}
		} else {
			// version 검사를 해서 데이터가 없거나 버전이 이전 버전이면 새로 가져온다.
			File verFile = new File(prePath + "/Zalrotro/version.dat");

			// Stays 0 when the installed version.dat is missing or the read fails. A stored
			// version of, say, 3 then differs and forces a recopy, while a stored 0 goes straight
			// to the start screen.
			int newVersion = 0;
			// Only the installed file's existence is checked; the bundled version is read into a
			// 1024-byte buffer, as copyAssets reads it, and trim removes the zero padding.
			if (verFile.exists()) {
				try {
					InputStream in = AppContextHolder.getContext().getAssets()
							.open("Zalrotro/version.dat");
					byte[] buffer = new byte[1024];
					in.read(buffer);

					newVersion = Integer.valueOf((new String(buffer)).trim());
					in.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 이전의 버전과 비교해서 틀리면(등록된 버전이 아니면) 데이터를 복사한다.
			if (newVersion != GamePrefs.getDataVersion()) {
				GamePrefs.setDeviceLanguage(localeIndex);
				// Clears the list-data flag so that data built from the old files is not reused.
				new AssetCopyTask().execute(0);
				GamePrefs.setListData(false);
			} else {
				// 이상 없으면 바로 시작화면으로
				openStartActivity();
			}
		}
	}

	/**
	 * Runs on AssetCopyTask's background thread. Each folder has its own try block, so a failure
	 * in one folder does not stop the others, but an exception inside a loop skips that folder's
	 * remaining files.
	 */
	private void copyAssets() {
		// 1. wordDir의 하위 폴더에 있는 파일을 ~/wordDir로 복사한다.
		// 2. korData의 하위 폴더에 있는 파일을 ~/korData로 복사한다.
		// 3. sound의 하위 폴더에 있는 파일을 ~/sound로 복사한다.
		final String prePath = AppContextHolder.getContext().getFilesDir().getPath();
		final String WORD_DIR_PATH = prePath + "/Zalrotro/wordDir";
		final String KOR_DATA_PATH = prePath + "/Zalrotro/korData";
		final String SOUND_PATH = prePath + "/Zalrotro/sound";

		try {
			String[] fileList = AppContextHolder.getContext().getAssets().list("Zalrotro/wordDir");
			for (String fileName : fileList) {
				// Once a data version is stored (non-zero), the user's score, bookmark and word
				// files are kept, so a data update does not wipe them. On the first copy the
				// version is 0 and all files are copied.
				if (GamePrefs.getDataVersion() != 0
						&& (fileName.equals("score.dat") || fileName.equals("bookmark.idx") || fileName
								.equals("myword.dat"))) {
					continue;
				}
				InputStream is = AppContextHolder.getContext().getAssets()
						.open("Zalrotro/wordDir/" + fileName);

				OutputStream os = new FileOutputStream(WORD_DIR_PATH + "/" + fileName);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
				is.close();
				os.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			InputStream is = AppContextHolder.getContext().getAssets().open("Zalrotro/version.dat");
			OutputStream os = new FileOutputStream(prePath + "/Zalrotro/version.dat");
			byte[] buffer = new byte[1024];

			int length = 0;
			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}
			// Parses whatever the last read left in the buffer; for a version file under 1024
			// bytes that is the whole text, and trim drops the trailing zero bytes.
			int newVersion = Integer.valueOf((new String(buffer)).trim());
			GamePrefs.setDataVersion(newVersion);
			is.close();
			os.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			String[] fileList = AppContextHolder.getContext().getAssets().list("Zalrotro/korData");
			for (String fileName : fileList) {
				InputStream is = AppContextHolder.getContext().getAssets()
						.open("Zalrotro/korData/" + fileName);

				OutputStream os = new FileOutputStream(KOR_DATA_PATH + "/" + fileName);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
				is.close();
				os.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			String[] fileList = AppContextHolder.getContext().getAssets().list("Zalrotro/sound");
			for (String fileName : fileList) {
				InputStream is = AppContextHolder.getContext().getAssets()
						.open("Zalrotro/sound/" + fileName);

				OutputStream os = new FileOutputStream(SOUND_PATH + "/" + fileName);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
				is.close();
				os.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * finish removes this screen from the back stack. Its request code 1024 is not acted on, since
	 * onActivityResult only handles request code 1.
	 */
	private void openStartActivity() {
		Intent intent = new Intent(this, Start_Activity.class);
		intent.putExtra("version", sdkVersion);
		startActivityForResult(intent, 1024);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the Guide_Activity started after a copy; the start screen
		// opens whatever the result code is.
		if (requestCode == 1) {
			openStartActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_MainA);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initViews();

		logoView.setBackgroundResource(logoIds[0]);

		// The security file is synced before the animation starts, so it happens before any data
		// preparation.
		SecurityFileManager.syncSecurityFile(getApplicationContext());
		animateLogo();

		// A tap opens the start screen at once, even while the animation or the asset copy is
		// still running.
		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStartActivity();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses the copy dialog if the activity is destroyed while it is still showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		finish();
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground runs copyAssets, and
	 * onPostExecute closes the dialog and picks the next screen.
	 */
	class AssetCopyTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			loadingDialog.show();
			super.onPreExecute();
		}

		protected void onCopyFinished(Integer result) {
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}

			// A relay mode below 1 opens the guide at page 0 under request code 1, which leads to
			// the start screen when the guide returns; any other value skips the guide.
			if (GamePrefs.getRelayMode() < 1) {
				Intent intent = new Intent(Main_Activity.this, Guide_Activity.class);
				intent.putExtra("startnum", 0);
				startActivityForResult(intent, 1);
			} else {
				openStartActivity();
			}

			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return copyAssetsInBackground(params);
		}

		protected Integer copyAssetsInBackground(Integer... params) {
			copyAssets();
			// The result is always null and is not read by onCopyFinished.
			return null;

		}

		@Override
		protected void onPostExecute(Integer result) {
			onCopyFinished(result);
		}

	}
}

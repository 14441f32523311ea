/*
 * Shows a dimmed pop-up of free-point offers: a first tile that opens a web page, and up to two
 * more tiles that each open an app's store page and pay points once that app is installed.
 * onCreate loads the saved point total and the stored per-app reward flags, then shows only tiles
 * whose reward is still unclaimed. A tap sets selectedIndex, and onResume, on returning from the
 * store, checks whether that package now has a launch intent. If it does, onResume grants the
 * points and persists the flags. freeFlags and selectedIndex are the state shared between the tap
 * handlers and onResume.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.Random;

public class FreePoint_Activity extends Activity {

	protected Context context;

	private TextView explainView;
	/**
	 * Only slots 0 to 6 are filled in onCreate; the remaining slots stay null.
	 */
	private ImageView[] fileViews = new ImageView[10];
	/**
	 * One reward flag per offer slot, where 1 means already installed or already rewarded; the
	 * seven entries match the seven-digit string saved through GamePrefs.setInstallApp.
	 */
	private int[] freeFlags = { 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Slot of the last tapped tile; -1 means none, so onResume does nothing until a tile is
	 * tapped.
	 */
	private int selectedIndex = -1;
	/**
	 * Point total read once in onCreate; tryOpenGuide compares it against 40.
	 */
	private int points = 0;

	private boolean freeAllowed = false;
	
	/**
	 * Indexes FREEPOINT_URL and picks the first tile's image; onCreate always resets it to 0.
	 */
	private int currentPage = 0;

	/**
	 * 방문 제한을 확인하고 무료 포인트 웹뷰를 연다
	 */
	private void tryOpenGuide() {
		boolean isNet = isNetworkAvailable();

		// Stored in freeAllowed so the block test below can use it.
		freeAllowed = WordDataUtils.checkAndResetSession(1);
		int companyBonusNum = GamePrefs.getCompanyBonusNum();

		// Blocks the offer when checkAndResetSession(1) returned false and the user already has
		// more than 40 points, or whenever getCompanyBonusNum is positive. For example, 45 points
		// with a false result shows visitover, while 30 points with a false result still opens the
		// page.
		if ((!freeAllowed && points > 40) || (companyBonusNum > 0)) {
			WordDataUtils.makeToast(FreePoint_Activity.this.getString(R.string.visitover), Toast.LENGTH_LONG).show();
		} else {
			try {
				if (isNet) {
					WordDataUtils.makeToast(FreePoint_Activity.this.getString(R.string.shorttime), Toast.LENGTH_SHORT).show();
					openWebView(ConfigConstants.ConfigTables.FREEPOINT_URL[currentPage]);
				} else {
					WordDataUtils.makeToast(FreePoint_Activity.this.getString(R.string.internet_off), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e2) {
				WordDataUtils.makeToast("Network Error", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Starts WebView_Activity with request code 1111 and a "currentstate" extra of 0; a launch
	 * failure only shows a toast.
	 */
	private void openWebView(String url) {
		try {
			Intent in = new Intent(FreePoint_Activity.this, WebView_Activity.class);
			in.putExtra("currentstate", 0);
			startActivityForResult(in, 1111);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "err---" + "2", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reports connected when either Wi-Fi or mobile is both available and connected or connecting.
	 * Any exception during the lookup is treated as connected, so the page open is still
	 * attempted.
	 */
	private Boolean isNetworkAvailable() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			boolean mobileAvailable = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable();
			boolean mobileConnect = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
			boolean wifiAvailable = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
			boolean wifiConnect = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
			if ((wifiAvailable && wifiConnect) || (mobileAvailable && mobileConnect)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Rebuilds freeFlags from the stored digit string, then marks slots 1 and 2 as done if their
	 * package already has a launch intent. An app that was installed by other means therefore
	 * never earns points. If anything throws, the flags keep whatever value they had reached.
	 */
	private void checkInstalledApps() {
		try {
			freeFlags = WordDataUtils.parseDigits(GamePrefs.getInstallApp());

			for (int i = 1; i < 3; i++) {
				if ((getPackageManager().getLaunchIntentForPackage(ConfigConstants.ConfigTables.packageNames[i]) != null)) {
					freeFlags[i] = 1;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView; the window parameters dim the
		// screen behind this pop-up at half strength.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.freepoint);

		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

		context = this;
		points = AppPrefs.getRelayPoint();

		explainView = (TextView) findViewById(R.id.explain);
		fileViews[0] = (ImageView) findViewById(R.id.file0);
		fileViews[1] = (ImageView) findViewById(R.id.file1);
		fileViews[2] = (ImageView) findViewById(R.id.file2);
		fileViews[3] = (ImageView) findViewById(R.id.file3);
		fileViews[4] = (ImageView) findViewById(R.id.file4);
		fileViews[5] = (ImageView) findViewById(R.id.file5);
		fileViews[6] = (ImageView) findViewById(R.id.file6);

		// 설치된 앱 확인
		checkInstalledApps();

		// Slot 0 is always shown and always clears emptyState. Slots 1 and 2 appear only while
		// their flag is 0.
		boolean emptyState = true;
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				Random ran = new Random();
				// currentPage is fixed at 0 here, so the first tile always uses ad_normal6 and the
				// first URL entry.
				currentPage = 0;
				if (currentPage < 3) {
					fileViews[0].setBackgroundResource(R.drawable.ad_normal6);
				} else {
					fileViews[0].setBackgroundResource(R.drawable.ad_normal7);
				}
				fileViews[i].setVisibility(android.view.View.VISIBLE);
				emptyState = false;
			} else {
				if (freeFlags[i] == 0) {
					fileViews[i].setBackgroundResource(ConfigConstants.ConfigTables.FREEPOINT_ICONS[i]);
					fileViews[i].setVisibility(android.view.View.VISIBLE);
					emptyState = false;
				}
			}
		}
		
		Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sentence_ani);
		fileViews[0].startAnimation(ani);

		if (emptyState) {
			explainView.setText(getResources().getString(R.string.nofreecoin));
		}

		ImageButton btnExit = (ImageButton) findViewById(R.id.ib_ok);
		btnExit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		fileViews[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 0;
				tryOpenGuide();
				// The activity closes right after the open attempt, whether the page opened, a
				// toast was shown, or the visit was refused.
				finish();
			}
		});

		fileViews[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 1;
				openStore(ConfigConstants.ConfigTables.packageNames[selectedIndex]);
			}
		});
		fileViews[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 2;
				openStore(ConfigConstants.ConfigTables.packageNames[selectedIndex]);
			}
		});
		fileViews[3].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 3;
				openStore(ConfigConstants.ConfigTables.packageNames[selectedIndex]);
			}
		});
		fileViews[4].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 4;
				openStore(ConfigConstants.ConfigTables.packageNames[selectedIndex]);
			}
		});
		fileViews[5].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 5;
				openStore(ConfigConstants.ConfigTables.packageNames[selectedIndex]);
			}
		});
		fileViews[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 6;
				openStore(ConfigConstants.ConfigTables.packageNames[selectedIndex]);
			}
		});
	}

	/** Opens the store app's page, or the store's web page where no app handles the store link. */
	private void openStore(String packageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	@Override
	protected void onDestroy() {
		ViewCleaner.clean(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	/**
	 * Any key, not only Back, closes the pop-up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only slots 0 to 2 are checked, and slot 0's package is checked like the others. A tap on
		// slots 3 to 6 opens the store but never pays.
		if (selectedIndex > -1 && selectedIndex < 3) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(ConfigConstants.ConfigTables.packageNames[selectedIndex]);
			// 이미 보상받은 앱은 다시 포인트를 주지 않는다
			if ((intent != null) && freeFlags[selectedIndex] == 0) {
				freeFlags[selectedIndex] = 1;
				// Adds 20 points to the stored total, for example 35 becomes 55, and writes the
				// total through both AppPrefs and SecurityFileManager.
				int refPoints = AppPrefs.getRelayPoint() + 20;
				AppPrefs.setRelayPoint(refPoints);
				SecurityFileManager.saveLevel(refPoints);
				WordDataUtils.makeToast(FreePoint_Activity.this.getString(R.string.getcoin), Toast.LENGTH_LONG).show();

				String installFlag = "";
				// Stores the flags as a digit string. For example {0,1,0,0,0,0,0} becomes
				// "0100000", the format parseDigits reads back.
				for (int i = 0; i < freeFlags.length; i++) {
					installFlag += String.valueOf(freeFlags[i]).trim();
				}
				GamePrefs.setInstallApp(installFlag);
			}
			// Re-shows only the tiles whose reward is still unclaimed, so a just-rewarded tile
			// disappears.
			for (int i = 1; i < 3; i++) {
				fileViews[i].setVisibility(android.view.View.GONE);
				if (freeFlags[i] == 0) {
					fileViews[i].setVisibility(android.view.View.VISIBLE);
				}
			}
		}
	}
}

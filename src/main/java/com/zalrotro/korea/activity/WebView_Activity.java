/*
 * Opens a promotional web page chosen by the caller's "currentstate" extra and pays relay points
 * for viewing it. onCreate loads the page and starts a 7-second timer; its ticks count up on a
 * label and its end sets mIsTimeOut. onKeyDown lets back walk the page history first, then calls
 * calculate once the timer has ended. calculate adds the points through AppPrefs and
 * SecurityFileManager and, for state 0 only, raises the company bonus counter in GamePrefs.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

public class WebView_Activity extends Activity {
	private CountDownTimer mCounter;
	private TextView mTVRemainTime;
	private boolean mIsTimeOut = false;
	private int mCurState;
	private WebView webview;
	/**
	 * Starts at -1 so the first tick shows 0 and later ticks count the seconds up.
	 */
	private int count = -1;
	private int mCoin = 0;

	// 레이아웃정의//////////////////////////

	private void setLayout() {
		webview = (WebView) findViewById(R.id.webview);
		mTVRemainTime = (TextView) findViewById(R.id.remain_time);

	}

	/**
	 * Adds 20 to the stored relay points, e.g. 130 becomes 150, and saves the total both to
	 * AppPrefs and through SecurityFileManager.saveLevel.
	 */
	private void calculate() {
		int mTotal = GamePrefs.getCompanyBonusNum();
		mCoin = AppPrefs.getRelayPoint();
		mCoin = mCoin + 20;
		AppPrefs.setRelayPoint(mCoin);
		SecurityFileManager.saveLevel(mCoin);
		if (mCurState == 0) {
			mTotal++;
			GamePrefs.setCompanyBonusNum(mTotal);
		}

		WordDataUtils.makeToast(getString(R.string.visitcompany) + "\n"
				+ getString(R.string.getcoin),
				Toast.LENGTH_LONG).show();
	}

	// 주요로직함수//////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Bundle ext = getIntent().getExtras();
		// getInt returns 0 when the key is absent, which opens the first promo URL.
		mCurState = ext.getInt("currentstate");
		setContentView(R.layout.webview_activity);
		setLayout();
		String mURL;
		// States below 10 index ConfigConstants.ConfigTables.promoUrls, e.g. 3 takes entry 3; 10
		// and above all open the fixed address.
		if (mCurState < 10) {
			mURL = ConfigConstants.ConfigTables.promoUrls[mCurState];
		} else {
			mURL = "http://gamestudio.example";
		}

		webview.loadUrl(mURL);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new LinkClient());
		mCounter = new CountDownTimer(7000, 1000) {
			public void onTick(long millisUntilFinished) {
				count++;
				mTVRemainTime.setText(String.valueOf(count));
			}

			public void onFinish() {
				mTVRemainTime.setText(getString(R.string.app_name));
				mIsTimeOut = true;
			}
		};
		if (mCounter != null) {
			mCounter.start();
		}
	}

	@Override
	protected void onDestroy() {
		ViewCleaner.clean(getWindow().getDecorView());
		if (mCounter != null) {
			// Cancelling stops ticks that would still write to the label and set mIsTimeOut after
			// the screen is gone.
			mCounter.cancel();
			mCounter = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; points are only given once there is no history left
		// and the timer has ended, and only once: the flag is cleared as they are given.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsTimeOut) {
			mIsTimeOut = false;
			calculate();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loading each link in this same view and returning true keeps navigation out of an outside
	 * browser, and it builds the history that the back key walks.
	 */
	private class LinkClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}

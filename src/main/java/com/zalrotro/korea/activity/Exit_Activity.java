/*
 * Shows a small dimmed dialog whose look is picked by the "extras_dialog_type" int extra and which
 * reports the user's choice to the launching activity through its result. onCreate sets up the
 * window, loads the layout and passes the type to setupDialog. setupDialog wires the buttons, then
 * sets the icon, title image and messages for each known type. Cancel returns RESULT_CANCELED, OK
 * and hint return RESULT_OK, and every way out, including back, plays the same slide transition.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.korean.relayi.R;

public class Exit_Activity extends Activity {
	/**
	 * A type without a case, including the default 0, keeps the layout's own icon, title and texts
	 * but still gets working buttons.
	 */
	private void setupDialog(int dialogType) {
		GamePrefs.getSelectCountry();
		ImageButton cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button sets the result before finish, so the caller's onActivityResult
				// receives it.
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		ImageButton okButton = (ImageButton) findViewById(R.id.ib_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		ImageButton hintButton = (ImageButton) findViewById(R.id.ib_hint);
		hintButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hint button reports the same RESULT_OK as the OK button, so the caller
				// cannot tell the two apart by result code.
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
			}
		});

		ImageView iconImageView = (ImageView) findViewById(R.id.iv_exit_icon);
		ImageView titleImageView = (ImageView) findViewById(R.id.iv_exit_title);

		TextView exitMsgText = (TextView) findViewById(R.id.tv_exit_msg);
		TextView hintMsgText = (TextView) findViewById(R.id.tv_hint_msg);
		TextView hintNumText = (TextView) findViewById(R.id.iv_hint_num);

		// Default message for the exit-style types; types 7 to 9 replace it with the restart text.
		String exitMsg = getString(R.string.dialog_exit_msg);
		String hintMsg;

		switch (dialogType) {
		// Type 2 shows the relay icon and title image together with the exit message.
		case 2:
			iconImageView.setBackgroundResource(R.drawable.img_popup_relay_icn);
			titleImageView.setBackgroundResource(R.drawable.img_popup_relay_text);
			titleImageView.setVisibility(View.VISIBLE);
			exitMsgText.setVisibility(View.VISIBLE);
			exitMsgText.setText(exitMsg);
			break;
		// Types 3 and 4 hide the title image and use the girl2 icon; type 4 also shows the
		// used-up-hint message, while type 3 hides that line.
		case 3:
			iconImageView.setBackgroundResource(R.drawable.girl2);
			titleImageView.setBackgroundResource(R.drawable.img_popup_relay_text);
			titleImageView.setVisibility(View.GONE);
			hintMsgText.setVisibility(View.GONE);
			exitMsgText.setVisibility(View.VISIBLE);
			exitMsgText.setText(exitMsg);
			break;
		case 4:
			iconImageView.setBackgroundResource(R.drawable.girl2);
			titleImageView.setBackgroundResource(R.drawable.img_popup_relay_text);
			titleImageView.setVisibility(View.GONE);
			hintMsgText.setVisibility(View.VISIBLE);
			exitMsgText.setVisibility(View.VISIBLE);
			exitMsgText.setText(exitMsg);
			hintMsg = getString(R.string.useuphint);
			hintMsgText.setText(hintMsg);
			break;
		// Type 6 puts the end-of-sport text in the main message line and leaves the hint line as
		// the layout has it.
		case 6:
			hintMsg = getString(R.string.endsport);
			iconImageView.setBackgroundResource(R.drawable.backgum2);
			titleImageView.setBackgroundResource(R.drawable.img_popup_relay_text);
			titleImageView.setVisibility(View.GONE);
			exitMsgText.setVisibility(View.VISIBLE);
			exitMsgText.setText(hintMsg);
			break;
		// Types 7, 8 and 9 share the restart message and differ only in their icon and second
		// line.
		case 8:
			exitMsg = getString(R.string.restartsport);
			hintMsg = getString(R.string.boywin);
			iconImageView.setBackgroundResource(R.drawable.backgum2);
			titleImageView.setBackgroundResource(R.drawable.img_popup_relay_text);
			titleImageView.setVisibility(View.GONE);
			exitMsgText.setVisibility(View.VISIBLE);
			hintMsgText.setVisibility(View.VISIBLE);
			exitMsgText.setText(exitMsg);
			hintMsgText.setText(hintMsg);
			break;
		case 7:
			exitMsg = getString(R.string.restartsport);
			hintMsg = getString(R.string.girlwin);
			iconImageView.setBackgroundResource(R.drawable.girl2);
			titleImageView.setBackgroundResource(R.drawable.img_popup_relay_text);
			titleImageView.setVisibility(View.GONE);
			exitMsgText.setVisibility(View.VISIBLE);
			hintMsgText.setVisibility(View.VISIBLE);
			exitMsgText.setText(exitMsg);
			hintMsgText.setText(hintMsg);
			break;
		case 9:
			exitMsg = getString(R.string.restartsport);
			hintMsg = getString(R.string.ilovegame);
			iconImageView.setBackgroundResource(R.drawable.backgum2);
			titleImageView.setBackgroundResource(R.drawable.img_popup_relay_text);
			titleImageView.setVisibility(View.GONE);
			exitMsgText.setVisibility(View.VISIBLE);
			hintMsgText.setVisibility(View.VISIBLE);
			exitMsgText.setText(exitMsg);
			hintMsgText.setText(hintMsg);
			break;
		// Type 11 replaces OK and Cancel with the single hint button, which also returns
		// RESULT_OK. It expects a "hintnum" string extra for the count; if that is missing,
		// getString returns null and the count text is cleared.
		case 11:
			cancelButton.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			hintButton.setVisibility(View.VISIBLE);
			hintMsgText.setVisibility(View.VISIBLE);
			hintNumText.setVisibility(View.VISIBLE);
			iconImageView.setBackgroundResource(R.drawable.coin);

			Bundle bundle = this.getIntent().getExtras();
			hintMsg = bundle.getString("hintnum");
			hintNumText.setText(hintMsg);
			hintMsg = getString(R.string.useuphint);
			hintMsgText.setText(hintMsg);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; the transition call after it replaces the default closing
		// animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// dialog창에 투명하게 바깥 바탕이 어둡게 나오도록...
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A fresh LayoutParams with only the dim flag set, dimming whatever lies behind the dialog
		// to half.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;

		getWindow().setAttributes(lpWindow);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_activity);

		// Entry uses the same slide pair as every exit.
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);

		// Stays 0, which matches no case in setupDialog, when the intent has no extras.
		int dialogType = 0;

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			dialogType = bundle.getInt("extras_dialog_type");
		}
		setupDialog(dialogType);
	}
}

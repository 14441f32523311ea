/*
 * A translucent, dimmed dialog with a cancel and a buy button; the caller's two click listeners
 * are stored at construction and attached in onCreate, and the dialog never dismisses itself,
 * leaving that to them.
 */
package com.zalrotro.korea.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.zalrotro.korea.korean.relayi.R;

public class BuyInfoDialog extends Dialog {
	private ImageButton cancelButton, buyButton;
	private View.OnClickListener cancelListener, buyListener;

	public BuyInfoDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener buyListener) {
		// Theme_Translucent lets the screen behind show through, and the 0.5 dim set in onCreate
		// darkens it by half.
		super(context, android.R.style.Theme_Translucent);
		this.cancelListener = cancelListener;
		this.buyListener = buyListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;

		getWindow().setAttributes(lp);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_info_dialog);
		cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
		buyButton = (ImageButton) findViewById(R.id.ib_buy);
		
		cancelButton.setOnClickListener(cancelListener);
		buyButton.setOnClickListener(buyListener);
	}

}

package com.zalrotro.korea.guideview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One help page picture in Guide_Activity (R.id.iv_guide_view in layout guide_view).
 */
public class GuideView extends ImageView {

	public GuideView(Context context) {
		super(context);
	}

	/**
	 * This constructor is the one layout inflation uses.
	 */
	public GuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

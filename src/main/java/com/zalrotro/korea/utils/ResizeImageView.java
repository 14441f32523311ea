/*
 * An ImageView that fills the width it is given and picks a height that keeps the drawable's
 * aspect ratio. With no drawable it measures 0 by 0.
 */
package com.zalrotro.korea.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizeImageView extends ImageView {

    public boolean resizeEnabled = true;

	public ResizeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            Drawable d = getDrawable();

            if (d == null) {

                setMeasuredDimension(0, 0);

            } else {

                int width = MeasureSpec.getSize(widthMeasureSpec);

                // For example, width 400 with a 200x100 drawable gives 400*100/200 = 200.
                int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();

                setMeasuredDimension(width, height);
            }

        } catch(Exception e) {
            // A zero intrinsic width throws here. The view then measures the normal way and clears
            // resizeEnabled.
            resizeEnabled = false;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
	}

}

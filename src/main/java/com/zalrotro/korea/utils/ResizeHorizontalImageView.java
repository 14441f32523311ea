/*
 * An ImageView that takes its height from the parent's height spec and picks a width that keeps
 * the drawable's aspect ratio. It stores that width in GamePrefs; with no drawable it measures 0
 * by 0.
 */
package com.zalrotro.korea.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalrotro.korea.prefs.GamePrefs;

public class ResizeHorizontalImageView extends ImageView {

    public boolean resizeEnabled = true;

	public ResizeHorizontalImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizeHorizontalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeHorizontalImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            Drawable d = getDrawable();

            if (d == null) {

                setMeasuredDimension(0, 0);

            } else {

                // Only the size from the height spec is used; the width spec is ignored whatever
                // its mode.
                int imageHeight = MeasureSpec.getSize(heightMeasureSpec);
                // For example, height 300 with a 200x100 drawable gives 300*200/100 = 600. Integer
                // division truncates.
                int imageWidth = imageHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight();

                setMeasuredDimension(imageWidth, imageHeight);

                GamePrefs.setImageWidth(imageWidth);
            }

        } catch(Exception e) {
            // A zero intrinsic height throws ArithmeticException. In that case the view measures
            // the normal ImageView way and clears resizeEnabled so callers can tell.
            resizeEnabled = false;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
	}
}

package com.zalrotro.korea.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a view tree when a screen is destroyed, so its drawables and bitmaps can be collected.
 */
public class ViewCleaner {

	public static void clean(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			// A drawable holds its view through the callback; clearing it lets the view be
			// collected.
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are cleaned before removeAllViews, since afterwards getChildCount is 0.
			for (int i = 0; i < group.getChildCount(); i++) {
				clean(group.getChildAt(i));
			}
			// AdapterView.removeAllViews throws UnsupportedOperationException.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}

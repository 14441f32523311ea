/*
 * Shows a fourteen-page swipeable guide of images, split into an intro page and three tab
 * sections: pages 1 to 7, 8 to 11 and 12 to 13. GuidePagerAdapter decodes each page's image from a
 * file path chosen by the device-language mode. selectTab rebuilds a dot Paginator whenever a
 * swipe or tab tap lands on a section boundary, and records the section's first page in
 * currentType. onPageSelected then lights the dot at the page's offset from currentType. onCreate
 * must set context before setupViewPager, because the adapter's inflater reads context when it is
 * built.
 */
package com.zalrotro.korea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.guideview.GuideView;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.ArrayList;

public class Guide_Activity extends Activity {
	protected Context context;

	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private Paginator paginator;

	private LinearLayout paginatorBase;

	private int mode;
	private int currentType = 0;
	private int startNumber = 0;
	
	public class GuidePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			// Fixed page total; it must match the section ranges used in selectTab.
			return 14;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(View collection, int position) {
			int modeId = 0;
			if (mode == 1) {
				modeId = 0;
			} else {
				modeId = 1;
			}
			// Gives an image offset of 0 for mode 1 and 20 for any other mode. The image number is
			// then 2 + offset + position, so page 3 loads image 5 in mode 1 and image 25
			// otherwise.
			modeId *= 20;

			View view = inflater.inflate(R.layout.guide_view, null);
			GuideView image = (GuideView) view.findViewById(R.id.iv_guide_view);
			Bitmap bitmap = BitmapFactory.decodeFile(WordDataUtils.copySoundClip(2 + modeId + position, 0));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Clears the old bitmap before the newly decoded one is set.
			image.setImageBitmap(null);
			image.setImageBitmap(bitmap);			

			((ViewPager) collection).addView(view, 0);

			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Draws one dot per page of the current section. setCount and setDotSize must be called before
	 * buildDots, which reads both.
	 */
	public class Paginator extends LinearLayout {

		private int count = 0;
		private ArrayList<View> dots;
		private Context context;
		private int dotSize = 30;

		public Paginator(Context context) {
			super(context);
			this.context = context;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			dots = new ArrayList<View>();
		}

		public void buildDots() {
			// A single LayoutParams object is shared by every dot, each with a 15-pixel left
			// margin.
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
			for (int i = 0; i < count; i++) {
				View dot = new View(context);
				dot.setBackgroundResource(R.drawable.img_help_page_off);
				dotParams.leftMargin = 15;
				dot.setLayoutParams(dotParams);
				dots.add(dot);
				this.addView(dot);
			}
		}

		public void setDotSize(int size) {
			dotSize = size;
		}

		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * Lights dot i and dims only its neighbours, so it keeps one dot lit only when pages
		 * change one at a time. At i == 0 only dot 0 is touched, and i must be below count.
		 */
		public void setPaginator(int i) {
			if (i == 0) {
				dots.get(i).setBackgroundResource(R.drawable.img_help_page_on);
			} else if (i == count - 1) {
				dots.get(i).setBackgroundResource(R.drawable.img_help_page_on);
				dots.get(i - 1).setBackgroundResource(R.drawable.img_help_page_off);
			} else {
				dots.get(i - 1).setBackgroundResource(R.drawable.img_help_page_off);
				dots.get(i).setBackgroundResource(R.drawable.img_help_page_on);
				dots.get(i + 1).setBackgroundResource(R.drawable.img_help_page_off);
			}
		}
	}

	/**
	 * Binds the views for this activity.
	 * 
	 */
	private void bindViews() {
		ImageButton btnExit = (ImageButton) findViewById(R.id.g_ib_title_exit);
		btnExit.setOnClickListener(exitListener);

		paginatorBase = (LinearLayout) findViewById(R.id.ll_paginator_base);
	}

	/**
	 * Sets up the paginator. Clears the current paginator contents and rebuilds
	 * the paginator.
	 * 
	 * @param pageCount
	 *            The number of pages to display. One dot is added to the
	 *            paginator per page
	 */
	private void setupPaginator(int pageCount) {
		paginatorBase.removeAllViews();
		paginator = new Paginator(context);
		paginator.setCount(pageCount);
		paginator.setDotSize(WordDataUtils.dpToPx(10.0f));
		paginator.buildDots();
		paginator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		paginatorBase.addView(paginator);
	}

	/**
	 * 
	 * Set up the View Pager.
	 * 
	 */
	private void setupViewPager() {
		pagerAdapter = new GuidePagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.pager);
		// ViewPager raises any offscreen limit below 1 to 1, so neighbouring pages are still
		// built.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				selectTab(index);
				// Gives the offset inside the current section. For example, a swipe back from page
				// 8 to page 7 first runs selectTab(7), which rebuilds seven dots with currentType
				// 1. The offset is then 6, the last dot, which is lit while dot 5 is dimmed.
				int pageNumber = index - currentType;
				if (pageNumber < 0) {
					pageNumber = currentType - index;
				}
				paginator.setPaginator(pageNumber);
			}

		});
	}

	private void selectTab(int index) {
		ToggleButton tbRelay = (ToggleButton) findViewById(R.id.tb_guide_relay);
		ToggleButton tbInsect = (ToggleButton) findViewById(R.id.tb_guide_insect);
		ToggleButton tbSettings = (ToggleButton) findViewById(R.id.tb_guide_settings);
		tbRelay.setOnClickListener(tabListener);
		tbInsect.setOnClickListener(tabListener);
		tbSettings.setOnClickListener(tabListener);
		// These are the first and last pages of each section. Landing on one clears all tabs
		// before the matching tab is selected again, while pages 2 to 6, 9, 10 and 13 keep the
		// current dots and tab.
		if (index == 0 || index == 1 || index == 7 || index == 8 || index == 11 || index == 12) {
			tbRelay.setSelected(false);
			tbSettings.setSelected(false);
			tbInsect.setSelected(false);
		}

		switch (index) {
		case 0:
			setupPaginator(1);
			currentType = 0;
			break;
		case 1:
		case 7:
			tbRelay.setSelected(true);
			// The relay section has seven pages (1 to 7); pages 8 to 11 get four dots and pages 12
			// to 13 get two.
			setupPaginator(7);
			currentType = 1;
			break;
		case 8:
		case 11:
			tbInsect.setSelected(true);
			setupPaginator(4);
			currentType = 8;
			break;
		case 12:
			tbSettings.setSelected(true);
			setupPaginator(2);
			currentType = 12;
			break;
		default:
			break;
		}
		pagerAdapter.notifyDataSetChanged();
	}

	View.OnClickListener exitListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 
	 * Click listener to handle opening the different tabs
	 * 
	 */
	View.OnClickListener tabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tb_guide_relay:
				selectTab(1);
				viewPager.setCurrentItem(1);
				break;
			
			case R.id.tb_guide_insect:
				selectTab(8);
				viewPager.setCurrentItem(8);
				
				break;
			case R.id.tb_guide_settings:
				selectTab(12);
				viewPager.setCurrentItem(12);
				break;

			default:
				break;
			}
			// A tab already on its first page gets no page change, so its first dot is lit here.
			paginator.setPaginator(0);
			pagerAdapter.notifyDataSetChanged();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.Theme_TypeA);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_activity);

		// Requires a "startnum" extra. A value of 1 opens at the first page of pages 8 to 11, and
		// any other value opens at the one-dot intro page.
		startNumber = getIntent().getExtras().getInt("startnum");
		context = AppContextHolder.getContext();
		mode = GamePrefs.getDeviceLanguage();

		bindViews();
		setupViewPager();
		if (startNumber == 1) {
			selectTab(8);
			viewPager.setCurrentItem(8);
		} else {
			selectTab(0);
		}
		// The paginator only exists once selectTab has run, so this call must follow it.
		paginator.setPaginator(0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity, but the event still goes on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}

/*
 * Builds one equally wide TextView tab for each page of a ViewPager's adapter, inside a horizontal
 * LinearLayout held by this scroll view. Tapping a tab sets the pager's current item. The pager's
 * page-change listener then recolours the tabs so that only the selected one uses the highlight
 * colour. setViewPager must run after the adapter is set, and the tabs are rebuilt only by another
 * setViewPager call.
 */
package com.sydelix.yilai.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页签栏：按 ViewPager 适配器的页标题生成一排页签，点击页签切换页面，当前页的页签高亮。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private static final int COLOR_NORMAL = Color.parseColor("#FF333333");
	private static final int COLOR_SELECTED = Color.parseColor("#FF3F9FE0");

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int textSize = 14;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to the strip's width, so the weighted tabs share
		// it instead of shrinking to their text.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// 页签文字大小（sp）
	public void setTextSize(int textSize) {
		// Stored so that tabs built by a later setViewPager use the same size.
		this.textSize = textSize;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}

	// 须在 pager.setAdapter 之后调用
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Clears earlier tabs so that calling this again does not add duplicates.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 splits the width evenly; for example, four tabs on a 400px
			// strip get 100px each.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Highlights the tab for the page already showing, since onPageSelected only reports later
		// changes.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}
}

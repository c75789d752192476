/*
 * Adds nothing to ViewPager; it only provides the constructor that XML inflation uses.
 */
package com.sydelix.yilai.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主页面的 ViewPager（在布局中使用）。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

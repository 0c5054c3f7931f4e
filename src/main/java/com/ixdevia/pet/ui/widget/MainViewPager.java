/*
 * A ViewPager with only the two standard constructors, so it can be built in code or inflated from
 * a layout with attributes.
 */
package com.ixdevia.pet.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home page's day pager (one page per day).
 */
public class MainViewPager extends ViewPager {

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

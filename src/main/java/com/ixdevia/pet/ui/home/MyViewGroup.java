/*
 * Measures itself as the sum of its visible children's widths and the height of the tallest child,
 * plus padding. Spacing is left to layout time, where any width beyond the children's own becomes
 * gaps. Children marked GONE take neither room nor a gap.
 */
package com.ixdevia.pet.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (the 1 to 3 PetPicView roots of the home page) out in one row: the free width
 * is split into equal gaps before, between and after them, and each is centred vertically.
 */
public class MyViewGroup extends ViewGroup {

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int childrenWidth = 0;
		int childrenHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			childrenWidth += child.getMeasuredWidth();
			childrenHeight = Math.max(childrenHeight, child.getMeasuredHeight());
		}
		// The gaps are not part of the requested size, so under wrap_content the width fits the
		// children exactly and every gap comes out as zero.
		int width = resolveSize(childrenWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(childrenHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = 0;
		int childrenWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				count++;
				childrenWidth += child.getMeasuredWidth();
			}
		}
		if (count == 0) {
			return;
		}
		int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
		int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
		// With 3 visible children 60 wide in an inner width of 300, gap = (300 - 180) / 4 = 30,
		// which places them at x = 30, 120 and 210 past the left padding. Any remainder of the
		// division is left at the right. When the children are wider than the space, gap is 0 and
		// they run past the right edge.
		int gap = Math.max(0, (innerWidth - childrenWidth) / (count + 1));
		int x = getPaddingLeft() + gap;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int y = getPaddingTop() + (innerHeight - h) / 2;
			child.layout(x, y, x + w, y + h);
			x += w + gap;
		}
	}
}

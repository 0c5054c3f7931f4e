// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of bars with a label and colours: one colour for all (setColor), or one per entry in
 * turn (setColors).
 */
public class BarDataSet {
	private final List<BarEntry> entries;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private boolean drawValues = true;

	public BarDataSet(List<BarEntry> entries, String label) {
		this.entries = entries;
		this.label = label;
		colors.add(Color.DKGRAY);
	}

	public List<BarEntry> getEntries() {
		return entries;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		colors = new ArrayList<Integer>();
		colors.add(color);
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	public List<Integer> getColors() {
		return colors;
	}

	/** The first colour. */
	public int getColor() {
		return colors.get(0);
	}

	/** The colour of the entry at this position (the colours repeat). */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	/** Whether each bar's value is written at the bar. */
	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	/** The largest value, 0 if there is none above 0. */
	public float getYMax() {
		// The search starts at 0, so a set with only negative values gives 0 here, whereas the
		// library's maximum is the largest entry even when it is negative.
		float max = 0;
		for (BarEntry e : entries) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}
}

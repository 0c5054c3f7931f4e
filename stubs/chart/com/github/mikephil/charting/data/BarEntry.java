// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

/**
 * One bar: its value and its slot on the x axis (the index into BarData's x labels).
 */
public class BarEntry {
	private final float val;
	private final int xIndex;

	public BarEntry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}

// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What the x and y axes share: shown or not, grid lines, labels and the axis line colour.
 */
public class AxisBase {
	private boolean enabled = true;
	private boolean drawGridLines = true;
	private boolean drawLabels = true;
	private int axisLineColor = Color.GRAY;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public void setDrawLabels(boolean drawLabels) {
		this.drawLabels = drawLabels;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public void setAxisLineColor(int color) {
		this.axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}
}

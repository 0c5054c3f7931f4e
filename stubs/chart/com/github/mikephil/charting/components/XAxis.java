// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * The x axis: a line under the bars and the x labels below it.
 */
public class XAxis {
	public enum XAxisPosition {
		BOTTOM
	}

	private boolean enabled = true;
	private boolean drawGridLines = true;
	private boolean drawLabels = true;
	private int axisLineColor = Color.GRAY;
	private int spaceBetweenLabels = 4;
	private XAxisPosition position = XAxisPosition.BOTTOM;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Vertical lines through the bar slots. */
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

	/** Least free space between two drawn labels, in characters; labels that would crowd are skipped. */
	public void setSpaceBetweenLabels(int characters) {
		this.spaceBetweenLabels = characters;
	}

	public int getSpaceBetweenLabels() {
		return spaceBetweenLabels;
	}

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}
}

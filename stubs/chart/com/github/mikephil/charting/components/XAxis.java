// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

/**
 * The x axis: a line under the bars and the x labels below it.
 */
public class XAxis extends AxisBase {
	public enum XAxisPosition {
		/**
		 * The library's enum also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
		 */
		BOTTOM
	}

	private int spaceBetweenLabels = 4;
	private XAxisPosition position = XAxisPosition.BOTTOM;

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

// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

/**
 * Whether the chart draws the data set labels (with their colour) at its top left.
 */
public class Legend {
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}

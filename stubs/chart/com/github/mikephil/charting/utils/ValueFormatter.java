// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.utils;

/**
 * Turns an axis value into its label text.
 */
public interface ValueFormatter {
	String getFormattedValue(float value);
}

// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/**
 * A y axis: its line, labelCount labels from 0 to the axis max, and a grid line at each label.
 */
public class YAxis extends AxisBase {
	private int labelCount = 6;
	private float axisMaxValue = Float.NaN;
	private ValueFormatter valueFormatter;

	public void setLabelCount(int count) {
		// This stub keeps any count, whereas the library holds it between 2 and 25.
		this.labelCount = count;
	}

	public int getLabelCount() {
		return labelCount;
	}

	/** Fixes the top of the axis; unset (NaN), the chart uses its largest value. */
	public void setAxisMaxValue(float max) {
		this.axisMaxValue = max;
	}

	public float getAxisMaxValue() {
		return axisMaxValue;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	/** The label text of a value: the formatter's, else the value with at most one decimal. */
	public String getFormattedLabel(float value) {
		if (valueFormatter != null) {
			return valueFormatter.getFormattedValue(value);
		}
		return value == (int) value ? String.valueOf((int) value) : String.valueOf(Math.round(value * 10) / 10f);
	}
}

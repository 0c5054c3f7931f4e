// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * What a BarChart shows: the x labels and the data sets.
 */
public class BarData {
	private final List<String> xVals;
	private final List<BarDataSet> dataSets;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<BarDataSet> getDataSets() {
		return dataSets;
	}

	/** The number of x slots: the labels, or more if an entry's x index lies beyond them. */
	public int getXSlotCount() {
		int count = xVals.size();
		for (BarDataSet set : dataSets) {
			for (BarEntry e : set.getEntries()) {
				count = Math.max(count, e.getXIndex() + 1);
			}
		}
		return count;
	}

	/** The largest value of all sets. */
	public float getYMax() {
		float max = 0;
		for (BarDataSet set : dataSets) {
			max = Math.max(max, set.getYMax());
		}
		return max;
	}
}

// Stands in for the MPAndroidChart library (not served by the registries here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * A bar chart view. Each entry is drawn as a bar in its slot, its height scaled from 0 to the
 * left axis max (setAxisMaxValue, else the largest value), in its data set's colour; the data
 * sets of one slot stand side by side. Draws nothing without data. It takes no touch input.
 */
public class BarChart extends View {
	private static final int GRID_COLOR = Color.LTGRAY;
	private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
	private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);

	private BarData data;
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private String description = "";
	private boolean drawValueAboveBar = true;
	private boolean touchEnabled = true;
	private boolean pinchZoom = false;
	private int maxVisibleValueCount = 100;
	private boolean drawGridBackground = true;
	private boolean drawBarShadow = false;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart(Context context) {
		super(context);
		init();
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
		textPaint.setColor(Color.DKGRAY);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public BarData getData() {
		return data;
	}

	/** Drops the data; the chart is then empty. */
	public void clear() {
		data = null;
		invalidate();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Text written at the bottom right; "" for none. */
	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	/** Values (if the data set draws them) above the bar, else inside its top. */
	public void setDrawValueAboveBar(boolean above) {
		this.drawValueAboveBar = above;
	}

	/** Kept for the callers: this chart has no gestures. */
	public void setTouchEnabled(boolean enabled) {
		// Stored and never read in this stub; in MPAndroidChart this switches the chart's
		// gestures, such as dragging, scaling and tap highlighting, on or off.
		this.touchEnabled = enabled;
	}

	/** Kept for the callers: this chart does not zoom. */
	public void setPinchZoom(boolean enabled) {
		// Stored and never read here; in the library, true makes a pinch scale both axes at once,
		// while false scales them separately.
		this.pinchZoom = enabled;
	}

	/** Values are written only while a data set has fewer entries than this. */
	public void setMaxVisibleValueCount(int count) {
		this.maxVisibleValueCount = count;
	}

	/** A light grey fill behind the bars. */
	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
	}

	/** A grey full-height bar behind each bar. */
	public void setDrawBarShadow(boolean enabled) {
		this.drawBarShadow = enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without data this stub draws nothing, whereas MPAndroidChart writes a no-data message in
		// the view.
		if (data == null || data.getDataSets().isEmpty()) {
			return;
		}
		List<String> xVals = data.getXVals();
		List<BarDataSet> sets = data.getDataSets();
		int slots = Math.max(1, data.getXSlotCount());
		float max = Float.isNaN(axisLeft.getAxisMaxValue()) ? data.getYMax() : axisLeft.getAxisMaxValue();
		if (max <= 0) {
			max = 1;
		}
		float textH = textPaint.getTextSize();
		float pad = textH / 2;

		// the drawing area, leaving room for the labels
		float left = getPaddingLeft() + pad + yLabelWidth(axisLeft, max);
		float right = getWidth() - getPaddingRight() - pad - yLabelWidth(axisRight, max);
		float top = getPaddingTop() + textH + (legend.isEnabled() ? textH : 0);
		float bottom = getHeight() - getPaddingBottom() - pad
				- (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? textH + pad : 0)
				- (description.length() > 0 ? textH : 0);
		if (right <= left || bottom <= top) {
			return;
		}
		float slotW = (right - left) / slots;

		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(GRID_BACKGROUND_COLOR);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		drawYAxis(canvas, axisLeft, left, top, bottom, max, true, left, right);
		drawYAxis(canvas, axisRight, right, top, bottom, max, false, left, right);

		// bars
		float barW = slotW * 0.7f / sets.size();
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			List<BarEntry> entries = set.getEntries();
			boolean values = set.isDrawValuesEnabled() && entries.size() < maxVisibleValueCount;
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				float x0 = left + e.getXIndex() * slotW + slotW * 0.15f + s * barW;
				// Values below 0 are clamped here to a bar of zero height, whereas the library
				// draws negative bars below the zero line.
				float h = Math.min(Math.max(e.getVal(), 0), max) / max * (bottom - top);
				paint.setStyle(Paint.Style.FILL);
				if (drawBarShadow) {
					paint.setColor(SHADOW_COLOR);
					canvas.drawRect(x0, top, x0 + barW, bottom, paint);
				}
				paint.setColor(set.getColor(i));
				canvas.drawRect(x0, bottom - h, x0 + barW, bottom, paint);
				if (values) {
					// Bar values take the left axis's label format in this stub, whereas the
					// library formats them with the data set's own value formatter.
					String text = axisLeft.getFormattedLabel(e.getVal());
					float y = drawValueAboveBar ? bottom - h - pad / 2 : bottom - h + textH;
					canvas.drawText(text, x0 + (barW - textPaint.measureText(text)) / 2, y, textPaint);
				}
			}
		}

		// x axis
		if (xAxis.isEnabled()) {
			paint.setStrokeWidth(1);
			if (xAxis.isDrawGridLinesEnabled()) {
				paint.setColor(GRID_COLOR);
				for (int i = 1; i < slots; i++) {
					canvas.drawLine(left + i * slotW, top, left + i * slotW, bottom, paint);
				}
			}
			paint.setColor(xAxis.getAxisLineColor());
			canvas.drawLine(left, bottom, right, bottom, paint);
			if (xAxis.isDrawLabelsEnabled() && !xVals.isEmpty()) {
				float widest = 0;
				for (String label : xVals) {
					widest = Math.max(widest, textPaint.measureText(label));
				}
				float need = widest + xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
				int step = Math.max(1, (int) Math.ceil(need / slotW));
				for (int i = 0; i < xVals.size(); i += step) {
					String label = xVals.get(i);
					float x = left + i * slotW + (slotW - textPaint.measureText(label)) / 2;
					canvas.drawText(label, x, bottom + pad + textH, textPaint);
				}
			}
		}

		if (legend.isEnabled()) {
			float x = left;
			for (BarDataSet set : sets) {
				paint.setColor(set.getColor());
				canvas.drawRect(x, top - textH * 1.7f, x + textH * 0.7f, top - textH, paint);
				x += textH;
				canvas.drawText(set.getLabel(), x, top - textH, textPaint);
				x += textPaint.measureText(set.getLabel()) + textH;
			}
		}
		if (description.length() > 0) {
			canvas.drawText(description, right - textPaint.measureText(description),
					getHeight() - getPaddingBottom() - pad, textPaint);
		}
	}

	/** Room the labels of an axis take beside the bars. */
	private float yLabelWidth(YAxis axis, float max) {
		if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
			return 0;
		}
		return textPaint.measureText(axis.getFormattedLabel(max)) + textPaint.getTextSize() / 2;
	}

	/** Axis line at x, with labels (outside) and grid lines from 0 to max. */
	private void drawYAxis(Canvas canvas, YAxis axis, float x, float top, float bottom, float max,
			boolean isLeft, float left, float right) {
		if (!axis.isEnabled()) {
			return;
		}
		paint.setStrokeWidth(1);
		int n = axis.getLabelCount();
		for (int i = 0; n > 1 && i < n; i++) {
			float value = max * i / (n - 1);
			float y = bottom - (bottom - top) * i / (n - 1);
			if (axis.isDrawGridLinesEnabled()) {
				paint.setColor(GRID_COLOR);
				canvas.drawLine(left, y, right, y, paint);
			}
			if (axis.isDrawLabelsEnabled()) {
				String label = axis.getFormattedLabel(value);
				float gap = textPaint.getTextSize() / 4;
				float lx = isLeft ? x - gap - textPaint.measureText(label) : x + gap;
				canvas.drawText(label, lx, y + textPaint.getTextSize() / 3, textPaint);
			}
		}
		paint.setColor(axis.getAxisLineColor());
		canvas.drawLine(x, top, x, bottom, paint);
	}
}

/*
 * Reads its colours, sizes, max, text flag and style once from XML attributes. Every onDraw
 * redraws the ring, arc and text from scratch with one shared Paint that is reset between parts.
 * setProgress is the only place that changes progress after construction, and it schedules its own
 * redraw.
 */
package com.ixdevia.pet.ui.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixdevia.pet.R;

/**
 * A ring with a progress arc and the percent in its centre, styled by the RoundProgressBar attrs.
 * The arc starts at the top and runs clockwise; style STROKE draws it as a band on the ring, FILL
 * as a filled sector.
 */
public class RoundProgressBar extends View {
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint();
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.parseColor("#e9ebea"));
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.parseColor("#fc6151"));
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.parseColor("#fc6151"));
		// getDimension returns pixels, so these defaults are raw pixels, not dp.
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_rpbmax, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Insetting by half the stroke keeps the ring inside the view: a 100 × 100 view with
		// roundWidth 10 gives radius 45, so the stroke spans 40 to 50 from the centre.
		float radius = Math.min(cx, cy) - roundWidth / 2;

		// the ring
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(cx, cy, radius, paint);

		// the progress arc
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(roundProgressColor);
		// Degrees clockwise from the top: progress 25 of max 100 sweeps 90 degrees, a quarter of
		// the ring.
		float sweep = 360f * progress / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// useCenter true joins the arc ends to the centre, giving a pie slice; the STROKE
			// branch keeps the ring's stroke width, so that arc lies over the ring.
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// the percent text
		if (textIsDisplayable) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// The value is truncated, so progress 1 of max 3 shows 33%.
			String text = (int) (100f * progress / max) + "%";
			float textWidth = paint.measureText(text);
			// Adding half the text size to the centre lowers the baseline, so the digits sit
			// roughly centred vertically.
			canvas.drawText(text, cx - textWidth / 2, cy + textSize / 2, paint);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Clamped to 0..max; may be called from any thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		// postInvalidate queues the redraw on the UI thread, which is why this can be called from
		// a worker thread.
		postInvalidate();
	}
}

/*
 * Custom two-thumb bar whose values are longs between minValue and maxValue, mapped linearly to x
 * positions inset by one thumb radius at each end. Each thumb's value is drawn above it and two
 * fixed labels below the line. A touch down picks a thumb and every move sets it through the
 * clamped setters, which redraw. Callers set the range first with setRangeValues, since it resets
 * the selection, then read the selection or its width through getDuration.
 */
package com.talridex.speedandslowmotion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a part of a range of whole numbers. A drag moves the nearer
 * thumb; the selected min never passes the selected max.
 */
public class RangeSeekBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Field initialisers run after View's constructor, so getResources already works here; density
	 * is pixels per dp.
	 */
	private final float density = getResources().getDisplayMetrics().density;
	/**
	 * 10 dp; the radius also sets the track's inset at each end and, through onMeasure, the view's
	 * height.
	 */
	private final float thumbRadius = 10 * density;
	private long minValue = 0, maxValue = 100;
	private long selectedMin = 0, selectedMax = 100;
	private String minLabel = "", maxLabel = "";
	private boolean isTimer = false;
	/**
	 * Which thumb the current gesture moves; set on ACTION_DOWN and read on every later
	 * ACTION_MOVE.
	 */
	private boolean draggingMin;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * density);
	}

	/** Sets the bar's ends; the selection becomes the whole new range. */
	public void setRangeValues(long min, long max) {
		minValue = min;
		maxValue = max;
		selectedMin = min;
		selectedMax = max;
		invalidate();
	}

	public void setSelectedMinValue(long value) {
		// Clamped into [minValue, selectedMax]: with range 0..100 and max 40, 55 becomes 40 and -5
		// becomes 0.
		selectedMin = Math.max(minValue, Math.min(value, selectedMax));
		invalidate();
	}

	public void setSelectedMaxValue(long value) {
		// Clamped into [selectedMin, maxValue]: with min 30, asking for 10 leaves max at 30.
		selectedMax = Math.min(maxValue, Math.max(value, selectedMin));
		invalidate();
	}

	public long getSelectedMinValue() {
		return selectedMin;
	}

	public long getSelectedMaxValue() {
		return selectedMax;
	}

	public int getDuration() {
		// The cast to int truncates a difference beyond int range.
		return (int) (selectedMax - selectedMin);
	}

	public void setMinLabelValue(String label) {
		minLabel = label;
		invalidate();
	}

	public void setMaxLabelValue(String label) {
		maxLabel = label;
		invalidate();
	}

	/** True shows the thumbs' values as mm:ss, false as plain numbers. */
	public void setIsTimer(boolean timer) {
		isTimer = timer;
		invalidate();
	}

	private String format(long value) {
		// Timer mode reads the value as seconds: 125 gives 02:05.
		return isTimer ? String.format("%02d:%02d", value / 60, value % 60) : String.valueOf(value);
	}

	private float valueToX(long value) {
		float width = getWidth() - 2 * thumbRadius;
		// Track runs from thumbRadius to width minus thumbRadius. Width 200 px, radius 20, range
		// 0..100: value 25 maps to 20 + 160 * 0.25 = 60. An empty range puts every value at the
		// left end.
		return thumbRadius + (maxValue == minValue ? 0 : width * (value - minValue) / (maxValue - minValue));
	}

	private long xToValue(float x) {
		float width = getWidth() - 2 * thumbRadius;
		// Inverse of valueToX, clamped so a touch past either end gives that end; with no usable
		// width every x maps to minValue. With the numbers above, x 60 gives ratio 0.25 and value
		// 25, and round picks the nearest whole value.
		float ratio = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
		return minValue + Math.round(ratio * (maxValue - minValue));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec; height is always 7 thumb radii, room for the value text
		// above the line and the labels below.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				(int) (7 * thumbRadius));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order matters: grey full track first, then the blue selection and thumbs over it,
		// then the texts on top.
		float lineY = getHeight() / 2f;
		float textHeight = paint.getTextSize();
		float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
		paint.setStrokeWidth(4 * density);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(thumbRadius, lineY, getWidth() - thumbRadius, lineY, paint);
		paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		canvas.drawLine(minX, lineY, maxX, lineY, paint);
		canvas.drawCircle(minX, lineY, thumbRadius, paint);
		canvas.drawCircle(maxX, lineY, thumbRadius, paint);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// Baseline half a text height above the thumbs' top edge.
		drawValue(canvas, selectedMin, minX, lineY - thumbRadius - textHeight / 2);
		drawValue(canvas, selectedMax, maxX, lineY - thumbRadius - textHeight / 2);
		paint.setTextAlign(Paint.Align.LEFT);
		// Labels sit at the view's two edges, one and a half text heights below the thumbs' bottom
		// edge.
		canvas.drawText(minLabel, 0, lineY + thumbRadius + textHeight * 1.5f, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(maxLabel, getWidth(), lineY + thumbRadius + textHeight * 1.5f, paint);
	}

	/** Draws a thumb's value centred above it, kept inside the view. */
	private void drawValue(Canvas canvas, long value, float x, float y) {
		String text = format(value);
		float half = paint.measureText(text) / 2;
		// Clamps the text centre to [half, width - half]: a 40 px text at x 5 is centred at 20, so
		// it starts at 0.
		canvas.drawText(text, Math.max(half, Math.min(getWidth() - half, x)), y, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so a disabled bar neither moves nor blocks
		// its parent.
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tie example: both thumbs at x 100, a touch at 90 takes min, which can move left;
				// a touch at 110 takes max.
				float toMin = Math.abs(x - valueToX(selectedMin));
				float toMax = Math.abs(x - valueToX(selectedMax));
				// Thumbs on one spot: the side of the touch picks the one that can move there.
				draggingMin = toMin < toMax || (toMin == toMax && x < valueToX(selectedMin));
				// Keeps a scrolling parent from taking over the horizontal drag.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// fall through: the touch itself moves the thumb
			case MotionEvent.ACTION_MOVE:
				if (draggingMin) {
					setSelectedMinValue(xToValue(x));
				} else {
					setSelectedMaxValue(xToValue(x));
				}
				return true;
			default:
				// Up, cancel and others are consumed but change nothing; draggingMin keeps its
				// value until the next down.
				return true;
		}
	}
}

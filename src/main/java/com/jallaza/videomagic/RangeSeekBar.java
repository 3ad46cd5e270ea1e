/*
 * A two-thumb range picker drawn on a View, holding every value as a long so that T may be Integer
 * or Long. setRangeValues fixes the bounds and selects all of them. On touch, a press grabs the
 * nearer thumb. Moves and the release go through toValue and trackTouch, which clamp that thumb
 * against the other and tell the listener. onDraw maps the selected values back to x with toX, so
 * toX and toValue must stay inverses over the same inset track.
 */
package com.jallaza.videomagic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range of whole numbers between an absolute minimum and
 * maximum. Dragging a thumb moves it; the minimum never passes the maximum.
 */
public class RangeSeekBar<T extends Number> extends View {

	/**
	 * Receives the bar and the selected minimum and maximum, boxed by toNumber into the type of
	 * the value given to setRangeValues.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * Which thumb a press grabbed; NO_THUMB means the press missed both, and later moves then
	 * change nothing.
	 */
	private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Thumb radius in pixels, and also the inset of each track end, so that a thumb at either
	 * bound is drawn whole.
	 */
	private final float thumbRadius;
	/**
	 * Used only so that toNumber can pick the boxed type.
	 */
	private T absoluteMinValue;
	/**
	 * Bounds and selection as longs; trackTouch keeps selectedMin <= selectedMax within
	 * absoluteMin..absoluteMax.
	 */
	private long absoluteMin, absoluteMax, selectedMin, selectedMax;
	private int pressedThumb = NO_THUMB;
	/**
	 * True: each move or release that changes a value is reported; false: only each release,
	 * changed or not.
	 */
	private boolean notifyWhileDragging;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A fixed 12 dp, e.g. 24 px at density 2.
		thumbRadius = 12 * getResources().getDisplayMetrics().density;
	}

	/** Sets the absolute range and selects all of it. It may be called from any thread. */
	public void setRangeValues(T minValue, T maxValue) {
		absoluteMinValue = minValue;
		// The chained assignment makes the selection start as the whole range.
		absoluteMin = selectedMin = minValue.longValue();
		absoluteMax = selectedMax = maxValue.longValue();
		// postInvalidate, unlike invalidate, may be called off the UI thread.
		postInvalidate();
	}

	public void setNotifyWhileDragging(boolean flag) {
		notifyWhileDragging = flag;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private float toX(long value) {
		float width = getWidth() - 2 * thumbRadius;
		// Linear map onto the track from thumbRadius to width minus thumbRadius; e.g. width 224
		// and radius 12 leave 200 px, so for range 0..100 the value 25 gives 12 + 200*25/100 = 62.
		// Equal bounds put every value at the left end and avoid dividing by zero.
		return thumbRadius + (absoluteMax == absoluteMin ? 0 : width * (value - absoluteMin) / (absoluteMax - absoluteMin));
	}

	private long toValue(float x) {
		float width = getWidth() - 2 * thumbRadius;
		// Inverse of toX, rounded to the nearest whole value: with the example above, x = 62 gives
		// 50/200*100 = 25. Presses beyond either end are clamped to the bounds.
		long value = absoluteMin + Math.round((x - thumbRadius) / width * (absoluteMax - absoluteMin));
		return Math.max(absoluteMin, Math.min(absoluteMax, value));
	}

	@SuppressWarnings("unchecked")
	private T toNumber(long value) {
		// The boxed type follows absoluteMinValue, because T is erased at runtime. Anything other
		// than Long gets an int by narrowing.
		Number number = absoluteMinValue instanceof Long ? (Number) Long.valueOf(value) : Integer.valueOf((int) value);
		return (T) number;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		float minX = toX(selectedMin), maxX = toX(selectedMax);
		paint.setStrokeWidth(thumbRadius / 2);
		paint.setColor(Color.LTGRAY);
		// Draw order matters: the grey full track first, then the selected segment over it, then
		// both thumbs on top.
		canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
		paint.setColor(0xFF1565C0);
		canvas.drawLine(minX, centerY, maxX, centerY, paint);
		// The pressed thumb is drawn in a colour of its own until the release or cancel clears
		// pressedThumb.
		paint.setColor(pressedThumb == MIN_THUMB ? 0xFFFFC107 : 0xFF0D47A1);
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		paint.setColor(pressedThumb == MAX_THUMB ? 0xFFFFC107 : 0xFF0D47A1);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only x counts, so a press anywhere within 2 radii horizontally of a thumb grabs it.
			float toMin = Math.abs(x - toX(selectedMin)), toMax = Math.abs(x - toX(selectedMax));
			// Of two thumbs on one spot, a press left of it takes the minimum.
			if (Math.min(toMin, toMax) <= 2 * thumbRadius)
				pressedThumb = toMin < toMax || (toMin == toMax && x < toX(selectedMin)) ? MIN_THUMB : MAX_THUMB;
			break;
		case MotionEvent.ACTION_MOVE:
		// A move and the release both place the thumb; the release also ends the drag.
		case MotionEvent.ACTION_UP:
			if (pressedThumb != NO_THUMB)
				trackTouch(x, event.getAction() == MotionEvent.ACTION_UP);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel drops the thumb where it was, with no move and no report.
			pressedThumb = NO_THUMB;
			break;
		}
		// Redraws after every event, and returns true so that the moves and release of this
		// gesture keep arriving.
		invalidate();
		return true;
	}

	/** Moves the pressed thumb to x; the listener hears changes while dragging or on release. */
	private void trackTouch(float x, boolean released) {
		long value = toValue(x);
		boolean changed;
		if (pressedThumb == MIN_THUMB) {
			// Each thumb stops at the other: with selectedMax 60, a min thumb dragged to 80 stays
			// at 60.
			value = Math.min(value, selectedMax);
			changed = value != selectedMin;
			selectedMin = value;
		} else {
			value = Math.max(value, selectedMin);
			changed = value != selectedMax;
			selectedMax = value;
		}
		if (released)
			pressedThumb = NO_THUMB;
		// While dragging, only changes are reported, so a release with no change stays silent;
		// otherwise each release reports once.
		if (listener != null && (notifyWhileDragging ? changed : released))
			listener.onRangeSeekBarValuesChanged(this, toNumber(selectedMin), toNumber(selectedMax));
	}
}

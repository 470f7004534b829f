/*
 * Draws its text turned a quarter turn by swapping width and height while measuring and rotating
 * the canvas while drawing. Bottom gravity picks a counter-clockwise turn and is switched to top
 * gravity; any other gravity turns the text clockwise.
 */
package com.mivonia.mybabycharts.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Displays text vertically.
 */
public class VerticalTextView extends TextView {
	final boolean rotateClockwise;

	public VerticalTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final int gravity = getGravity();
		if (Gravity.isVertical(gravity)
				&& (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
					| Gravity.TOP);
			rotateClockwise = false;
		} else {
			rotateClockwise = true;
		}
	}

	@Override
	public void draw(final Canvas canvas) {
		if (rotateClockwise) {
			// The translation moves the rotated content back into the view's bounds.
			canvas.translate(getHeight(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getWidth());
			canvas.rotate(-90);
		}

		// REPLACE sets the clip to the view's bounds in the rotated coordinates, dropping the clip
		// already in place.
		canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
		super.draw(canvas);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Measures as a normal TextView with the two specs swapped, then swaps the measured sizes
		// back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected boolean setFrame(final int l, final int t, final int r,
			final int b) {
		// The frame takes the given height as its width and the given width as its height.
		return super.setFrame(l, t, l + (b - t), t + (r - l));
	}
}

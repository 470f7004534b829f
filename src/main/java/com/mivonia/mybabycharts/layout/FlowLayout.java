/*
 * Places its children in rows from left to right and starts a new row when the next child would
 * pass the right edge or the previous child asks for a break. onMeasure measures every child,
 * decides the wraps and writes each child's position into its FlowLayoutParams x and y. onLayout
 * then only places children at those stored positions, so it depends on a measure pass running
 * first. drawChild draws red marks on top of the children for explicit gaps and for breaks.
 */
package com.mivonia.mybabycharts.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mivonia.mybabycharts.R;

/**
 * Lays out its children from left to right, wrapping to a new line when a
 * child does not fit or the previous one asks for a break.
 */
public class FlowLayout extends ViewGroup {
	/**
	 * Read from XML in pixels; both default to 0 when unset.
	 */
	private int horizontalSpacing;
	private int verticalSpacing;

	// Paint used to draw spacing and line break markers next to the children.
	private Paint markerPaint;

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray arr = context.obtainStyledAttributes(
                attributeSet, R.styleable.FlowLayout);
        try {
            horizontalSpacing = arr.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
            verticalSpacing = arr.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
        } finally {
            arr.recycle();
        }
		markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(Color.RED);
		markerPaint.setStrokeWidth(2);
    }

    /**
     * Returning false for any other params type makes ViewGroup convert them through
     * generateLayoutParams(LayoutParams), which keeps the FlowLayoutParams casts below valid.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);

        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

        // Only a positive explicitWidth gets a mark: a line across the gap at the child's vertical
        // center, with 8px ticks at both ends.
        if (lp.explicitWidth > 0) {
			float x = child.getRight();
			float y1 = child.getTop() + (child.getHeight() / 2f);
			float y2 = y1 + 4;
			float y3 = y1 - 4;
			canvas.drawLine(x, y3, x, y2, markerPaint);
	        canvas.drawLine(x, y1, x + lp.explicitWidth, y1, markerPaint);
			canvas.drawLine(x + lp.explicitWidth, y3, x + lp.explicitWidth,
					y2, markerPaint);
        }
		// An L shape going 6px down and then 6px right from the middle of the child's right edge.
		if (lp.breakAfter) {
			float margin = 6;
			float x = child.getRight();
			float y1 = child.getTop() + (child.getHeight() / 2f);
			float y2 = y1 + margin;
			float x2 = x + margin;
			canvas.drawLine(x, y1, x, y2, markerPaint);
	        canvas.drawLine(x, y2, x2, y2, markerPaint);
		}

		return more;
	}

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    /**
     * Only width and height are copied, so breakAfter is false and explicitWidth is 0, which gives
     * such a child a gap of 0 rather than horizontalSpacing.
     */
    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new FlowLayoutParams(p.width, p.height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The right limit in the same coordinates as currentWidth, which starts at the left
        // padding.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        // With an UNSPECIFIED width mode, rows never wrap and every child goes on one row.
        boolean growHeight = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int width = 0;
        int height = getPaddingTop();
        int currentWidth = getPaddingLeft();
        int currentHeight = 0;
        boolean breakAfter = false;
		int spacing = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

            FlowLayoutParams lp = (FlowLayoutParams)child.getLayoutParams();

            // The fit test counts only the child's width, not the gap after it. With a limit of
            // 100, widths of 40 and a spacing of 10: child 1 at x 0, child 2 at x 50 (50+40 ≤
            // 100), and child 3 wraps (100+40 > 100).
            if (growHeight && (breakAfter || currentWidth + child.getMeasuredWidth() > widthSize)) {
                height += currentHeight + verticalSpacing;
				currentHeight = 0;
                // The gap after the row's last child is subtracted, so it does not widen the
                // measured width; the row above is 100-10=90 wide.
                width = Math.max(width, currentWidth - spacing);
                currentWidth = getPaddingLeft();
            }

			// Gap after this child: its explicitWidth when set, 0 included, otherwise
			// horizontalSpacing. Until here spacing is the previous child's, which ends its line.
			spacing = horizontalSpacing;
			if (lp.explicitWidth >= 0) {
				spacing = lp.explicitWidth;
			}

            lp.x = currentWidth;
            lp.y = height;

            currentWidth += child.getMeasuredWidth() + spacing;
            currentHeight = Math.max(currentHeight, child.getMeasuredHeight());

            breakAfter = lp.breakAfter;
        }

		// The last line, wrapped or not. With no children this adds nothing, so the measured size
		// is just the padding on each side.
		height += currentHeight;
		width = Math.max(width, currentWidth - spacing);

		width += getPaddingRight();
		height += getPaddingBottom();
        // resolveSize keeps the result within the limits set by an AT_MOST or EXACTLY spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    public static final class FlowLayoutParams extends ViewGroup.LayoutParams {
        public boolean breakAfter;
        int x;
        int y;
		/**
		 * XML gives -1 when unset, which means use horizontalSpacing; a value of 0 or more is used
		 * as the gap itself.
		 */
		public int explicitWidth;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray arr = c.obtainStyledAttributes(
                    attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                breakAfter = arr.getBoolean(
                        R.styleable.FlowLayout_LayoutParams_layout_breakLine, false);
                explicitWidth = arr.getDimensionPixelSize(
                        R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
            } finally {
                arr.recycle();
            }
        }
    }
}

/*
 * Lays out its photo views in a grid of square cells whose size comes from the width the parent
 * gives. onMeasure counts the visible children and sets cellSize and rows; onLayout then reads
 * those fields, so it relies on the measure pass having run first.
 */
package com.miviren.voyager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.miviren.voyager.utils.DensityUtil;

/**
 * Photo grid of a log: its visible children (the photos, in order) as square cells, three a row,
 * 4dp apart. At most maxRow rows are shown; the height fits the rows in use, so no photos take no
 * space.
 */
public class CellLayout extends ViewGroup {
	private static final int COLUMNS = 3;
	private int maxRow = 3;
	private int spacing;
	private int cellSize;
	private int rows;

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = DensityUtil.dip2px(context, 4);
	}

	/**
	 * 1, 2 or 3: the rows the grid may use.
	 */
	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
		// requestLayout makes onMeasure count rows again under the new limit.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width 330 px with no padding and a spacing of 12 px gives (330 - 24) / 3 = 102 px cells.
		// The max keeps the size at 0 when padding is wider than the view.
		cellSize = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS);
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				visible++;
			}
		}
		// Rounds up to whole rows: 4 photos give (4 + 2) / 3 = 2 rows, and 10 photos with maxRow 3
		// give min(3, 4) = 3.
		rows = Math.min(maxRow, (visible + COLUMNS - 1) / COLUMNS);
		int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Children past the rows that are shown are still measured at the cell size.
				child.measure(cellSpec, cellSpec);
			}
		}
		int height = getPaddingTop() + getPaddingBottom();
		if (rows > 0) {
			// Two rows of 102 px with 12 px spacing give 2 * 102 + 12 = 216 px, plus the padding.
			height += rows * cellSize + (rows - 1) * spacing;
		}
		// The width is used as given, so an unspecified width of 0 gives 0-pixel cells.
		// resolveSize fits the wanted height to what the parent allows.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// index counts only visible children, so a GONE child leaves no gap in the grid.
			if (index < rows * COLUMNS) {
				int left = getPaddingLeft() + (index % COLUMNS) * (cellSize + spacing);
				int top = getPaddingTop() + (index / COLUMNS) * (cellSize + spacing);
				child.layout(left, top, left + cellSize, top + cellSize);
			} else {
				// Beyond maxRow rows: laid out empty, so not seen.
				child.layout(0, 0, 0, 0);
			}
			index++;
		}
	}
}

/*
 * Walks a view tree to find whether anything under a touch point should keep a horizontal drag.
 */
package com.talterel.library.music.ui.intercept;

import android.view.View;
import android.view.ViewGroup;

public class CanChildScroll {

	/**
	 * Whether a view under x, y (in v's coordinates) should keep a horizontal drag, as the listener
	 * judges: v's visible children under the point are asked first, topmost first and recursively,
	 * then v itself if checkV. False for a null v.
	 */
	public static boolean canChildScrollHorizontally(OnInterceptMoveEventListener listener, View v, boolean checkV, int x, int y) {
		if (v == null) {
			return false;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			// Adding the group's scroll turns the point into content coordinates, which is what
			// the child bounds use.
			int scrolledX = x + v.getScrollX();
			int scrolledY = y + v.getScrollY();
			// Goes from the last child down, so the child drawn on top is asked first.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE
						&& scrolledX >= child.getLeft() && scrolledX < child.getRight()
						&& scrolledY >= child.getTop() && scrolledY < child.getBottom()
						&& canChildScrollHorizontally(listener, child, true, scrolledX - child.getLeft(), scrolledY - child.getTop())) {
					return true;
				}
			}
		}
		return checkV && listener.isViewDraggable(v, x, y);
	}
}

/*
 * Callback asked whether the view at a given touch point may be dragged.
 */
package com.talterel.library.music.ui.intercept;

import android.view.View;

public interface OnInterceptMoveEventListener {

    boolean isViewDraggable(View v, int x, int y);
    
}

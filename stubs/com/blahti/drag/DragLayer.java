// Stand-in for the com.blahti.drag library's DragLayer, written for this project: a MyAbsoluteLayout that
// feeds its touch events to a DragController and accepts drops of its own children by moving them to
// the drop point (the new x/y go into the child's LayoutParams).
package com.blahti.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DragLayer extends MyAbsoluteLayout implements DragSource {

    private DragController mDragController;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragController != null && mDragController.onInterceptTouchEvent(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag the event is left to the views below.
        if (mDragController != null) {
            return mDragController.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Places a dropped child with its top-left corner at x/y of this layout. Views that are not
     * children of this layout are refused.
     */
    public boolean onDrop(DragSource source, View dragView, int x, int y, Object dragInfo) {
        if (dragView.getParent() != this) {
            return false;
        }
        LayoutParams lp = (LayoutParams) dragView.getLayoutParams();
        lp.x = x;
        lp.y = y;
        dragView.setLayoutParams(lp);
        return true;
    }
}

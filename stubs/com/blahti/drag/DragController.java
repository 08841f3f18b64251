// Stand-in for the com.blahti.drag library's DragController, written for this project: moves a view that
// lives in a DragLayer with the finger and, on release, drops it on the DragLayer under the finger, which
// writes the new position into the view's MyAbsoluteLayout.LayoutParams; then tells the DragListener.
package com.blahti.drag;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DragController {

    /** The dragged view itself is moved to the drop point. */
    public static final int DRAG_ACTION_MOVE = 0;

    private Context mContext;
    private DragListener mListener;
    private final ArrayList<DragLayer> mDropTargets = new ArrayList<DragLayer>();

    private boolean mDragging = false;
    private View mDragView;
    private DragSource mDragSource;
    private Object mDragInfo;

    /** Screen position of the last press a DragLayer saw; a drag is started from that press. */
    private float mDownRawX;
    private float mDownRawY;
    /** Where the press lies inside the dragged view, so the view keeps its offset to the finger. */
    private float mTouchOffsetX;
    private float mTouchOffsetY;
    /** Screen position of the dragged view when the drag started. */
    private int mStartScreenX;
    private int mStartScreenY;
    private final int[] mLocation = new int[2];

    public DragController(Context context) {
        mContext = context;
    }

    public void setDragListener(DragListener listener) {
        mListener = listener;
    }

    public void addDropTarget(DragLayer target) {
        mDropTargets.add(target);
    }

    /**
     * Starts dragging v from the press last seen by a DragLayer. The view follows the finger until
     * it is released.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        v.getLocationOnScreen(mLocation);
        mStartScreenX = mLocation[0];
        mStartScreenY = mLocation[1];
        mTouchOffsetX = mDownRawX - mStartScreenX;
        mTouchOffsetY = mDownRawY - mStartScreenY;

        mDragView = v;
        mDragSource = source;
        mDragInfo = dragInfo;
        mDragging = true;

        if (mListener != null) {
            mListener.onDragStart(source, dragInfo, dragAction);
        }
    }

    /**
     * Called by a DragLayer for every event before its children see it. A press is remembered for
     * startDrag; while dragging, the event is taken away from the children.
     */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownRawX = ev.getRawX();
            mDownRawY = ev.getRawY();
        }
        if (!mDragging) {
            return false;
        }
        // The event that is intercepted does not reach onTouchEvent, so it is handled here.
        handleDragEvent(ev);
        return true;
    }

    /**
     * Called by a DragLayer for the events it receives itself.
     */
    boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownRawX = ev.getRawX();
            mDownRawY = ev.getRawY();
        }
        if (!mDragging) {
            return false;
        }
        handleDragEvent(ev);
        return true;
    }

    private void handleDragEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragView.setTranslationX(ev.getRawX() - mTouchOffsetX - mStartScreenX);
                mDragView.setTranslationY(ev.getRawY() - mTouchOffsetY - mStartScreenY);
                break;
            case MotionEvent.ACTION_UP:
                mDragView.setTranslationX(0);
                mDragView.setTranslationY(0);
                drop(ev.getRawX(), ev.getRawY());
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // The view goes back where it was.
                mDragView.setTranslationX(0);
                mDragView.setTranslationY(0);
                endDrag();
                break;
            default:
                break;
        }
    }

    /**
     * Hands the view to the last added drop target that lies under the finger, in that target's
     * own coordinates.
     */
    private boolean drop(float rawX, float rawY) {
        for (int i = mDropTargets.size() - 1; i >= 0; i--) {
            DragLayer target = mDropTargets.get(i);
            if (target.getParent() == null || target.getVisibility() != View.VISIBLE) {
                continue;
            }
            target.getLocationOnScreen(mLocation);
            if (rawX >= mLocation[0] && rawX < mLocation[0] + target.getWidth()
                    && rawY >= mLocation[1] && rawY < mLocation[1] + target.getHeight()) {
                int x = (int) (rawX - mTouchOffsetX) - mLocation[0] - target.getPaddingLeft();
                int y = (int) (rawY - mTouchOffsetY) - mLocation[1] - target.getPaddingTop();
                if (target.onDrop(mDragSource, mDragView, x, y, mDragInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void endDrag() {
        mDragging = false;
        mDragView = null;
        mDragSource = null;
        mDragInfo = null;
        if (mListener != null) {
            mListener.onDragEnd();
        }
    }
}

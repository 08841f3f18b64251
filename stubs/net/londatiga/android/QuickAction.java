// Stand-in for the net.londatiga.android QuickAction library, written for this project: a small popup menu
// of ActionItems shown next to a rectangle of an anchor view (above it when there is room, else below).
// Choosing an item reports its position and action id and closes the popup.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickAction {

    /** Items side by side in one row. */
    public static final int HORIZONTAL = 1;
    /** Items one below the other. */
    public static final int VERTICAL = 2;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private Context mContext;
    private PopupWindow mWindow;
    private LinearLayout mTrack;
    private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener mItemClickListener;

    public QuickAction(Context context, int orientation) {
        mContext = context;

        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(235, 40, 40, 40));
        background.setCornerRadius(dp(6));
        mTrack.setBackground(background);
        mTrack.setPadding(dp(4), dp(4), dp(4), dp(4));

        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the menu closes it and still reaches the view below.
        mWindow.setBackgroundDrawable(new GradientDrawable());
        mWindow.setOutsideTouchable(true);
        mWindow.setFocusable(false);
    }

    public void addActionItem(ActionItem action) {
        mActionItems.add(action);
        final int pos = mActionItems.size() - 1;
        final int actionId = action.getActionId();

        TextView item = new TextView(mContext);
        item.setText(action.getTitle());
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(12), dp(8), dp(12), dp(8));
        item.setClickable(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
                }
                dismiss();
            }
        });
        mTrack.addView(item);
    }

    public ActionItem getActionItem(int index) {
        return mActionItems.get(index);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    /**
     * Shows the menu against rect, given in the anchor's content coordinates (the anchor's scroll
     * is taken off). It is centred on the rect horizontally and kept on the screen.
     */
    public void show(View anchor, Rect rect) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect onScreen = new Rect(rect);
        onScreen.offset(location[0] - anchor.getScrollX(), location[1] - anchor.getScrollY());

        mTrack.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int menuWidth = mTrack.getMeasuredWidth();
        int menuHeight = mTrack.getMeasuredHeight();
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        int x = onScreen.centerX() - menuWidth / 2;
        x = Math.max(0, Math.min(x, screenWidth - menuWidth));

        int y;
        if (onScreen.top - menuHeight >= 0) {
            y = onScreen.top - menuHeight;
        } else if (onScreen.bottom + menuHeight <= screenHeight) {
            y = onScreen.bottom;
        } else {
            // Neither above nor below fits, e.g. a selection taller than the screen.
            y = Math.max(0, Math.min(onScreen.centerY() - menuHeight / 2, screenHeight - menuHeight));
        }

        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        mWindow.dismiss();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}

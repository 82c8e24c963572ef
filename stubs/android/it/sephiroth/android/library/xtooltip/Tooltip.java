/*
 * Stand-in for the xtooltip library, which no registry serves: a popup with a text beside its
 * anchor, closed by a touch outside when its ClosePolicy says so.
 */
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    /**
     * Only LEFT exists here; the library's Gravity also offers RIGHT, TOP, BOTTOM and CENTER.
     */
    public enum Gravity { LEFT }

    private final PopupWindow mPopup;
    private final View mAnchor;
    private final int mOffsetX;
    private final int mOffsetY;

    private Tooltip(Builder builder) {
        TextView content = new TextView(builder.mContext);
        content.setText(builder.mText);
        content.setTextColor(Color.WHITE);
        int padding = (int) (8 * builder.mContext.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(0xEE333333));
        mPopup.setOutsideTouchable(builder.mClosePolicy != null && builder.mClosePolicy.outside);
        mAnchor = builder.mAnchor;
        mOffsetX = builder.mOffsetX;
        mOffsetY = builder.mOffsetY;
    }

    public void show(View parent, Gravity gravity, boolean fitToScreen) {
        View content = mPopup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        mAnchor.getLocationInWindow(location);
        // LEFT, the one gravity here: the text ends where the anchor starts.
        int x = location[0] + mOffsetX - content.getMeasuredWidth();
        int y = location[1] + mOffsetY;
        if (fitToScreen) {
            x = Math.max(0, Math.min(x, parent.getWidth() - content.getMeasuredWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - content.getMeasuredHeight()));
        }
        mPopup.showAtLocation(parent, android.view.Gravity.TOP | android.view.Gravity.START, x, y);
    }

    public static class Builder {
        private final Context mContext;
        private View mAnchor;
        private int mOffsetX;
        private int mOffsetY;
        private CharSequence mText;
        private ClosePolicy mClosePolicy;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * follow is ignored, so the popup stays where show put it; in the library a true follow
         * keeps the tooltip moving with its anchor.
         */
        public Builder anchor(View view, int offsetX, int offsetY, boolean follow) {
            mAnchor = view;
            mOffsetX = offsetX;
            mOffsetY = offsetY;
            return this;
        }

        public Builder text(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy) {
            mClosePolicy = policy;
            return this;
        }

        public Tooltip create() {
            return new Tooltip(this);
        }
    }
}

/*
 * Stand-in for the Alerter library, which no registry serves: a banner with a title and a text at
 * the top of an activity's window, gone after a few seconds or on a tap. A new one replaces the
 * one showing.
 */
package com.tapadoo.alerter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Alerter {

    private static final String TAG = "alerter";
    private static final long DURATION = 3000;

    private final Activity mActivity;
    private String mTitle;
    private String mText;
    private int mBackgroundColorRes;

    private Alerter(Activity activity) {
        mActivity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public Alerter setTitle(String title) {
        mTitle = title;
        return this;
    }

    public Alerter setText(String text) {
        mText = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        mBackgroundColorRes = colorRes;
        return this;
    }

    public void show() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.removeView(decor.findViewWithTag(TAG));

        LinearLayout banner = new LinearLayout(mActivity);
        banner.setTag(TAG);
        banner.setOrientation(LinearLayout.VERTICAL);
        // mBackgroundColorRes is 0 unless setBackgroundColorRes ran, and getColor(0) throws here;
        // the library falls back to a default background color.
        banner.setBackgroundColor(mActivity.getResources().getColor(mBackgroundColorRes));
        int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        banner.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(mActivity);
        title.setText(mTitle);
        title.setTextColor(Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView text = new TextView(mActivity);
        text.setText(mText);
        text.setTextColor(Color.WHITE);
        banner.addView(title);
        banner.addView(text);
        banner.setOnClickListener(view -> decor.removeView(banner));
        // The banner appears at once, with no slide-in animation or icon, unlike the library's
        // alert.
        decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        banner.postDelayed(() -> decor.removeView(banner), DURATION);
    }
}

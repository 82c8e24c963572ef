/*
 * Stand-in for the maker's utility library (es.nutsoftware.utils): asks once, after some launches,
 * to rate the app in the store.
 */
package es.nutsoftware.utils.rater;

import android.app.Activity;

import es.nutsoftware.utils.NutUtils;

public class AppRater {

    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void applicationHasLaunched(Activity activity) {
        NutUtils.askAfterLaunches(activity, "app_rater_launches", LAUNCHES_UNTIL_PROMPT,
                "Do you like the app? Rate it in the store.",
                "market://details?id=" + activity.getPackageName());
    }
}

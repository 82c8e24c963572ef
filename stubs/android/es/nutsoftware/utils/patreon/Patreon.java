/*
 * Stand-in for the maker's utility library (es.nutsoftware.utils): asks once, after some launches,
 * to support the app on Patreon.
 */
package es.nutsoftware.utils.patreon;

import android.app.Activity;

import es.nutsoftware.utils.NutUtils;

public class Patreon {

    private static final int LAUNCHES_UNTIL_PROMPT = 10;

    public static void applicationHasLaunched(Activity activity) {
        NutUtils.askAfterLaunches(activity, "patreon_launches", LAUNCHES_UNTIL_PROMPT,
                "Support the app on Patreon?", "https://www.patreon.com/example-creator");
    }
}

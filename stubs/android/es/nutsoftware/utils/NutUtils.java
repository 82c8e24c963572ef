/*
 * Stand-in for the maker's utility library (es.nutsoftware.utils), which no registry serves:
 * written from this app's calls, with only the members that it uses.
 */
package es.nutsoftware.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class NutUtils {

    private static String sAppName;

    /**
     * The library keeps its state in the SharedPreferences file named after the app.
     */
    public static void init(String appName) {
        sAppName = appName;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(sAppName, Context.MODE_PRIVATE);
    }

    /**
     * Counts a launch under key; on the given launch, asks once with message and opens url on yes.
     */
    public static void askAfterLaunches(Activity activity, String key, int launches,
                                        String message, String url) {
        SharedPreferences preferences = getPreferences(activity);
        int count = preferences.getInt(key, 0) + 1;
        preferences.edit().putInt(key, count).apply();
        if (count != launches) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

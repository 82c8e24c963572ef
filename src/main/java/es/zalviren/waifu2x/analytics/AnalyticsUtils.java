/*
 * Sets the Crashlytics user id from a non-null uuid in init, and clears it in reset.
 */
package es.zalviren.waifu2x.analytics;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsUtils {
    public static void init(Context context, String uuid) {
        if (uuid != null)
            FirebaseCrashlytics.getInstance().setUserId(uuid);
    }

    public static void reset(Context context) {
        FirebaseCrashlytics.getInstance().setUserId(null);
    }
}

/*
 * Sets up global state when the process starts. It decides whether ads apply by comparing the
 * package name with APPLICATION_ID, then initialises the ad, analytics and utility helpers.
 */
package es.zalviren.waifu2x;

import androidx.multidex.MultiDexApplication;

import es.zalviren.waifu2x.ads.AdsUtils;
import es.zalviren.waifu2x.analytics.AnalyticsUtils;
import es.nutsoftware.utils.NutUtils;

public class WaifuApplication extends MultiDexApplication {

    public static int sCurrentVersion = 2;
    public static boolean isBuiltWithAds = false;
    public static String sCurrentImage;

    @Override
    public void onCreate() {
        super.onCreate();
        isBuiltWithAds = getPackageName().equals(BuildConfig.APPLICATION_ID);
        AdsUtils.init(getApplicationContext());
        AnalyticsUtils.init(getApplicationContext(), null);
        NutUtils.init(getString(R.string.app_name));
    }
}

/*
 * Wraps the Google Mobile Ads SDK. init starts the SDK, and loadBanner builds a smart banner for
 * the given ad unit and adds it to the container. loadInterstitial loads a full-screen ad that
 * shows itself once loading finishes. The interstitial lives in one static field, so a later call
 * replaces the ad an earlier call is still loading.
 */
package es.zalviren.waifu2x.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdsUtils {
    /**
     * Shared by loadInterstitial and the listener, which reads it from onAdLoaded to show the ad.
     */
    private static InterstitialAd mInterstitialAd;

    public static void init(Context context) {
        MobileAds.initialize(context);
    }

    public static void loadBanner(Context context, String adUnitId, ViewGroup view) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
        view.addView(adView);
    }

    public static void loadInterstitial(Context context, String id) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(id);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new InterstitialListener());
    }
    private static class InterstitialListener extends AdListener {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            mInterstitialAd.show();
        }
    }
}

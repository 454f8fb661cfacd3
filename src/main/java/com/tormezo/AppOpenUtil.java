/*
 * Loads and shows app-open ads through a lazily created singleton whose fields hold one cached ad
 * and its loading and showing flags. A load starts at the first app-open unit and moves down the
 * units on failure. A loaded ad stays cached until it is shown, and each dismissal or failed show
 * clears it and starts a fresh load. showOpenAds shares the interstitial cooldown by reading
 * InterstitialUtil's last close time and gap. It calls the caller's close listener on each path
 * that shows nothing, except while an ad is already showing, and again after the shown ad goes
 * away.
 */
package com.tormezo;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenUtil {
    private static final String TAG = "AppOpenUtil";
    private static AppOpenUtil sAppOpenUtil;

    /**
     * The single cached ad; while non-null it marks an ad as ready and makes the guard in
     * loadOpenAds refuse new loads.
     */
    private AppOpenAd mAppOpenAd;
    private boolean isLoadingAd = false;
    /**
     * Set just before show and cleared by both the dismiss and failed-show callbacks; a show call
     * made while it is set returns without calling its listener.
     */
    public boolean isShowingAd = false;
    /**
     * Wall-clock time of the last successful load in milliseconds; 0 until the first load
     * succeeds.
     */
    private long loadTime = 0;

    public static AppOpenUtil getInstance() {
        if (sAppOpenUtil == null) sAppOpenUtil = new AppOpenUtil();
        return sAppOpenUtil;
    }

    private void loadOpenAds(final Context context, final String adUnitId) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }

        // Cleared on success, and on each failure before the next unit in the chain is tried.
        isLoadingAd = true;

        AdRequest request = new AdRequest.Builder().build();
        // Requests a portrait ad; the result arrives later through this callback, which either
        // caches the ad or moves on to the next unit.
        AppOpenAd.load(context, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    // Failure cascades 1 to 2 to 3; the flag is cleared first so that the next
                    // load passes the guard above. Unit 3 is not tried when it is the unit that
                    // just failed (units 2 and 3 are both empty by default).
                    isLoadingAd = false;
                    if (adUnitId.equals(AdsConstant.OPEN_ADMOB_1))
                        loadOpenAds(context, AdsConstant.OPEN_ADMOB_2);
                    else if (adUnitId.equals(AdsConstant.OPEN_ADMOB_2) && !adUnitId.equals(AdsConstant.OPEN_ADMOB_3))
                        loadOpenAds(context, AdsConstant.OPEN_ADMOB_3);
                }

                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    super.onAdLoaded(ad);
                    mAppOpenAd = ad;
                    isLoadingAd = false;
                    // Stamped so that wasLoadTimeLessThanNHoursAgo can measure how old the cached
                    // ad is.
                    loadTime = (new Date()).getTime();
                }

            });
    }

    /**
     * Does nothing when isNeverShow is set; otherwise starts the chain, which the guard in
     * loadOpenAds makes a no-op if an ad is already cached or loading.
     */
    public void init(Context context) {
        if (AdsConstant.isNeverShow) {
            return;
        }
        loadOpenAds(context, AdsConstant.OPEN_ADMOB_1);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showOpenAds(final Activity activity, final InterstitialUtil.AdCloseListener adCloseListener) {
        if (isShowingAd) {
            return;
        }

        long current = System.currentTimeMillis();
        long lastTime = InterstitialUtil.getInstance().getLastTime();
        long differenceTime = current - lastTime;

        // With the default 20000 ms gap, an interstitial closed 15000 ms ago blocks the show and
        // the listener runs at once, while 25000 ms lets it through. A lastTime of 0 gives a very
        // large difference, so it does not block.
        if (differenceTime < InterstitialUtil.getInstance().getTimeShowFull()) {
            if (adCloseListener != null) {
                adCloseListener.onAdClosed();
            }
            return;
        }

        if (mAppOpenAd != null) {
            // The callback is attached before show, so both dismissal and a failed show reset the
            // state, call the listener and reload.
            mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    mAppOpenAd = null;
                    isShowingAd = false;

                    if (adCloseListener != null) {
                        adCloseListener.onAdClosed();
                    }

                    // This reload gets past the loadOpenAds guard only because mAppOpenAd was set
                    // to null above.
                    loadOpenAds(activity, AdsConstant.OPEN_ADMOB_1);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    mAppOpenAd = null;
                    isShowingAd = false;

                    if (adCloseListener != null) {
                        adCloseListener.onAdClosed();
                    }

                    loadOpenAds(activity, AdsConstant.OPEN_ADMOB_1);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }

            });
            // If isNeverShow was set after the ad was cached, the ad stays cached and unshown, and
            // the caller continues at once.
            if (!AdsConstant.isNeverShow) {
                isShowingAd = true;
                mAppOpenAd.show(activity);
            } else {
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
            }
        } else {
            // No cached ad: the caller continues without waiting, and a load starts so a later
            // call has an ad.
            if (adCloseListener != null) {
                adCloseListener.onAdClosed();
            }
            loadOpenAds(activity, AdsConstant.OPEN_ADMOB_1);
        }
    }

    private boolean isAdAvailable() {
        return mAppOpenAd != null;
    }

    /**
     * Example: a load 2 hours ago with numHours 4 gives 7200000 < 14400000, so true; while
     * loadTime is still 0, the difference is the whole epoch time, so the result is false for
     * small numHours.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

}

// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is rebuilt;
// every request is filled with an ad that shows nothing, so that the app's own ad logic runs.
// An app-open load posts onAdLoaded with an ad (onAdFailedToLoad for an ad unit that a test has
// put in unfilledAdUnitIds); show posts onAdShowedFullScreenContent then
// onAdDismissedFullScreenContent. All callbacks go through the main looper.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashSet;
import java.util.Set;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final Set<String> unfilledAdUnitIds = new HashSet<>();

    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        if (unfilledAdUnitIds.contains(adUnitId)) {
            final LoadAdError error = new LoadAdError(3, "No fill for " + adUnitId);
            new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
            return;
        }
        final AppOpenAd ad = new AppOpenAd();
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
            }
        });
        // Dismissed right after showing. The SDK's ad stays until the user closes it.
        main.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(@NonNull AppOpenAd ad) {
        }

        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        }
    }
}

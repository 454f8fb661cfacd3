// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is rebuilt;
// every request is filled with an ad that shows nothing, so that the app's own ad logic runs.
// Listener for InterstitialAd events; every method is empty.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

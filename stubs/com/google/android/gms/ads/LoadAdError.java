// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is rebuilt;
// every request is filled with an ad that shows nothing, so that the app's own ad logic runs.
// The error of a failed load (in the stand-in, only an app-open load that a test leaves unfilled).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

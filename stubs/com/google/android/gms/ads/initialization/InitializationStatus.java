// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is rebuilt;
// every request is filled with an ad that shows nothing, so that the app's own ad logic runs.
// The initialization status carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

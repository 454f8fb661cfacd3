// Stand-in for the Google Mobile Ads SDK, which is not served here: no ad service is rebuilt;
// every request is filled with an ad that shows nothing, so that the app's own ad logic runs.
// An ad error: a code and a message.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

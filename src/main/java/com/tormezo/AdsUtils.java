/*
 * Sets up the Mobile Ads SDK for the running process and provides two small system helpers. On
 * Android P and later, init first gives a secondary process its own WebView data directory. It
 * finds the current process name by matching its pid in the running-process list. It then starts
 * MobileAds. Only when the SDK reports back does it apply the test-device configuration and start
 * the app-open and interstitial loaders.
 */
package com.tormezo;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.webkit.WebView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.List;

public class AdsUtils {
    /**
     * Returns null when the system gives no process list or when no entry carries this process's
     * pid.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network or when the active one is not yet connected.
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected();
    }

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            String packageName = context.getPackageName();
            // Since Android P, WebView data cannot be shared across processes, so each
            // secondary process needs its own directory suffix, set before MobileAds first uses
            // WebView. A process whose name is unknown keeps the default directory.
            if (processName != null && !packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Loads begin inside this callback, after setRequestConfiguration, so the test-device
        // settings already apply to the first ad requests.
        MobileAds.initialize(context, initializationStatus -> {
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(AdsConstant.testDevices).build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            AppOpenUtil.getInstance().init(context);
            InterstitialUtil.getInstance().init(context);
        });
    }
}

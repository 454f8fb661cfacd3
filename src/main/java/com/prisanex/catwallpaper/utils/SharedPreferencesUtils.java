/*
 * Static accessors that read and write four settings (two boolean flags and two long values)
 * through the shared SharedPrefsFactory instance. SharedPrefsFactory.initConfig must run before
 * any of them is called.
 */
package com.prisanex.catwallpaper.utils;

public class SharedPreferencesUtils {
    private static final String DONATED = "donated";

    private static final String FIRST_TIME = "first_time";
    private static final String LAST_TIME_OPEN_APP_ADS_SHOW = "open_app";
    private static final String LAST_TIME_SHOW_ADS = "last_time_show_ads";

    private SharedPreferencesUtils() {

    }
    /**
     * Returns 0 when nothing has been stored yet, because the factory reads a missing long as 0.
     */
    public static long getLastTimeShowAds() {
        return SharedPrefsFactory.getInstance().get(LAST_TIME_SHOW_ADS, Long.class);
    }

    public static void putLastTimeShowAds(long lastTime) {
        SharedPrefsFactory.getInstance().put(LAST_TIME_SHOW_ADS, lastTime);
    }

    public static boolean getDonated() {
        return SharedPrefsFactory.getInstance().get(DONATED, Boolean.class);
    }

    /**
     * The return type is boxed, but it is never null: a missing key reads as false.
     */
    public static Boolean getFirstTime() {
        return SharedPrefsFactory.getInstance().get(FIRST_TIME, Boolean.class);
    }

    public static long getLastTimeOpenAppAdsShow() {
        return SharedPrefsFactory.getInstance().get(LAST_TIME_OPEN_APP_ADS_SHOW, Long.class);
    }

    public static void putFirstTime(boolean isFirst) {
        SharedPrefsFactory.getInstance().put(FIRST_TIME, isFirst);
    }

    public static void putLastTimeOpenAppAdsShow(long lastTime) {
        SharedPrefsFactory.getInstance().put(LAST_TIME_OPEN_APP_ADS_SHOW, lastTime);
    }

    public static void setDonated(boolean donated) {
        SharedPrefsFactory.getInstance().put(DONATED, donated);
    }
}

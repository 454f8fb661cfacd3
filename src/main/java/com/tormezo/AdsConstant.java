/*
 * Holds the ad unit identifiers, app identifier, test-device settings and one global switch that
 * the ad helpers read. Numbered units of one format are tried in order as fallbacks by the
 * interstitial and app-open loaders.
 */
package com.tormezo;

import java.util.Arrays;
import java.util.List;

public class AdsConstant {
    public static final String NATIVE_ADMOB_1 = "YOUR_NATIVE_AD_UNIT_ID_1";
    public static final String NATIVE_ADMOB_2 = "YOUR_NATIVE_AD_UNIT_ID_2";
    public static final String NATIVE_ADMOB_3 = "YOUR_NATIVE_AD_UNIT_ID_3";

    /**
     * Interstitial units 1 to 5 form InterstitialUtil's default failure chain; a failed load on
     * one unit starts the next, and unit 5 ends it.
     */
    public static final String FULL_ADMOB_1 = "YOUR_INTERSTITIAL_AD_UNIT_ID_1";
    public static final String FULL_ADMOB_2 = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";
    public static final String FULL_ADMOB_3 = "YOUR_INTERSTITIAL_AD_UNIT_ID_3";
    public static final String FULL_ADMOB_4 = "YOUR_INTERSTITIAL_AD_UNIT_ID_4";
    public static final String FULL_ADMOB_5 = "YOUR_INTERSTITIAL_AD_UNIT_ID_5";

    /**
     * Head of the app-open chain; AppOpenUtil starts every fresh load here and moves to units 2
     * then 3 on failure.
     */
    public static final String OPEN_ADMOB_1 = "YOUR_APP_OPEN_AD_UNIT_ID_1";
    public static final String OPEN_ADMOB_2 = "";
    public static final String OPEN_ADMOB_3 = "";

    public static final String BANNER_ADMOB_1 = "YOUR_BANNER_AD_UNIT_ID_1";
    public static final String BANNER_ADMOB_2 = "YOUR_BANNER_AD_UNIT_ID_2";
    public static final String BANNER_ADMOB_3 = "YOUR_BANNER_AD_UNIT_ID_3";


    public static final String ADMOB_ID = "YOUR_ADMOB_APP_ID";

    // TEST DEVICE
    public static final String ADMOB_TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Read by AdsUtils.init for the MobileAds request configuration; ADMOB_TEST_DEVICE_ID above is
     * instead added to each interstitial request.
     */
    public static final List<String> testDevices = Arrays.asList("YOUR_TEST_DEVICE_ID");


    /**
     * Not final, so it can be changed at runtime; it is checked at init and again at each show
     * call, so setting it after init still stops interstitial and app-open shows.
     */
    public static boolean isNeverShow = false;
}

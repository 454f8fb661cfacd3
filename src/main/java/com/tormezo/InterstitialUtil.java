/*
 * Manages five interstitial ad slots behind a lazily created singleton, loading them as a failover
 * chain and showing the first ready one. init builds each slot with its unit ID and a listener,
 * then loads slot 1. When slot N fails to load, slot N+1 loads, up to slot 5. Every close records
 * lastTime, calls the stored close listener and reloads slot 1. showInterstitialAd enforces the
 * minimum gap timeShowFull since the last close and puts up a short loading dialog before the ad.
 * When no ad is shown, it calls the caller's listener at once. AppOpenUtil reads lastTime and
 * timeShowFull too, so both ad types share one cooldown.
 */
package com.tormezo;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialUtil {
    private static final String TAG = "InterstitialUtil";

    private static InterstitialUtil sInterstitialUtil;
    private InterstitialAd admob1;
    private InterstitialAd admob2;
    private InterstitialAd admob3;
    private InterstitialAd admob4;
    private InterstitialAd admob5;

    /**
     * Listener from the most recent show that passed the cooldown; it is kept in a field because
     * the slot callbacks that call it run later.
     */
    private AdCloseListener adCloseListener;

    /**
     * Wall-clock time of the last interstitial close in milliseconds; 0 until the first close, so
     * the first show is not held back by the cooldown.
     */
    private long lastTime = 0;

    /**
     * Minimum gap in milliseconds between a close and the next show, 20 seconds by default.
     */
    private long timeShowFull = 20000;
    /**
     * How long, in milliseconds, the loading dialog stays up before the ad is shown; 0 skips the
     * dialog.
     */
    private long timeShowDialog = 1000;

    private boolean isFinished = false;

    /**
     * The slot listeners only ever pass true, and each one calls it when its slot finishes
     * loading.
     */
    public AdLoadedListener adLoadedListener;

    public interface AdCloseListener {
        void onAdClosed();
    }

    public interface OnFinishProgressDialogListener {
        void onFinished();
    }

    public interface AdLoadedListener {
        void onAdLoaded(boolean isLoaded);
    }

    public static InterstitialUtil getInstance() {
        if (sInterstitialUtil == null) sInterstitialUtil = new InterstitialUtil();
        return sInterstitialUtil;
    }

    /**
     * Skips a slot that init has not created yet, or one already loading, so a repeat call does
     * not restart a request in flight. The other four loaders match this one except for the slot.
     */
    private void loadAdmob1() {
        if (admob1 != null && !admob1.isLoading()) {
            AdRequest.Builder request = new AdRequest.Builder().addTestDevice(AdsConstant.ADMOB_TEST_DEVICE_ID);
            admob1.loadAd(request.build());
        }
    }

    private void loadAdmob2() {
        if (admob2 != null && !admob2.isLoading()) {
            AdRequest.Builder request = new AdRequest.Builder().addTestDevice(AdsConstant.ADMOB_TEST_DEVICE_ID);
            admob2.loadAd(request.build());
        }
    }

    private void loadAdmob3() {
        if (admob3 != null && !admob3.isLoading()) {
            AdRequest.Builder request = new AdRequest.Builder().addTestDevice(AdsConstant.ADMOB_TEST_DEVICE_ID);
            admob3.loadAd(request.build());
        }
    }

    private void loadAdmob4() {
        if (admob4 != null && !admob4.isLoading()) {
            AdRequest.Builder request = new AdRequest.Builder().addTestDevice(AdsConstant.ADMOB_TEST_DEVICE_ID);
            admob4.loadAd(request.build());
        }
    }

    private void loadAdmob5() {
        if (admob5 != null && !admob5.isLoading()) {
            AdRequest.Builder request = new AdRequest.Builder().addTestDevice(AdsConstant.ADMOB_TEST_DEVICE_ID);
            admob5.loadAd(request.build());
        }
    }

    public void init(Context context) {
        init(context,
                AdsConstant.FULL_ADMOB_1,
                AdsConstant.FULL_ADMOB_2,
                AdsConstant.FULL_ADMOB_3,
                AdsConstant.FULL_ADMOB_4,
                AdsConstant.FULL_ADMOB_5);
    }

    /**
     * Returns early when isNeverShow is set or when all five slots already exist, so a second call
     * keeps the first unit IDs and listeners.
     */
    public void init(Context context, String adUnitId1, String adUnitId2, String adUnitId3, String adUnitId4, String adUnitId5) {
        if (AdsConstant.isNeverShow) {
            return;
        }

        if (admob1 != null && admob2 != null && admob3 != null && admob4 != null && admob5 != null)
            return;

        isFinished = false;

        // Slots are built in order 1 to 5, and each listener's onAdFailedToLoad calls the next
        // slot's loader, which forms the chain.
        admob1 = new InterstitialAd(context);
        admob1.setAdUnitId(adUnitId1);
        admob1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adLoadedListener != null) {
                    adLoadedListener.onAdLoaded(true);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // lastTime is stamped at dismissal, before the close listener runs, so the cooldown
                // counts from dismissal and also holds for a show the listener asks for at once.
                lastTime = System.currentTimeMillis();
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
                loadAdmob1();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Slot 1 failing starts slot 2; since slots 2, 3 and 4 do the same, one pass can
                // try up to five units in turn.
                loadAdmob2();
            }
        });

        admob2 = new InterstitialAd(context);
        admob2.setAdUnitId(adUnitId2);
        admob2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adLoadedListener != null) {
                    adLoadedListener.onAdLoaded(true);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                lastTime = System.currentTimeMillis();
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
                // Any slot's close reloads slot 1 rather than the slot just shown, so refilling
                // always begins at the head of the chain.
                loadAdmob1();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                loadAdmob3();
            }
        });

        admob3 = new InterstitialAd(context);
        admob3.setAdUnitId(adUnitId3);
        admob3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adLoadedListener != null) {
                    adLoadedListener.onAdLoaded(true);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                lastTime = System.currentTimeMillis();
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
                loadAdmob1();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                loadAdmob4();
            }
        });

        admob4 = new InterstitialAd(context);
        admob4.setAdUnitId(adUnitId4);
        admob4.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adLoadedListener != null) {
                    adLoadedListener.onAdLoaded(true);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                lastTime = System.currentTimeMillis();
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
                loadAdmob1();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                loadAdmob5();
            }
        });

        admob5 = new InterstitialAd(context);
        admob5.setAdUnitId(adUnitId5);
        admob5.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adLoadedListener != null) {
                    adLoadedListener.onAdLoaded(true);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                lastTime = System.currentTimeMillis();
                if (adCloseListener != null) {
                    adCloseListener.onAdClosed();
                }
                loadAdmob1();
            }

            @Override
            public void onAdLeftApplication() {
            }

            // End of the chain: a failure here stops loading until a later close or a show call
            // with nothing ready reloads slot 1.
            @Override
            public void onAdFailedToLoad(int i) {
            }
        });

        // Only slot 1 is requested up front; a later slot loads only after the one before it
        // fails.
        loadAdmob1();
    }

    /**
     * True only if isNeverShow is clear and at least one slot holds a loaded ad.
     */
    private boolean canShowInterstitialAd() {
        if (AdsConstant.isNeverShow) {
            return false;
        }

        return ((admob1 != null && admob1.isLoaded())
                || (admob2 != null && admob2.isLoaded())
                || (admob3 != null && admob3.isLoaded())
                || (admob4 != null && admob4.isLoaded())
                || (admob5 != null && admob5.isLoaded()));
    }

    public void showInterstitialAd(Context context, AdCloseListener adCloseListener) {
        if (canShowInterstitialAd()) {
            long current = System.currentTimeMillis();
            // Example with the default 20000 ms: after a close at t=100000, shows are refused
            // until after t=120000. At exactly 120000 the difference equals the gap and the show
            // is still refused, while AppOpenUtil's check lets that case through.
            if (current - lastTime > timeShowFull) {
                // Stored only when a show may happen, so the closing slot's onAdClosed calls this
                // caller's listener.
                this.adCloseListener = adCloseListener;
                // Slots are checked in order, so a ready slot 1 is shown before any later slot.
                if (admob1 != null && admob1.isLoaded()) {
                    showProgressDialog(context, () -> {
                        admob1.show();
                    });
                } else if (admob2 != null && admob2.isLoaded()) {
                    showProgressDialog(context, () -> {
                        admob2.show();
                    });
                } else if (admob3 != null && admob3.isLoaded()) {
                    showProgressDialog(context, () -> {
                        admob3.show();
                    });
                } else if (admob4 != null && admob4.isLoaded()) {
                    showProgressDialog(context, () -> {
                        admob4.show();
                    });
                } else if (admob5 != null && admob5.isLoaded()) {
                    showProgressDialog(context, () -> {
                        admob5.show();
                    });
                } else {
                    adCloseListener.onAdClosed();
                }
            } else {
                // Inside the cooldown: the caller continues at once, and no show or load is
                // started.
                adCloseListener.onAdClosed();
            }
        } else {
            // No ad ready: the caller continues at once, and unless isNeverShow is set slot 1 is
            // reloaded, which is a no-op if it is already loading.
            adCloseListener.onAdClosed();
            if (!AdsConstant.isNeverShow) {
                loadAdmob1();
            }
        }
    }

    /**
     * Shows a non-cancelable loading dialog for timeShowDialog ms, then hides it and runs the
     * listener through a Handler on the calling thread's looper.
     */
    private void showProgressDialog(Context context, OnFinishProgressDialogListener listener) {
        if (timeShowDialog == 0) {
            listener.onFinished();
        } else {
            final LoadingDialog loadingDialog = new LoadingDialog(context);
            // If showing the dialog throws, the listener runs at once with no delay, so the ad is
            // still shown.
            try {
                loadingDialog.showDialog();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onFinished();
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A failure to hide is only printed, so the listener still runs and the ad is
                    // still shown.
                    try {
                        loadingDialog.hideDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onFinished();
                }
            }, timeShowDialog);
        }
    }

    /**
     * Moves the start of the cooldown; setting it to the current time holds back both interstitial
     * and app-open shows for timeShowFull.
     */
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setTimeShowDialog(long timeShowDialog) {
        this.timeShowDialog = timeShowDialog;
    }

    /**
     * Affects both ad types, since AppOpenUtil reads it through getTimeShowFull.
     */
    public void setTimeShowFull(long timeShowFull) {
        this.timeShowFull = timeShowFull;
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public long getTimeShowFull() {
        return timeShowFull;
    }

    /**
     * Replaces any earlier listener; null turns notifications off, since each slot checks for null
     * before calling.
     */
    public void setAdLoadedListener(AdLoadedListener adLoadedListener) {
        this.adLoadedListener = adLoadedListener;
    }
}

package com.tormezo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Application base of the ads library: starts the ad loaders and, each time the app comes back to
 * the foreground, shows an app-open ad over the activity in front.
 */
public class AdsApplication extends Application implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * The activity last started or resumed; the app-open ad is shown over it.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        AdsUtils.init(this);
    }

    /**
     * Called through AdsApplication_LifecycleAdapter when the process reaches ON_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // Null before the first activity starts or after the tracked one is destroyed; no ad is
        // shown then.
        if (currentActivity != null) {
            AppOpenUtil.getInstance().showOpenAds(currentActivity, null);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Set on resume too, so the front activity is tracked even without a new start.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only when the destroyed activity is the tracked one, so a newer activity's
        // reference is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}

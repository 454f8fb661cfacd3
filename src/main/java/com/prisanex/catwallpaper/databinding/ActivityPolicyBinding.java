/*
 * Inflates activity_policy and keeps its back button and WebView in fields. Callers set getRoot()
 * as the content view and load the page into webView.
 */
package com.prisanex.catwallpaper.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.prisanex.catwallpaper.R;

/**
 * View binding for activity_policy, written by hand since no Gradle build generates it.
 */
public final class ActivityPolicyBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView imgBack;
    @NonNull
    public final WebView webView;

    private ActivityPolicyBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Both ids must be in the layout; a missing one leaves its field null.
        this.imgBack = rootView.findViewById(R.id.imgBack);
        this.webView = rootView.findViewById(R.id.webView);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityPolicyBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent. The layout's root must be a LinearLayout, or the cast throws
        // ClassCastException.
        return new ActivityPolicyBinding((LinearLayout) inflater.inflate(R.layout.activity_policy, null, false));
    }
}

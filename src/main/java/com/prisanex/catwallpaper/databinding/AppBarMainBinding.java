/*
 * Binds an app_bar_main view that ActivityMainBinding has already inflated, rather than inflating
 * one. It binds the included content layout in turn through ContentMainBinding.
 */
package com.prisanex.catwallpaper.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.prisanex.catwallpaper.R;

/**
 * View binding for app_bar_main, included in activity_main as appBar.
 */
public final class AppBarMainBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ContentMainBinding content;
    @NonNull
    public final ImageView imgDonate;
    @NonNull
    public final Toolbar toolbar;

    private AppBarMainBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // The content include is found by its id and must have a FrameLayout root, which
        // ContentMainBinding.bind() casts to.
        this.content = ContentMainBinding.bind(rootView.findViewById(R.id.content));
        this.imgDonate = rootView.findViewById(R.id.imgDonate);
        this.toolbar = rootView.findViewById(R.id.toolbar);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppBarMainBinding bind(@NonNull View rootView) {
        // Casts without checks, so a view that is not a LinearLayout throws ClassCastException.
        return new AppBarMainBinding((LinearLayout) rootView);
    }
}

/*
 * Binds the already inflated content_main view, the innermost level under ActivityMainBinding and
 * AppBarMainBinding. It gives access to the loading spinner and the wallpaper grid.
 */
package com.prisanex.catwallpaper.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.catwallpaper.R;

/**
 * View binding for content_main, included in app_bar_main as content.
 */
public final class ContentMainBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerWallpaper;

    private ContentMainBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // The tests treat progressBar turning GONE as the sign that loading has ended.
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.recyclerWallpaper = rootView.findViewById(R.id.recyclerWallpaper);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentMainBinding bind(@NonNull View rootView) {
        // The passed view must be a FrameLayout, or the cast throws ClassCastException.
        return new ContentMainBinding((FrameLayout) rootView);
    }
}

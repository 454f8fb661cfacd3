/*
 * Inflates activity_favorite and finds its ad container, back button and recycler once, so callers
 * read fields instead of calling findViewById again. The caller passes getRoot() to
 * setContentView.
 */
package com.prisanex.catwallpaper.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisanex.catwallpaper.R;

/**
 * View binding for activity_favorite, written by hand since no Gradle build generates it.
 */
public final class ActivityFavoriteBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout adView;
    @NonNull
    public final ImageView imgBack;
    @NonNull
    public final RecyclerView recycler;

    private ActivityFavoriteBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Each id must exist in the layout, since findViewById returns null for a missing one.
        this.adView = rootView.findViewById(R.id.adView);
        this.imgBack = rootView.findViewById(R.id.imgBack);
        this.recycler = rootView.findViewById(R.id.recycler);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached. The cast fails if the layout's root is not a
        // LinearLayout.
        return new ActivityFavoriteBinding((LinearLayout) inflater.inflate(R.layout.activity_favorite, null, false));
    }
}

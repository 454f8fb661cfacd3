/*
 * Wraps activity_main, whose root is the drawer itself, and binds the included app bar through
 * AppBarMainBinding. That class in turn binds ContentMainBinding, which gives paths such as
 * binding.appBar.content.progressBar.
 */
package com.prisanex.catwallpaper.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.prisanex.catwallpaper.R;

/**
 * View binding for activity_main, written by hand since no Gradle build generates it.
 */
public final class ActivityMainBinding {
    @NonNull
    private final DrawerLayout rootView;
    @NonNull
    public final AppBarMainBinding appBar;
    @NonNull
    public final DrawerLayout drawerLayout;
    @NonNull
    public final NavigationView navView;

    private ActivityMainBinding(@NonNull DrawerLayout rootView) {
        this.rootView = rootView;
        // The included layout is found by its include id appBar and handed to
        // AppBarMainBinding.bind().
        this.appBar = AppBarMainBinding.bind(rootView.findViewById(R.id.appBar));
        // drawerLayout and rootView are the same object.
        this.drawerLayout = rootView;
        this.navView = rootView.findViewById(R.id.navView);
    }

    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return new ActivityMainBinding((DrawerLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}

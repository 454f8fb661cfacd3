package com.prisanex.catwallpaper

import com.prisanex.catwallpaper.utils.FileUtil
import com.prisanex.catwallpaper.utils.SharedPrefsFactory
import com.tormezo.AdsApplication

/**
 * Opens the preferences every screen reads and the download folder before any screen starts.
 */
class CatWallpaperApplication : AdsApplication() {
    override fun onCreate() {
        super.onCreate()
        // Done here so the preferences and the folder are ready before any activity's onCreate.
        SharedPrefsFactory.getInstance().initConfig(this)
        FileUtil.init()
    }
}

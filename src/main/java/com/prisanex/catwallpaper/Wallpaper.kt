/*
 * Parcelable record of a wallpaper's image path, thumbnail path and favorite flag.
 */
package com.prisanex.catwallpaper

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Wallpaper(
    var path: String = "",
    var thumb: String = "",
    var isFavorite: Boolean = false
) : Parcelable

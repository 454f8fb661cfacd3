package android.app.wallpaper;

/**
 * Host fix, tests only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * its method signatures, and the Android 15 jar the tests run on lacks it, so WallpaperManager
 * cannot load without an empty class of this name.
 */
public final class WallpaperDescription {
}

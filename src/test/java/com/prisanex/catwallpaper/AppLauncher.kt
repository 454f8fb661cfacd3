/*
 * Walks the real start path: the launcher intent opens the splash, and the splash's next started
 * intent opens MainActivity. Output reports the donated flag, the loaded wallpaper paths and the
 * interstitial cooldown.
 */
package com.prisanex.catwallpaper

import android.os.Looper
import android.view.View
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils
import com.tormezo.InterstitialUtil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app from its launcher under Robolectric and prints what its screens show. Not part
 * of the test suite: run it with -Dtest=AppLauncher and the Firebase stand-ins' properties (README).
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails here if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        println("Launcher opened ${launch.component!!.className}")
        // Advances the main looper's clock by five seconds, so delayed work the splash posted can
        // run before its next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(splash).nextStartedActivity
        println("Splash handed on to ${next.component!!.className}; donated=${SharedPreferencesUtils.getDonated()}")

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Main loads its wallpapers asynchronously; the hidden spinner marks the end of loading.
        waitFor { main.binding.appBar.content.progressBar.visibility == View.GONE }
        println("Main screen shows ${main.wallpapers.size} wallpapers:")
        main.wallpapers.forEach { println("  ${it.path}") }
        println("Interstitial cooldown: ${InterstitialUtil.getInstance().timeShowFull} ms")
    }
}

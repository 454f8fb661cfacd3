/*
 * Checks the splash screen under Robolectric: it shows its image, starts nothing through the first
 * 3.9 s of looper time, stores a not-donated flag in shared preferences, and between 3.9 s and 4.1
 * s starts MainActivity and finishes. resetSingletons runs first so ad and billing state left by
 * earlier tests cannot change the timing.
 */
package com.prisanex.catwallpaper

import android.os.Looper
import android.widget.ImageView
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils
import com.prisanex.catwallpaper.utils.SharedPrefsFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() = resetSingletons()

    @Test
    fun splashShowsImageThenStartsMainAndStoresNotDonated() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        assertNotNull(splash.findViewById<ImageView>(R.id.imgSplash))

        // Advancing the main looper clock by 3900 ms runs every task due by then, so the launch
        // must be scheduled later than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900))
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)
        // Billing has answered by now: no Play Store here, so the app is stored as not donated.
        assertTrue(SharedPrefsFactory.getInstance().contain("donated"))
        assertFalse(SharedPreferencesUtils.getDonated())

        // Another 200 ms crosses the launch delay, so the next started intent names MainActivity
        // and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }
}

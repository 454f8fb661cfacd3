/*
 * Checks the ad logic of AppOpenUtil, InterstitialUtil and AdsUtils through the app's own screens.
 * The AppOpenAd and InterstitialAd classes shown here post every load, show and close callback to
 * the main looper, so each test drives timing by running looper tasks or advancing its clock.
 * splashShowedAdBeforeMain steps the splash one task at a time and records whether an app-open ad
 * was showing before MainActivity started. The other tests vary what comes before it: an unfilled
 * ad unit, a recent interstitial, the never-show flag, a secondary process name, or a return to
 * the foreground.
 */
package com.tormezo

import android.app.ActivityManager
import android.os.Looper
import android.os.Process
import android.webkit.WebViewFactory
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.google.android.gms.ads.appopen.AppOpenAd
import com.prisanex.catwallpaper.FavoriteActivity
import com.prisanex.catwallpaper.MainActivity
import com.prisanex.catwallpaper.SplashActivity
import com.prisanex.catwallpaper.resetSingletons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() = resetSingletons()

    /**
     * Runs the splash's tasks one at a time until it starts MainActivity; tells whether an
     * app-open ad was showing at some point before that.
     */
    private fun splashShowedAdBeforeMain(): Boolean {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var shown = false
        // The cap of 1000 tasks turns a splash that never moves on into a failure instead of an
        // endless loop.
        repeat(1000) {
            if (shadowOf(splash).peekNextStartedActivity() != null) {
                assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
                assertFalse(AppOpenUtil.getInstance().isShowingAd)
                return shown
            }
            // One task at a time, because AppOpenAd.show posts its shown and dismissed callbacks
            // as separate tasks; idling would run both and isShowingAd would never be seen as
            // true.
            looper.runOneTask()
            shown = shown || AppOpenUtil.getInstance().isShowingAd
        }
        throw AssertionError("MainActivity was never started")
    }

    @Test
    fun splashShowsAppOpenAdThenStartsMain() {
        assertTrue(splashShowedAdBeforeMain())
    }

    @Test
    fun unfilledFirstAppOpenUnitFallsBackToNextUnit() {
        // AppOpenAd.load posts onAdFailedToLoad for this unit, so an ad can only appear if the app
        // then loads another unit.
        AppOpenAd.unfilledAdUnitIds.add(AdsConstant.OPEN_ADMOB_1)
        assertTrue(splashShowedAdBeforeMain())
    }

    @Test
    fun secondaryProcessSetsWebViewSuffixBeforeAdsInitialize() {
        val app = RuntimeEnvironment.getApplication()
        val process = "${app.packageName}:remote"
        // Makes the current pid report a process named after the package plus ":remote", which
        // AdsUtils.init must pass to WebViewFactory as its data directory suffix.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setProcesses(listOf(ActivityManager.RunningAppProcessInfo(process, Process.myPid(), null)))
        AdsUtils.init(app)
        assertEquals(process, ReflectionHelpers.getStaticField<String>(WebViewFactory::class.java, "sDataDirectorySuffix"))
    }

    @Test
    fun recentInterstitialSkipsAppOpenAd() {
        // An interstitial stamped as just shown must keep the splash from showing an app-open ad.
        InterstitialUtil.getInstance().lastTime = System.currentTimeMillis()
        assertFalse(splashShowedAdBeforeMain())
    }

    @Test
    fun leavingFavoritesShowsLoadingThenAdAndSecondLeaveSkipsIt() {
        val first = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        looper.idle()
        first.onBackPressed()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // The loading dialog must stay up and the activity alive through 999 ms; the last
        // millisecond then closes the dialog and finishes the activity.
        looper.idleFor(Duration.ofMillis(999))
        assertTrue(loading.isShowing)
        assertFalse(first.isFinishing)
        looper.idleFor(Duration.ofMillis(1))
        assertFalse(loading.isShowing)
        assertTrue(first.isFinishing)

        val second = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        looper.idle()
        second.onBackPressed()
        assertTrue(second.isFinishing)
        // The same dialog object is still the latest, which shows that the second back press
        // opened no loading dialog at all.
        assertSame(loading, ShadowDialog.getLatestDialog())
    }

    @Test
    fun neverShowSkipsEveryAd() {
        AdsConstant.isNeverShow = true
        val favorite = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        looper.idle()
        favorite.onBackPressed()
        assertTrue(favorite.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(splashShowedAdBeforeMain())
    }

    @Test
    fun returningToForegroundShowsAppOpenAd() {
        // Installing this provider sets up ProcessLifecycleOwner, so starting an activity moves
        // the process to started, which is the event that brings up the app-open ad.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        looper.idle()
        // Started but not yet resumed: setup() would also run the ad's posted close.
        Robolectric.buildActivity(FavoriteActivity::class.java).create().start()
        assertTrue(AppOpenUtil.getInstance().isShowingAd)
        // Idling runs the posted dismissed callback, which must clear isShowingAd.
        looper.idle()
        assertFalse(AppOpenUtil.getInstance().isShowingAd)
    }
}

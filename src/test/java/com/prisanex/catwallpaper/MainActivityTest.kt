/*
 * Starts MainActivity in Robolectric with its remote data read from JSON files that serve() names
 * through system properties. It then checks what ends up in the grid, SQLite and shared
 * preferences. The first-run flag decides the source: unset means read the remote list and store
 * it, set means read SQLite only. Other tests cover the drawer targets, the rate fallback, back
 * handling with the exit dialog, the interstitial cooldown from remote config and the bundled
 * privacy page.
 */
package com.prisanex.catwallpaper

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.prisanex.catwallpaper.database.DatabaseHelper
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils
import com.tormezo.ExitDialogFragment
import com.tormezo.InterstitialUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() = resetSingletons()

    private fun serve(property: String, json: String) {
        val file = tmp.newFile()
        file.writeText(json)
        // Each call makes a new file in the rule's folder, which TemporaryFolder deletes after the
        // test.
        System.setProperty(property, file.toURI().toString())
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private val MainActivity.grid get() = binding.appBar.content.recyclerWallpaper

    @Test
    fun firstRunReadsFirebaseStoresRowsAndFillsGrid() {
        serve("firebase.database.url", """{"catwallpaper": {
            "b": {"path": "https://cats/2.jpg", "thumb": "https://cats/2t.jpg", "favorite": false},
            "a": {"path": "https://cats/1.jpg", "thumb": "https://cats/1t.jpg", "favorite": true}}}""")
        val main = start()
        // The load runs asynchronously, so the test waits until both entries reach the adapter.
        waitFor { main.grid.adapter!!.itemCount == 2 }

        assertEquals(View.GONE, main.binding.appBar.content.progressBar.visibility)
        assertEquals(2, (main.grid.layoutManager as GridLayoutManager).spanCount)
        // After a successful first load the flag is set, so later starts skip the remote read.
        assertTrue(SharedPreferencesUtils.getFirstTime())
        // Keys b and a arrive in that order, so the rows are sorted by path before comparing. The
        // favorite flags come across from the JSON unchanged.
        val stored = DatabaseHelper(main).allWallpapers.sortedBy { it.path }
        assertEquals(listOf(Wallpaper("https://cats/1.jpg", "https://cats/1t.jpg", true),
            Wallpaper("https://cats/2.jpg", "https://cats/2t.jpg", false)), stored)
    }

    @Test
    fun laterRunReadsSqliteOnly() {
        // With the flag already set, the served remote.jpg must be ignored: only local.jpg shows,
        // and the table still has one row.
        SharedPreferencesUtils.putFirstTime(true)
        DatabaseHelper(RuntimeEnvironment.getApplication()).addWallpaper(Wallpaper("local.jpg", "local_t.jpg"))
        serve("firebase.database.url", """{"catwallpaper": {"x": {"path": "remote.jpg", "thumb": "t"}}}""")
        val main = start()
        waitFor { main.binding.appBar.content.progressBar.visibility == View.GONE }

        assertEquals(listOf("local.jpg"), main.wallpapers.map { it.path })
        assertEquals(1, main.grid.adapter!!.itemCount)
        assertEquals(1, DatabaseHelper(main).allWallpapers.size)
    }

    @Test
    fun unreadableDatabaseHidesSpinnerAndLeavesGridEmpty() {
        val main = start()
        waitFor { main.binding.appBar.content.progressBar.visibility == View.GONE }

        // With no serve() call the remote read yields nothing. The spinner still hides, the grid
        // stays empty and the first-run flag stays false for the next start.
        assertEquals(0, main.grid.adapter!!.itemCount)
        assertFalse(SharedPreferencesUtils.getFirstTime())
    }

    @Test
    fun drawerItemsOpenTheirTargets() {
        val main = start()
        val shadow = shadowOf(main)
        // performIdentifierAction runs the drawer's item handler as if the item were tapped.
        fun select(id: Int) = main.binding.navView.menu.performIdentifierAction(id, 0)

        select(R.id.nav_favorites)
        assertEquals(FavoriteActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        select(R.id.nav_Privacy)
        assertEquals(PolicyActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        select(R.id.nav_rate)
        assertEquals(Uri.parse("market://details?id=com.prisanex.catwallpaper"), shadow.nextStartedActivity.data)
        select(R.id.nav_share)
        val share = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.prisanex.catwallpaper"))
        select(R.id.nav_exit)
        // The exit dialog is shown through a fragment transaction, so the looper is idled before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("ExitDialogFragment") is ExitDialogFragment)
    }

    @Test
    fun rateFallsBackToWebStoreWhenNoAppTakesMarketLink() {
        val main = start()
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.prisanex.catwallpaper"))
        shadowOf(main.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" }
        })
        // With activity checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only the web link has a resolver, so the market link fails
        // and the web link is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)

        main.binding.navView.menu.performIdentifierAction(R.id.nav_rate, 0)

        assertEquals(web.data, shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun backClosesDrawerThenExitDialogAsksBeforeLeaving() {
        val main = start()
        val drawer = main.binding.drawerLayout
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // The drawer slides shut as it is drawn; Robolectric draws nothing, so the test steps it.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // The first back press only closed the drawer; no exit dialog was shown.
        assertNull(main.supportFragmentManager.findFragmentByTag("ExitDialogFragment"))

        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val exit = main.supportFragmentManager.findFragmentByTag("ExitDialogFragment") as ExitDialogFragment
        (exit.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative button dismisses the dialog and leaves the activity running.
        assertFalse(main.isFinishing)
        assertNull(main.supportFragmentManager.findFragmentByTag("ExitDialogFragment"))

        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val again = main.supportFragmentManager.findFragmentByTag("ExitDialogFragment") as ExitDialogFragment
        (again.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A third back press shows the dialog again, and the positive button finishes the
        // activity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun fetchedConfigSetsInterstitialCooldown() {
        serve("firebase.remoteconfig.url", """{"cat_time_show_ads": 45000}""")
        start()
        // cat_time_show_ads 45000 from remote config becomes an interstitial cooldown of 45000 ms.
        waitFor { InterstitialUtil.getInstance().timeShowFull == 45000L }
    }

    @Test
    fun failedFetchKeepsCooldown() {
        InterstitialUtil.getInstance().timeShowFull = 33000
        start()
        // No config is served, so the sleep gives the background fetch time to fail, and idle()
        // runs whatever it posted. The preset 33000 must survive.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(33000L, InterstitialUtil.getInstance().timeShowFull)
    }

    @Test
    fun privacyPageShowsBundledPolicy() {
        val policy = Robolectric.buildActivity(PolicyActivity::class.java).setup().get()
        val webView = policy.findViewById<WebView>(R.id.webView)
        // The page comes from the bundled asset policy.html, not the network, and the asset's text
        // holds the policy heading.
        assertEquals("file:///android_asset/policy.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(policy.assets.open("policy.html").reader().readText().contains("Privacy policy"))
    }
}

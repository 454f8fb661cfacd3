/*
 * Drives DetailActivity the way a user reaches it. Wallpapers are stored as favorites,
 * FavoriteActivity is started, a grid cell is tapped, and the intent it starts for result builds
 * the detail screen. Helpers press items in the more-button sheet and wait for the toast that each
 * worker-thread action posts. The tests cover paging, the favorite write and its result, saving to
 * the Pictures folder, setting both wallpaper targets, and sharing.
 */
package com.prisanex.catwallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prisanex.catwallpaper.common.FOLDER_NAME
import com.prisanex.catwallpaper.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetSingletons()

    private fun image(): String {
        val file = tmp.newFile("cat.png")
        // An 8 by 8 PNG on disk gives Glide and the download code a real, decodable image. newFile
        // throws if cat.png already exists, so each test calls this at most once.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        return file.absolutePath
    }

    private fun favorites(vararg paths: String): FavoriteActivity {
        // Each path serves as both path and thumb, stored already marked favorite so
        // FavoriteActivity lists it.
        paths.forEach { DatabaseHelper(app).addWallpaper(Wallpaper(it, it, true)) }
        return Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
    }

    private fun FavoriteActivity.grid() = findViewById<RecyclerView>(R.id.recycler).apply {
        // Forcing a layout at 1000 by 2000 makes the RecyclerView create view holders; without
        // them findViewHolderForAdapterPosition returns null.
        measure(0, 0)
        layout(0, 0, 1000, 2000)
    }

    /** Taps the wallpaper at position in the favorites grid and opens the detail screen it asks for. */
    private fun FavoriteActivity.open(position: Int): Pair<Intent, DetailActivity> {
        grid().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val intent = shadowOf(this).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    private fun DetailActivity.more(item: Int) {
        findViewById<ImageView>(R.id.imgMore).performClick()
        // The sheet is added by a fragment transaction, so the looper is idled before the sheet is
        // looked up by the tag DetailActivity uses.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = supportFragmentManager.findFragmentByTag("MoreBottomSheetFragment") as MoreBottomSheetFragment
        sheet.requireView().findViewById<TextView>(item).performClick()
    }

    private fun toast(): String? {
        // Clearing first stops an earlier toast from being taken as the answer. The wait covers
        // the toast posted from a worker thread.
        ShadowToast.reset()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun pagerOpensAtTappedWallpaper() {
        val (_, detail) = favorites("a.jpg", "b.jpg", "c.jpg").open(1)
        val pager = detail.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(1, pager.currentItem)
        // Checks that the list handed to the pager keeps the stored order.
        assertEquals(DatabaseHelper(app).allWallpapers[1].path, (pager.adapter as ViewPagerAdapter).getWallpaper(1).path)
    }

    @Test
    fun togglingFavoriteWritesSqliteAndFavoritesReload() {
        val list = favorites("a.jpg", "b.jpg")
        val (intent, detail) = list.open(1)
        detail.findViewById<ImageView>(R.id.imgFavorite).performClick()

        assertFalse(DatabaseHelper(app).allWallpapers.first { it.path == "b.jpg" }.isFavorite)
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // Handing the result back to FavoriteActivity makes it reload. Of a.jpg and b.jpg, only
        // a.jpg is still a favorite, so one item remains.
        shadowOf(list).receiveResult(intent, shadowOf(detail).resultCode, null)
        assertEquals(1, list.grid().adapter!!.itemCount)
    }

    @Test
    fun saveWritesImageIntoPicturesFolderOrReportsFailure() {
        val path = image()
        val (_, detail) = favorites(path, "/missing/cat.png").open(0)
        detail.more(R.id.tvSave)
        assertEquals(app.getString(R.string.save_success), toast())
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER_NAME)
        // Exactly one non-empty .png must be in the app folder under Pictures after the first
        // save.
        assertEquals(1, folder.listFiles()!!.count { it.name.endsWith(".png") && it.length() > 0 })

        detail.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        detail.more(R.id.tvSave)
        // Page 1 holds a path with no file behind it, so the download reports failure.
        assertEquals(app.getString(R.string.save_failed), toast())
    }

    @Test
    fun setWallpaperReachesHomeScreenThenHomeAndLock() {
        val (_, detail) = favorites(image()).open(0)
        val manager = shadowOf(WallpaperManager.getInstance(app))
        detail.more(R.id.tvSetAsWallpaper)
        assertEquals(app.getString(R.string.set_wallpaper_success), toast())
        assertNotNull(manager.getBitmap(WallpaperManager.FLAG_SYSTEM))
        // The home-screen action sets only FLAG_SYSTEM, so the lock screen still has no bitmap.
        assertNull(manager.getBitmap(WallpaperManager.FLAG_LOCK))

        detail.more(R.id.tvSetAsWallpaperLock)
        assertEquals(app.getString(R.string.set_wallpaper_success), toast())
        assertNotNull(manager.getBitmap(WallpaperManager.FLAG_LOCK))
    }

    @Test
    fun shareSendsCurrentPath() {
        val (_, detail) = favorites("a.jpg", "b.jpg").open(1)
        detail.more(R.id.tvShare)
        val share = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("b.jpg", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}

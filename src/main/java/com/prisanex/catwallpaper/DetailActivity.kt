/*
 * Takes its list and start page from the intent extras, shows them through ViewPagerAdapter and
 * keeps the favorite icon in step with the page in view. The bottom sheet calls back through
 * OnMoreClickListener for share, save and the two wallpaper targets. Every action acts on the page
 * in view through currentWallpaper(). Favorite changes go straight to DatabaseHelper, while save
 * and set-wallpaper finish off the UI thread and report by toast.
 */
package com.prisanex.catwallpaper

import android.app.WallpaperManager
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.prisanex.catwallpaper.common.DATA_KEY
import com.prisanex.catwallpaper.common.POSITION_KEY
import com.prisanex.catwallpaper.database.DatabaseHelper
import com.prisanex.catwallpaper.utils.DownloadCallBack
import com.prisanex.catwallpaper.utils.FileUtil

/**
 * Pages through the wallpapers it is given, starting at the tapped one. Changing a favorite sets
 * RESULT_OK so FavoriteActivity reloads its list.
 */
class DetailActivity : AppCompatActivity(), MoreBottomSheetFragment.OnMoreClickListener {
    private lateinit var adapter: ViewPagerAdapter
    private lateinit var viewPager: ViewPager
    private lateinit var imgFavorite: ImageView
    private lateinit var db: DatabaseHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        db = DatabaseHelper(this)
        // A missing extra gives an empty list rather than null.
        val wallpapers = intent.getParcelableArrayListExtra<Wallpaper>(DATA_KEY) ?: ArrayList()
        adapter = ViewPagerAdapter(wallpapers)
        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = adapter
        // The start page is set before the page listener is added, so the listener never sees this
        // jump. The first page's icon comes from the explicit showFavorite() call further down,
        // made once imgFavorite is assigned.
        viewPager.currentItem = intent.getIntExtra(POSITION_KEY, 0)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showFavorite()
            }
        })

        imgFavorite = findViewById(R.id.imgFavorite)
        imgFavorite.setOnClickListener {
            val wallpaper = currentWallpaper()
            // Flips the flag on the wallpaper in view and writes that row back.
            wallpaper.isFavorite = !wallpaper.isFavorite
            db.updateWallpaper(wallpaper)
            // RESULT_OK stays set even if a second tap restores the flag, so the caller reloads
            // after two taps as well.
            setResult(RESULT_OK)
            showFavorite()
        }
        showFavorite()
        findViewById<ImageView>(R.id.imgMore).setOnClickListener {
            MoreBottomSheetFragment().show(supportFragmentManager, MoreBottomSheetFragment::class.java.simpleName)
        }
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
    }

    private fun currentWallpaper(): Wallpaper = adapter.getWallpaper(viewPager.currentItem)

    private fun showFavorite() {
        imgFavorite.setImageResource(
            if (currentWallpaper().isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_border
        )
    }

    private fun showMessage(messageId: Int) {
        // Save and set-wallpaper report from outside the UI thread, so the toast is posted to it.
        runOnUiThread { Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Loads the current image off the UI thread and hands it to WallpaperManager for the screens
     * in which.
     */
    private fun setWallpaper(which: Int) {
        // The path is read before the thread starts, so swiping during the load does not change
        // which image is set.
        val path = currentWallpaper().path
        Thread {
            try {
                // submit().get() blocks until Glide has decoded the image, which is why this runs
                // on its own thread. Any load or set failure lands in the catch and shows the
                // failure toast.
                val bitmap = Glide.with(this).asBitmap().load(path).submit().get()
                WallpaperManager.getInstance(this).setBitmap(bitmap, null, true, which)
                showMessage(R.string.set_wallpaper_success)
            } catch (e: Exception) {
                e.printStackTrace()
                showMessage(R.string.set_wallpaper_failed)
            }
        }.start()
    }

    override fun onShareClick() {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        // Shares the image path as plain text, not the image itself.
        share.putExtra(Intent.EXTRA_TEXT, currentWallpaper().path)
        startActivity(share)
    }

    override fun onSaveClick() {
        FileUtil.download(this, currentWallpaper().path, object : DownloadCallBack {
            override fun onSuccess() {
                showMessage(R.string.save_success)
            }

            override fun onFail() {
                showMessage(R.string.save_failed)
            }
        })
    }

    override fun onSetWallpaperClick() {
        setWallpaper(WallpaperManager.FLAG_SYSTEM)
    }

    override fun setWallpaperForHomeAndLock() {
        // The flags are OR-ed, so one setBitmap call covers both the home and the lock screen.
        setWallpaper(WallpaperManager.FLAG_SYSTEM or WallpaperManager.FLAG_LOCK)
    }
}

/*
 * Shows a grid of the wallpapers marked as favorites in the local database, and opens the detail
 * screen for the one tapped. loadFavorites refills the activity's own wallpapers list and hands it
 * to the adapter. It runs once on creation and again when the detail screen returns RESULT_OK for
 * RC_FAVORITE, so changes made there show up on return. Back, from the key or the back icon, goes
 * through the interstitial utility before the screen finishes.
 */
package com.prisanex.catwallpaper

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.tormezo.InterstitialUtil
import com.prisanex.catwallpaper.common.DATA_KEY
import com.prisanex.catwallpaper.common.POSITION_KEY
import com.prisanex.catwallpaper.common.RC_FAVORITE
import com.prisanex.catwallpaper.common.TYPE_FAVORITE
import com.prisanex.catwallpaper.common.TYPE_KEY
import com.prisanex.catwallpaper.database.DatabaseHelper
import com.prisanex.catwallpaper.databinding.ActivityFavoriteBinding
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils

class FavoriteActivity : AppCompatActivity(), WallpaperAdapter.OnClickWallpaperListener {
    private val binding: ActivityFavoriteBinding by lazy {
        ActivityFavoriteBinding.inflate(
            layoutInflater
        )
    }
    private lateinit var adapter: WallpaperAdapter
    private val wallpapers = ArrayList<Wallpaper>()


    private fun loadFavorites() {
        // Reads every stored wallpaper and keeps only those with isFavorite set; with no favorites
        // the grid is left empty.
        val favoriteWallpapers = DatabaseHelper(this).allWallpapers.filter { it.isFavorite }
        // Clearing first keeps a reload from adding the same entries a second time.
        wallpapers.clear()
        wallpapers.addAll(favoriteWallpapers)
        adapter.setWallpapers(wallpapers)
    }

    /**
     * Other request codes, or a cancelled result, leave the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_FAVORITE && resultCode == RESULT_OK) {
            loadFavorites()
        }
    }


    override fun onBackPressed() {
        // finish is passed as the callback, so the screen closes when the interstitial utility
        // calls it rather than right away.
        InterstitialUtil.getInstance().showInterstitialAd(this) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The back icon calls onBackPressed so it gets the same interstitial step as the back key.
        binding.imgBack.setOnClickListener { onBackPressed() }
        adapter = WallpaperAdapter(this)
        binding.recycler.adapter = adapter
        // The column count comes from an integer resource, so it can differ between resource
        // configurations.
        binding.recycler.layoutManager =
            GridLayoutManager(this, resources.getInteger(R.integer.column))
        // The adapter must be created before this call, because loadFavorites uses the lateinit
        // adapter field.
        loadFavorites()

        if (!SharedPreferencesUtils.getDonated()) {
            binding.adView.visibility = View.VISIBLE
        } else {
            binding.adView.visibility = View.GONE
        }
    }

    override fun onClickWallpaper(position: Int) {
        val intent = Intent(this, DetailActivity::class.java)
        intent.putExtra(TYPE_KEY, TYPE_FAVORITE)
        intent.putExtra(POSITION_KEY, position)
        intent.putExtra(DATA_KEY, wallpapers)
        // Starting with RC_FAVORITE is what lets onActivityResult reload the favorites when the
        // detail screen reports RESULT_OK.
        startActivityForResult(intent, RC_FAVORITE)
    }
}

/*
 * Home screen: a navigation drawer and a shuffled grid of every wallpaper. onCreate wires the
 * toolbar toggle and the adapter, creates db, then calls loadWallpapers. loadWallpapers works on a
 * background thread and checks the first-time flag: it either reads the "catwallpaper" node from
 * Firebase Realtime Database and stores each entry in db, or reads the entries already in db. In
 * both cases the list is shuffled and handed to the adapter on the UI thread. The same list goes
 * to the detail screen along with the tapped position. The donate screen is started for a result
 * so that the donate button can be hidden on return. fetchConfig sets the interstitial interval
 * from Remote Config.
 */
package com.prisanex.catwallpaper

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.tormezo.ExitDialogFragment
import com.tormezo.InterstitialUtil
import com.google.android.material.navigation.NavigationView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.prisanex.catwallpaper.common.DATA_KEY
import com.prisanex.catwallpaper.common.POSITION_KEY
import com.prisanex.catwallpaper.common.TYPE_ALL
import com.prisanex.catwallpaper.common.TYPE_KEY
import com.prisanex.catwallpaper.database.DatabaseHelper
import com.prisanex.catwallpaper.databinding.ActivityMainBinding
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils
import java.util.Collections

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    WallpaperAdapter.OnClickWallpaperListener {
    internal val binding: ActivityMainBinding by lazy { ActivityMainBinding.inflate(layoutInflater) }
    private lateinit var mAdapter: WallpaperAdapter
    val wallpapers = ArrayList<Wallpaper>()
    /**
     * Request code for the donate screen, checked in onActivityResult.
     */
    private val RC_DONATE = 1001
    lateinit var db: DatabaseHelper

    private fun fetchConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // With a minimum fetch interval of 3600 seconds, a fetch made within an hour of the last
        // one is served from Remote Config's cache instead of the network.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // The XML defaults apply until a fetched config has been activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The interval is set only when the fetch succeeds; after a failure
                    // timeShowFull is not touched here.
                    val timeShowAds = firebaseRemoteConfig.getLong("cat_time_show_ads")
                    InterstitialUtil.getInstance().timeShowFull = timeShowAds
                }
            }
    }

    private fun loadWallpapers() {
        // The spinner is shown before the thread starts. It is hidden in both branches and in
        // onCancelled.
        binding.appBar.content.progressBar.visibility = View.VISIBLE
        // In the Firebase branch this thread only registers the listener; the reads and database
        // writes happen later, in its callback.
        Thread {
            // The network branch runs while getFirstTime() is false. A successful read then sets
            // the flag, so later launches take the local database branch.
            if (!SharedPreferencesUtils.getFirstTime()) {
                val query = FirebaseDatabase.getInstance().reference.child("catwallpaper")
                // A single-value listener is removed after its first call, so the children are
                // appended to wallpapers and the database once and the activity is not held.
                query.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        for (snapshot in dataSnapshot.children) {
                            // Each child is mapped to a Wallpaper, and children that map to null
                            // are skipped, so they are neither shown nor stored.
                            val wallpaper = snapshot.getValue(Wallpaper::class.java)
                            if (wallpaper != null) {
                                wallpapers.add(wallpaper)
                                db.addWallpaper(wallpaper)
                            }
                        }
                        // The flag is set only in onDataChange, so after a cancelled read the next
                        // launch queries Firebase again.
                        SharedPreferencesUtils.putFirstTime(true)
                        runOnUiThread {
                            // Shuffling happens just before the list goes to the adapter. The
                            // detail screen receives this same shuffled list, so tapped positions
                            // line up with it.
                            Collections.shuffle(wallpapers)
                            binding.appBar.content.progressBar.visibility = View.GONE
                            mAdapter.setWallpapers(wallpapers)
                        }
                    }

                    // On a cancelled read the spinner is hidden and the grid stays empty.
                    override fun onCancelled(databaseError: DatabaseError) {
                        runOnUiThread {
                            binding.appBar.content.progressBar.visibility = View.GONE
                        }
                    }
                })
            } else {
                // Rows from db are appended on the background thread; the UI only sees the list
                // after runOnUiThread passes it to the adapter.
                wallpapers.addAll(db.allWallpapers)
                runOnUiThread {
                    Collections.shuffle(wallpapers)
                    binding.appBar.content.progressBar.visibility = View.GONE
                    mAdapter.setWallpapers(wallpapers)
                }
            }
        }.start()
    }

    private fun rate() {
        // If no app handles the market scheme, startActivity throws; the catch then opens the
        // store listing in a browser instead.
        try {
            val rate = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.prisanex.catwallpaper")
            )
            startActivity(rate)
        } catch (e: Exception) {
            val rate = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.prisanex.catwallpaper")
            )
            startActivity(rate)
        }
    }

    private fun shareApp() {
        val share = Intent(Intent.ACTION_SEND)
        // The message/rfc822 type limits the match to apps that handle email messages.
        share.type = "message/rfc822"
        share.putExtra(Intent.EXTRA_SUBJECT, "Share app")
        share.putExtra(
            Intent.EXTRA_TEXT,
            "This app have a lot of cute cat photos \nhttps://play.google.com/store/apps/details?id=com.prisanex.catwallpaper"
        )
        this.startActivity(share)
    }

    private fun showExitDialog() {
        val exitDialogFragment = ExitDialogFragment.newInstance()
        exitDialogFragment.show(supportFragmentManager, ExitDialogFragment::class.java.simpleName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Visibility is read from preferences whatever the resultCode, since the donation state is
        // kept there and not in the result.
        if (requestCode == RC_DONATE) {
            if (SharedPreferencesUtils.getDonated()) {
                binding.appBar.imgDonate.visibility = View.GONE
            } else {
                binding.appBar.imgDonate.visibility = View.VISIBLE
            }
        }
    }

    override fun onBackPressed() {
        // Back closes an open drawer first; only a back press with the drawer closed brings up the
        // exit dialog.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            showExitDialog()
        }
    }

    override fun onClickWallpaper(position: Int) {
        val intent = Intent(this, DetailActivity::class.java).apply {
            putExtra(TYPE_KEY, TYPE_ALL)
            putExtra(POSITION_KEY, position)
            putExtra(DATA_KEY, wallpapers)
        }
        // This launch has no request code, so nothing is reloaded when the detail screen closes.
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.appBar.toolbar)
        val toggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            binding.appBar.toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        binding.drawerLayout.addDrawerListener(toggle)
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        toggle.syncState()
        binding.navView.setNavigationItemSelectedListener(this)

        mAdapter = WallpaperAdapter(this)
        binding.appBar.content.recyclerWallpaper.apply {
            adapter = mAdapter
            val numColumns = resources.getInteger(R.integer.column)
            layoutManager = GridLayoutManager(this@MainActivity, numColumns)
            // Tells the RecyclerView that its own size does not depend on the adapter's contents.
            setHasFixedSize(true)
        }
        // db must be assigned before loadWallpapers, whose thread and listener both use it.
        db = DatabaseHelper(this)
        loadWallpapers()

        // show donate button if not donate
        binding.appBar.imgDonate.setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    DonateActivity::class.java
                ), RC_DONATE
            )
        }
        // Sets the first visibility of the donate button by the same rule onActivityResult applies
        // on return.
        if (!SharedPreferencesUtils.getDonated()) {
            binding.appBar.imgDonate.visibility = View.VISIBLE
        } else {
            binding.appBar.imgDonate.visibility = View.GONE
        }

        fetchConfig()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_exit -> showExitDialog()
            R.id.nav_rate -> rate()
            R.id.nav_share -> shareApp()
            R.id.nav_favorites -> startActivity(Intent(this, FavoriteActivity::class.java))
            R.id.nav_Privacy -> startActivity(Intent(this, PolicyActivity::class.java))
        }
        // The drawer closes after any item, and returning true marks the item as selected.
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}

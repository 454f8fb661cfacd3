/*
 * Shows a splash image and starts the purchase setup from BaseBillingActivity. After a 4000 ms
 * delay on the main looper, it hands control to AppOpenUtil's showOpenAds, whose callback opens
 * MainActivity.
 */
package com.prisanex.catwallpaper

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.tormezo.AppOpenUtil
import com.bumptech.glide.Glide
import com.prisanex.catwallpaper.utils.SharedPreferencesUtils

class SplashActivity : BaseBillingActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Handler(Looper.getMainLooper()).postDelayed({
            runOnUiThread {
                AppOpenUtil.getInstance().showOpenAds(this@SplashActivity) {
                    startActivity(
                        Intent(
                            this@SplashActivity,
                            MainActivity::class.java
                        )
                    )
                    // Finishing removes the splash from the back stack, so Back from MainActivity
                    // does not return here.
                    finish()
                }
            }
        }, 4000)

        Glide.with(this)
            .load(R.drawable.splash)
            .into(findViewById<ImageView>(R.id.imgSplash))
        initPurchase()
    }

    override fun onBillingSetupSuccess() {
        SharedPreferencesUtils.setDonated(isPremium)
    }

    /**
     * Back presses are ignored, so the user stays until the delayed hand-off runs.
     */
    override fun onBackPressed() {

    }
}

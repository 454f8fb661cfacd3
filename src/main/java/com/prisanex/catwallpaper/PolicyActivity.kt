/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, with a back icon that
 * runs the normal back handling.
 */
package com.prisanex.catwallpaper

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.prisanex.catwallpaper.databinding.ActivityPolicyBinding

class PolicyActivity : AppCompatActivity() {
    private val binding: ActivityPolicyBinding by lazy {
        ActivityPolicyBinding.inflate(
            layoutInflater
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.imgBack.setOnClickListener { onBackPressed() }
        binding.webView.loadUrl("file:///android_asset/policy.html")
    }
}

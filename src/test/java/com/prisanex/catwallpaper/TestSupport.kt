package com.prisanex.catwallpaper

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.bumptech.glide.Glide
import com.google.android.gms.ads.appopen.AppOpenAd
import com.solvenor.billing.BillingCache
import com.tormezo.AdsConstant
import com.tormezo.AppOpenUtil
import com.tormezo.InterstitialUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

private val applications = mutableListOf<Application>()

/**
 * The ad and billing singletons and ProcessLifecycleOwner live in static fields, which Robolectric
 * keeps from one test to the next; each test starts them anew, and only its own application stays
 * observing the process lifecycle.
 */
fun resetSingletons() {
    val app = RuntimeEnvironment.getApplication()
    // Only applications from earlier tests are unregistered. Each one must implement
    // LifecycleObserver, or this cast throws.
    applications.filter { it !== app }.forEach { ProcessLifecycleOwner.get().lifecycle.removeObserver(it as LifecycleObserver) }
    applications.clear()
    applications.add(app)
    // These fields are found by name through reflection, so renaming one in its class fails here
    // only when the tests run.
    ReflectionHelpers.setStaticField(AppOpenUtil::class.java, "sAppOpenUtil", null)
    ReflectionHelpers.setStaticField(InterstitialUtil::class.java, "sInterstitialUtil", null)
    ReflectionHelpers.setStaticField(BillingCache::class.java, "instance", null)
    AdsConstant.isNeverShow = false
    AppOpenAd.unfilledAdUnitIds.clear()
    Glide.tearDown()
    // System properties are shared by the whole JVM, so a value set by one test would otherwise
    // reach the next.
    System.clearProperty("firebase.database.url")
    System.clearProperty("firebase.remoteconfig.url")
}

/**
 * Runs the main looper until the condition holds, giving background threads time to post.
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // Throws IllegalStateException after 10 s, so a condition that is never met fails the test
        // instead of hanging it.
        check(System.currentTimeMillis() < end) { "condition not reached in 10 s" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/*
 * Runs a callback off the main thread: on the main looper it starts a new Thread, on any other
 * thread it runs inline.
 */
package com.solvenor.billing

import android.os.Looper

/**
 * Common Utils functions for Background task
 *
 */
 object BackgroundTaskUtils {
    fun ensureBackgroundThread(callback: () -> Unit) {
        if (isOnMainThread()) {
            Thread {
                callback()
            }.start()
        } else {
            callback()
        }
    }

    private fun isOnMainThread(): Boolean {
        return Looper.myLooper() == Looper.getMainLooper()
    }
}

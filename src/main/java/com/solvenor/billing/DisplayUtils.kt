package com.solvenor.billing

import android.content.res.Resources

object DisplayUtils {
    /**
     * Converts dp to pixels with the device's display density.
     */
    fun dp2px(dp: Int): Float {
        // Unrounded: 8 dp at density 2.75 gives 22.0 px.
        return dp * Resources.getSystem().displayMetrics.density
    }
}

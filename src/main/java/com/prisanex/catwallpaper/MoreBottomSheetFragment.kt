/*
 * A bottom sheet that offers share, save, set as wallpaper and set for home and lock. Each row
 * calls the matching method on the host and then dismisses the sheet. The listener is taken in
 * onAttach, and only when the host context implements OnMoreClickListener. With any other host the
 * safe calls do nothing, so a tap just closes the sheet.
 */
package com.prisanex.catwallpaper

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class MoreBottomSheetFragment : BottomSheetDialogFragment() {

    interface OnMoreClickListener {
        fun onShareClick()
        fun onSaveClick()
        fun onSetWallpaperClick()
        fun setWallpaperForHomeAndLock()
    }

    private var onMoreClickListener: OnMoreClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context passed here is the host activity, so the host has to implement the interface
        // itself for the callbacks to arrive.
        if (context is OnMoreClickListener) {
            onMoreClickListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.more_bottom_sheet, container, false)

        view.findViewById<TextView>(R.id.tvShare).setOnClickListener {
            onMoreClickListener?.onShareClick()
            dismiss()
        }

        view.findViewById<TextView>(R.id.tvSave).setOnClickListener {
            onMoreClickListener?.onSaveClick()
            dismiss()
        }

        view.findViewById<TextView>(R.id.tvSetAsWallpaper).setOnClickListener {
            onMoreClickListener?.onSetWallpaperClick()
            dismiss()
        }

        view.findViewById<TextView>(R.id.tvSetAsWallpaperLock).apply {
            // The home-and-lock row is shown only on API 24 (N) and above, where WallpaperManager
            // can set the lock-screen wallpaper separately; on older versions it is hidden and
            // cannot be tapped.
            this.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) View.VISIBLE else View.GONE
        }.setOnClickListener {
            onMoreClickListener?.setWallpaperForHomeAndLock()
            dismiss()
        }
        return view
    }
}

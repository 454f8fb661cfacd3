/*
 * Saves images from a path or URL as PNG files in a public pictures folder. download writes into
 * the folder that init picks, so init should run first: it uses a CatWallpaper folder under
 * Pictures and falls back to Downloads when that folder cannot be created. download loads the
 * bitmap with Glide on a new thread, writes the file, asks the media scanner to index it, and then
 * calls the callback on that background thread.
 */
package com.prisanex.catwallpaper.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment

import com.bumptech.glide.Glide
import com.prisanex.catwallpaper.common.FOLDER_NAME

import java.io.File
import java.io.FileOutputStream

object FileUtil {

    private var mFolder: File? = null

    fun init() {
        mFolder = File(
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}" +
                    "${File.separator}${FOLDER_NAME}"
        )
        val result = if (mFolder?.exists() == false) mFolder?.mkdirs() else true
        if (!result!!) {
            mFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        }
    }

    fun download(context: Context, path: String, callBack: DownloadCallBack?) {
        Thread {
            try {
                // get() blocks this worker thread until the bitmap has loaded; a load failure
                // throws and ends in onFail.
                val bitmap =
                    Glide.with(context).asBitmap().load(path).submit().get()
                // Files are named by the current time in milliseconds, so two saves in the same
                // millisecond get the same name.
                val file = File(mFolder, "${System.currentTimeMillis()}.png")
                val outputStream =
                    FileOutputStream(file)
                // Closed before the broadcast and the callback, also when compress fails or
                // throws; a failed write (storage full) reaches onFail, not onSuccess.
                outputStream.use { check(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(file)
                    )
                )
                callBack?.onSuccess()
            } catch (e: Exception) {
                e.printStackTrace()
                callBack?.onFail()
            }
        }.start()
    }
}

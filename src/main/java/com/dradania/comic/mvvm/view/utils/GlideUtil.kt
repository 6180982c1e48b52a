/*
 * Loads an image by URL through Glide as a bitmap. It writes the bitmap as a JPEG at quality 100
 * into the app's external Downloads files directory under the given name. The write happens in
 * Glide's ready callback, so the function returns before the file exists.
 */
package com.dradania.comic.mvvm.view.utils

import android.graphics.Bitmap
import android.os.Environment

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun downloadImg(activity: FragmentActivity, url: String, fileName: String) {
    Glide.with(activity)
        .asBitmap()
        .load(url)
        .into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap?>?
            ) {
//把图片保存到SDCard
                val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
                // getExternalFilesDir returns null when external storage is unavailable, and then
                // nothing is saved.
                if (dir != null) {
                    if (!File(dir).exists()) {
                        val f = File(dir)
                        if (!f.exists()) {
                            f.mkdirs()
                        }
                    }

                    // fileName is joined to the directory as given, so it should be a bare name.
                    // An existing file with that name is overwritten, because FileOutputStream
                    // opens without append.
                    val file = File("$dir/$fileName")
                    try {
                        // use closes the stream even if compress throws, and IO errors are only
                        // printed.
                        BufferedOutputStream(FileOutputStream(file)).use { out ->
                            resource.compress(Bitmap.CompressFormat.JPEG, 100, out)
                            out.flush()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }


                }
            }
        })
}

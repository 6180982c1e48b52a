/*
 * Checks that downloadImg writes the image served by the test server into the app's external
 * Downloads folder under the given name. The file is re-encoded as JPEG whatever its extension
 * says.
 */
package com.dradania.comic.mvvm.view.utils

import android.os.Environment
import androidx.fragment.app.FragmentActivity
import com.dradania.comic.ServerTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import stub.server.ComicServer
import java.io.File

class GlideUtilTest : ServerTest() {

    @Test
    fun savesTheImageAsJpegInDownloads() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cover.png")
        // Deleting first makes the wait for a non-empty file observe this download, not an earlier
        // one.
        file.delete()
        downloadImg(activity, "http://127.0.0.1:${ComicServer.PORT}/files/cover.png", "cover.png")
        waitUntil { file.length() > 0 }
        val bytes = file.readBytes()
        // JPEG data starts with the bytes FF D8; masking with 0xFF turns the signed bytes into
        // values from 0 to 255.
        assertEquals(listOf(0xFF, 0xD8), listOf(bytes[0].toInt() and 0xFF, bytes[1].toInt() and 0xFF))
    }
}

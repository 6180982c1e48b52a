/*
 * Downloads one URL to a file on a background thread and reports the result on the main thread.
 */
package kit.base.common.util.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL

class DownloadTask(private val context: Context, private val url: String, private val name: String) {
    var path: String? = null
    var callback: ((Throwable?) -> Unit)? = null

    fun start() {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val error = try {
                // Uses the app's files directory when path is unset; an existing file of the same
                // name is overwritten.
                val dir = File(path ?: context.filesDir.absolutePath)
                dir.mkdirs()
                URL(url).openStream().use { input -> File(dir, name).outputStream().use { input.copyTo(it) } }
                null
            } catch (e: Exception) {
                e
            }
            // Null means success; callback is read when the result is posted, so it may be set
            // after start.
            main.post { callback?.invoke(error) }
        }.start()
    }
}

/*
 * Download result handler for JoIntFragment. It clears the downloading flag, shows a toast on
 * failure, and otherwise opens the saved package for install.
 */
package kit.comic.main.mvvm.view.callback

import android.content.Intent
import androidx.core.content.FileProvider
import com.dradania.comic.mvvm.view.fragment.JoIntFragment
import com.library.core.utils.ToastUtils
import java.io.File

class DownloadCallback(private val fragment: JoIntFragment, private val file: File) : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        fragment.isDownloading = false
        val activity = fragment.activity ?: return
        if (error != null) return ToastUtils.show(activity, "下载失败，请重试")
        // The authority must match the file provider declared for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}

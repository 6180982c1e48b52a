/*
 * Opens an ad's URL in whichever app handles it. An ad with no URL is ignored.
 */
package app.comic.core.mvvm.ui.util

import android.content.Intent
import android.net.Uri
import com.dradania.comic.app.App
import com.dradania.comic.mvvm.model.bean.AD
import kit.base.common.util.ActivityStack

object AdClickHandler {
    fun handleClick(ad: AD, position: String, extra: String) {
        val url = ad.url ?: return
        // Falls back to the application context when no activity is current. The new-task flag is
        // needed for a start from that context.
        val context = ActivityStack.currentActivity() ?: App.contextGlobal
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/*
 * Puts a rendered native ad into a container, and forwards render failure, show and click events
 * to an ad load callback.
 */
package app.comic.reader.mvvm.view.utils

import android.app.Activity
import android.view.ViewGroup
import app.comic.reader.mvvm.view.listener.AdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener

class NativeAdListener(
    val ad: GMNativeAd,
    val callback: AdLoadCallback,
    val activity: Activity,
    val container: ViewGroup
) : GMNativeAdListener {
    override fun onRenderSuccess() {
        // When there is no express view or the activity is finishing, nothing is added and the
        // callback is not told.
        val view = ad.expressView ?: return
        if (activity.isFinishing) return
        // Clears the container first, so a repeated render replaces the ad instead of stacking a
        // second one.
        container.removeAllViews()
        container.addView(view)
    }

    override fun onRenderFail(msg: String) = callback.onFail(msg)

    override fun onAdShow() = callback.onShow()

    override fun onAdClick() = callback.onClick()
}

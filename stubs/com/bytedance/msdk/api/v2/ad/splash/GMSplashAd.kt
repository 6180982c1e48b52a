// Stand-in for the GroMore ad SDK (an ad service, not rebuilt): splash ads; a tap on the ad, or three
// seconds, ends it.
package com.bytedance.msdk.api.v2.ad.splash

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.GMAd

interface GMSplashAdLoadCallback {
    fun onAdLoadTimeout()
    fun onSplashAdLoadFail(error: AdError)
    fun onSplashAdLoadSuccess()
}

class GMSplashAd(activity: Activity, val adUnitId: String) : GMAd(activity) {
    private var onAdDismiss: (() -> Unit)? = null

    fun setAdSplashListener(onAdDismiss: () -> Unit) {
        this.onAdDismiss = onAdDismiss
    }

    fun loadAd(callback: GMSplashAdLoadCallback) =
        load(callback::onSplashAdLoadSuccess, callback::onSplashAdLoadFail, callback::onAdLoadTimeout)

    fun showAd(container: ViewGroup) {
        showIn(container) { dismiss() }
        container.postDelayed({ dismiss() }, 3000)
    }

    private fun dismiss() {
        if (!isReady) return
        destroy()
        onAdDismiss?.invoke()
    }
}

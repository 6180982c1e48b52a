// Stand-in for the GroMore ad SDK (an ad service, not rebuilt): interstitial and full-screen video ads.
package com.bytedance.msdk.api.v2.ad.interstitialFull

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.GMAd

interface GMInterstitialFullAdLoadCallback {
    fun onInterstitialFullAdLoad()
    fun onInterstitialFullCached()
    fun onInterstitialFullLoadFail(error: AdError)
}

class GMInterstitialFullAd(activity: Activity) : GMAd(activity) {
    fun loadAd(callback: GMInterstitialFullAdLoadCallback) = load({
        callback.onInterstitialFullAdLoad()
        callback.onInterstitialFullCached()
    }, callback::onInterstitialFullLoadFail)

    fun showAd(activity: Activity) = showIn(activity.findViewById<ViewGroup>(android.R.id.content)) { destroy() }
}

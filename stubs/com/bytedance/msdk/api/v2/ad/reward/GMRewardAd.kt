// Stand-in for the GroMore ad SDK (an ad service, not rebuilt): rewarded video ads.
package com.bytedance.msdk.api.v2.ad.reward

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.GMAd

interface GMRewardedAdLoadCallback {
    fun onRewardVideoAdLoad()
    fun onRewardVideoCached()
    fun onRewardVideoLoadFail(error: AdError)
}

class GMRewardAd(activity: Activity) : GMAd(activity) {
    fun loadAd(callback: GMRewardedAdLoadCallback) = load({
        callback.onRewardVideoAdLoad()
        callback.onRewardVideoCached()
    }, callback::onRewardVideoLoadFail)

    fun showRewardAd(activity: Activity) = showIn(activity.findViewById<ViewGroup>(android.R.id.content)) { destroy() }
}

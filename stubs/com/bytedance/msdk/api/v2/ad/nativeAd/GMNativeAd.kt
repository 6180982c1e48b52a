// Stand-in for the GroMore ad SDK (an ad service, not rebuilt): native and banner ads.
package com.bytedance.msdk.api.v2.ad.nativeAd

import android.content.Context
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.GMAd

interface GMNativeAdLoadCallback {
    fun onAdLoaded(list: MutableList<GMNativeAd>)
    fun onAdLoadedFail(error: AdError)
}

interface GMNativeAdListener {
    fun onRenderSuccess()
    fun onRenderFail(msg: String)
    fun onAdShow()
    fun onAdClick()
}

class GMNativeAd(context: Context) : GMAd(context) {
    private var listener: GMNativeAdListener? = null

    fun loadAd(callback: GMNativeAdLoadCallback) = load({ callback.onAdLoaded(mutableListOf(this)) }, callback::onAdLoadedFail)

    fun setNativeAdListener(listener: GMNativeAdListener) {
        this.listener = listener
    }

    fun render() {
        val listener = listener ?: return
        if (!isReady) return listener.onRenderFail("ad not loaded")
        createView { listener.onAdClick() }
        listener.onRenderSuccess()
        listener.onAdShow()
    }
}

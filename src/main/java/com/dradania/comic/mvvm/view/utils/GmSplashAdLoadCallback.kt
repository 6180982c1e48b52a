/*
 * Bridges a splash ad load to the app's AdLoadCallback. A timeout and a load error both arrive as
 * onFail. On success the ad is stored in the group with a destroy hook and reported, and it is
 * shown in the container if ready.
 */
package com.dradania.comic.mvvm.view.utils

import android.view.ViewGroup

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.dradania.comic.mvvm.model.bean.AdGroup

import app.comic.reader.mvvm.view.listener.AdLoadCallback

class GmSplashAdLoadCallback(
    val callback:AdLoadCallback,
    val adGroup:AdGroup,
    val ad:GMSplashAd,
    val container: ViewGroup):GMSplashAdLoadCallback{
    override fun onAdLoadTimeout() {
        // A timeout reaches the caller through the same failure path with a fixed message, so only
        // that text tells it apart from an SDK error.
        callback.onFail("广告加载超时")
    }

    override fun onSplashAdLoadFail(error: AdError) {
        callback.onFail(error.toString())
    }

    override fun onSplashAdLoadSuccess() {
        adGroup.adObject = ad
        adGroup.destroy = {
            val adObject = adGroup.adObject as GMSplashAd?
            adObject?.destroy()
        }
        callback.onLoaded(adGroup)
        if (ad.isReady){
            ad.showAd(container)
        }
    }

}

/*
 * Bridges an interstitial full-screen ad load to the app's AdLoadCallback. On load it stores the
 * ad in the ad group with a destroy hook and reports the group. It then shows the ad on the
 * activity if the SDK marks it ready. Cache and failure events are forwarded to the callback.
 */
package com.dradania.comic.mvvm.view.utils

import android.app.Activity

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.dradania.comic.mvvm.model.bean.AdGroup

import app.comic.reader.mvvm.view.listener.AdLoadCallback

class GmFullVideoAdLoadCallback(
    val callback: AdLoadCallback,
    val adGroup: AdGroup,
    val ad: GMInterstitialFullAd,
    val activity: Activity,
) : GMInterstitialFullAdLoadCallback {
    override fun onInterstitialFullAdLoad() {
        adGroup.adObject = ad
        adGroup.destroy = {
            val adObject = adGroup.adObject as GMInterstitialFullAd?
            adObject?.destroy()
        }
        // The listener hears of the load before the ad is shown. If the ad is not ready at this
        // moment, nothing here shows it later.
        callback.onLoaded(adGroup)
        if(ad.isReady){
            ad.showAd(activity)
        }
    }

    override fun onInterstitialFullCached() {
        callback.onCached()
    }

    override fun onInterstitialFullLoadFail(error: AdError) {
        callback.onFail(error.toString())
    }
}

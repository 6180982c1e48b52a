/*
 * Follows the same store, report and show-if-ready flow for an interstitial full-screen ad. Here
 * the callback may be null, and every report to it is skipped in that case.
 */
package com.dradania.comic.mvvm.view.utils

import android.app.Activity

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.dradania.comic.mvvm.model.bean.AdGroup

import app.comic.reader.mvvm.view.listener.AdLoadCallback

class GmInterstitialFullAdLoadCallback( val callback: AdLoadCallback?,
    val adGroup: AdGroup,
    val ad: GMInterstitialFullAd,
    val activity: Activity
) : GMInterstitialFullAdLoadCallback {
    override fun onInterstitialFullAdLoad() {
        adGroup.adObject = ad
        adGroup.destroy = {
            val adObject = adGroup.adObject as GMInterstitialFullAd?
            adObject?.destroy()
        }
        // With a null callback the ad is still stored in the group and shown; only the
        // notifications are dropped.
        callback?.onLoaded(adGroup)
        if(ad.isReady){
            ad.showAd(activity)
        }
    }

    override fun onInterstitialFullCached() {
        callback?.onCached()
    }

    override fun onInterstitialFullLoadFail(error: AdError) {
        callback?.onFail(error.toString())
    }
}

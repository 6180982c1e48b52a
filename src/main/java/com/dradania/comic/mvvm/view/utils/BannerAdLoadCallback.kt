/*
 * Handles the result of a native ad load for a banner slot. On success it stores the first loaded
 * ad in the ad group with a destroy hook and reports the group to the callback. It then attaches a
 * NativeAdListener and renders the ad for the container. On failure it passes only the error text
 * on.
 */
package com.dradania.comic.mvvm.view.utils

import android.app.Activity
import android.view.ViewGroup

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.dradania.comic.mvvm.model.bean.AdGroup

import app.comic.reader.mvvm.view.listener.AdLoadCallback
import app.comic.reader.mvvm.view.utils.NativeAdListener

class BannerAdLoadCallback(
    val adGroup: AdGroup,
    val callback: AdLoadCallback,
    val activity: Activity,
    val container: ViewGroup
) : GMNativeAdLoadCallback {
    override fun onAdLoaded(list: MutableList<GMNativeAd>) {
        // Only the first ad of the list is used, and an empty list throws here before any callback
        // runs.
        adGroup.adObject = list[0]
        // The hook reads adObject when it runs, so it destroys whatever the group holds at that
        // time.
        adGroup.destroy = {

            val adObject = adGroup.adObject as GMNativeAd?
            adObject?.destroy()
        }
        callback.onLoaded(adGroup)
        list[0]?.let {
            it.setNativeAdListener(NativeAdListener(it, callback, activity, container))
            it.render()

        }
    }

    override fun onAdLoadedFail(error: AdError) {
        callback.onFail(error.toString())
    }
}

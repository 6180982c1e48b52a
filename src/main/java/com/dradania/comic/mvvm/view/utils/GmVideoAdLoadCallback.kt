/*
 * Bridges a rewarded video ad load and keeps two loading flags in step: the shared RewardAdState
 * flag and the request's own flag. On load it clears the shared flag, stores the ad with a destroy
 * hook and shows it if ready. It then notifies both the AdLoadCallback and the request's callback.
 * On failure it reports the error and clears both flags.
 */
package com.dradania.comic.mvvm.view.utils

import android.app.Activity

import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback
import com.dradania.comic.mvvm.model.bean.AdGroup

import app.comic.reader.mvvm.view.ad.reward.RewardAdRequest
import app.comic.reader.mvvm.view.listener.AdLoadCallback
import app.comic.reader.mvvm.view.utils.RewardAdState

class GmVideoAdLoadCallback(
    val callback:AdLoadCallback,
    val holder: RewardAdRequest,
    val adGroup: AdGroup,
    val ad: GMRewardAd,
    val activity: Activity) : GMRewardedAdLoadCallback {
    override fun onRewardVideoAdLoad() {
        // On success only the shared flag is cleared here, while the failure path also resets
        // holder.loading.
        RewardAdState.loading = false

        adGroup.adObject = ad
        adGroup.destroy = {
            val adObject = adGroup.adObject as GMRewardAd?
            adObject?.destroy()
        }
        // Unlike the other load callbacks, the ad is shown before the listeners are told of the
        // load.
        if(ad.isReady){
            ad.showRewardAd(activity)
        }
        callback.onLoaded(adGroup)
        holder.callback.onLoaded()
    }

    override fun onRewardVideoCached() {
        callback.onCached()
    }

    override fun onRewardVideoLoadFail(error: AdError) {
        callback.onFail(error.toString())
        RewardAdState.loading = false
        holder.loading = false
    }
}

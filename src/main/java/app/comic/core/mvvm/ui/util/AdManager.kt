/*
 * Starts each kind of ad load and returns a new AdGroup at once, before the SDK answers. The
 * AdGroup is handed to a callback class specific to that ad kind, together with the SDK ad object
 * and the caller's callback. Every call creates a fresh SDK ad object, so repeated calls start
 * independent loads. Reward loads also raise two loading flags that nothing in this object lowers.
 */
package app.comic.core.mvvm.ui.util

import android.app.Activity
import android.view.ViewGroup
import app.comic.reader.mvvm.view.ad.reward.RewardAdRequest
import app.comic.reader.mvvm.view.listener.AdLoadCallback
import app.comic.reader.mvvm.view.utils.RewardAdState
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.dradania.comic.mvvm.model.bean.AdGroup
import com.dradania.comic.mvvm.view.utils.BannerAdLoadCallback
import com.dradania.comic.mvvm.view.utils.GmFullVideoAdLoadCallback
import com.dradania.comic.mvvm.view.utils.GmInterstitialFullAdLoadCallback
import com.dradania.comic.mvvm.view.utils.GmSplashAdLoadCallback
import com.dradania.comic.mvvm.view.utils.GmVideoAdLoadCallback
import com.dradania.comic.mvvm.view.utils.NativeAdLoadCallback

object AdManager {

    /**
     * The container goes to the callback, not to the ad, and this method returns before the load
     * completes.
     */
    fun loadSplashAd(activity: Activity, container: ViewGroup, adUnitId: String, callback: AdLoadCallback) = AdGroup().also {
        val ad = GMSplashAd(activity, adUnitId)
        ad.loadAd(GmSplashAdLoadCallback(callback, it, ad, container))
    }

    /**
     * Only starts a load; the callback receives the activity. Unlike the other methods, this one
     * accepts a null callback.
     */
    fun showInterstitialAd(activity: Activity, callback: AdLoadCallback?) = AdGroup().also {
        val ad = GMInterstitialFullAd(activity)
        ad.loadAd(GmInterstitialFullAdLoadCallback(callback, it, ad, activity))
    }

    /**
     * Uses the same interstitial-full ad type as showInterstitialAd; only the callback class
     * differs.
     */
    fun loadFullVideoAd(activity: Activity, callback: AdLoadCallback) = AdGroup().also {
        val ad = GMInterstitialFullAd(activity)
        ad.loadAd(GmFullVideoAdLoadCallback(callback, it, ad, activity))
    }

    /**
     * Both the shared flag and the request's flag are set before the load starts, and nothing in
     * this method clears them.
     */
    fun loadRewardAd(activity: Activity, request: RewardAdRequest, callback: AdLoadCallback) = AdGroup().also {
        RewardAdState.loading = true
        request.loading = true
        val ad = GMRewardAd(activity)
        ad.loadAd(GmVideoAdLoadCallback(callback, request, it, ad, activity))
    }

    /**
     * Banner and native loads both use GMNativeAd and differ only in the callback class, whose
     * arguments start with the AdGroup.
     */
    fun loadBannerAd(activity: Activity, container: ViewGroup, callback: AdLoadCallback) = AdGroup().also {
        GMNativeAd(activity).loadAd(BannerAdLoadCallback(it, callback, activity, container))
    }

    fun loadNativeAd(activity: Activity, container: ViewGroup, callback: AdLoadCallback) = AdGroup().also {
        GMNativeAd(activity).loadAd(NativeAdLoadCallback(it, callback, activity, container))
    }
}

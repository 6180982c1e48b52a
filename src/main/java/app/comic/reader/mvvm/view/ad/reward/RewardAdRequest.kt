/*
 * Holds one reward-ad request's loading flag and the callback to run once the ad has loaded.
 */
package app.comic.reader.mvvm.view.ad.reward

class RewardAdRequest(val callback: Callback) {
    var loading = false

    fun interface Callback {
        fun onLoaded()
    }
}

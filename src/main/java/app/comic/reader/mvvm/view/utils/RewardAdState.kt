/*
 * Process-wide flag showing that a reward ad is loading; AdManager sets it to true.
 */
package app.comic.reader.mvvm.view.utils

object RewardAdState {
    var loading = false
}

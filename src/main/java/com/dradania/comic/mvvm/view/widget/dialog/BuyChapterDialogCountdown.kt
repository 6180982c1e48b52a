/*
 * Runs a once-per-second countdown on BuyChapterDialog that keeps the pay layout hidden while time
 * remains. It shows the pay layout once the count reaches zero, or at once if the count was never
 * positive. The remaining seconds live in the dialog's countdown field.
 */
package com.dradania.comic.mvvm.view.widget.dialog

import android.view.View

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun BuyChapterDialog.runCountdown() {
    when {
        countdown > 0 -> {
            // The job is kept in timerJob and runs in the dialog's lifecycleScope, so it is
            // cancelled with that lifecycle. countdown is decremented in place, so the remaining
            // seconds stay on the dialog.
            timerJob = lifecycleScope.launch {
                while (true) {
                    if (countdown > 0) {
                        // Each part is zero-padded to two digits: countdown 3725 gives 01, 02 and
                        // 05, shown as 01:02:05. Hours of 100 or more print every digit.
                        val h = (countdown / 3600).let {
                            if (it < 10) {
                                "0$it"
                            } else {
                                "$it"
                            }
                        }
                        val m = ((countdown % 3600) / 60).let {
                            if (it < 10) {
                                "0$it"
                            } else {
                                "$it"
                            }
                        }
                        val s = (countdown % 3600 % 60).let {
                            if (it < 10) {
                                "0$it"
                            } else {
                                "$it"
                            }
                        }
                        getVb().tvCountdown.text = "$h:$m:$s"
                        getVb().tvWithdraw.visibility = View.GONE
                        // layoutToPay stays visible only when it and rvClub are both already
                        // visible; otherwise it is hidden while counting.
                        if (!(getVb().layoutToPay.visibility == View.VISIBLE && getVb().rvClub.visibility == View.VISIBLE)) {
                            getVb().layoutToPay.visibility = View.GONE
                        }
                        // Waiting before the decrement keeps each shown value on screen for a full
                        // second.
                        delay(1000)
                        countdown--
                    } else {
                        getVb().layoutToPay.visibility = View.VISIBLE
                        break
                    }
                }
            }
        }
        else -> {
            getVb().layoutToPay.visibility = View.VISIBLE
        }
    }
}

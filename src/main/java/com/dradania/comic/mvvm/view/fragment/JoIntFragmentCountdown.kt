/*
 * Counts down once per second from the fragment's shared countdownSeconds, writing it as HH:MM:SS
 * into tvCountdown and decrementing after each display. When the count reaches zero, the coupon
 * state is set to 2. Leaving early because the activity is finishing skips that update.
 */
package com.dradania.comic.mvvm.view.fragment

import kotlinx.coroutines.delay

/**
 * 倒數計時
 */
internal suspend fun JoIntFragment.countdown(){
    while (countdownSeconds > 0) {
        if (activity?.isFinishing!!) {
            break
        }
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05.
        val hours = countdownSeconds / 3600
        val minutes = countdownSeconds % 3600 / 60
        val seconds = countdownSeconds % 60
        val hoursBuilder = if (hours > 9) hours.toString() else "0$hours"
        val minutesBuilder = if (minutes > 9) minutes.toString() else "0$minutes"
        val secondsBuilder = StringBuilder()
        if (seconds > 9) secondsBuilder.append(seconds.toString()) else secondsBuilder.append(("0$seconds"))
        binding.tvCountdown.text = StringBuilder().apply {
            append(hoursBuilder)
            append(":")
            append(minutesBuilder)
            append(":")
            append(secondsBuilder)
        }
        countdownSeconds--
        delay(1000)
    }

    if (countdownSeconds <= 0) {
        couponViewModel.updateCouponState(2)
    }
}

/*
 * A user counts as VIP when isvip is above zero; with no user, the result is not VIP.
 */
package com.app.main.mvvm.view.utils

import app.comic.core.global.AppConfig

object VipUtils {
    fun isVip() = (AppConfig.userInfo?.isvip ?: 0) > 0
}

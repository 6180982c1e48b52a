/*
 * Ads show only to users who are not VIP and only when the remote config has an adDisplay section.
 */
package app.comic.core.mvvm.ui.util

import app.comic.core.global.AppConfig
import com.app.main.mvvm.view.utils.VipUtils

object AdUtils {
    fun canShowAd() = !VipUtils.isVip() && AppConfig.config.adDisplay != null
}

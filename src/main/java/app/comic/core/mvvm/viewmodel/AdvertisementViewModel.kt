/*
 * Requests ads of a given type and hands the response to the view. It also exposes the floating-ad
 * config as text.
 */
package app.comic.core.mvvm.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.comic.core.global.AppConfig
import app.comic.core.mvvm.contract.AdvertisementView
import com.dradania.comic.mvvm.model.ApiService
import com.library.core.base.BaseViewModel
import java.lang.ref.WeakReference

class AdvertisementViewModel : BaseViewModel<AdvertisementView>() {
    var context: WeakReference<Context?>? = null
    var adType = ""
    /**
     * An alias for the base class's owner, so assigning viewGroup replaces that owner.
     */
    var viewGroup: LifecycleOwner
        get() = owner
        set(value) {
            owner = value
        }

    /**
     * Yields the string "null" when adDisplay or floatingAd is missing, because toString is called
     * on a nullable value.
     */
    fun configValue() = AppConfig.config.adDisplay?.floatingAd.toString()

    fun requestAd(type: String) = request({ ApiService.api.ads(type) }) { view.getAD(it) }
}

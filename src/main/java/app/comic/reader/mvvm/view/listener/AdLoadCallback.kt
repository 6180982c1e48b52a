/*
 * Callback for the outcome of an ad load. Only onLoaded and onFail must be implemented; the other
 * methods default to doing nothing.
 */
package app.comic.reader.mvvm.view.listener

import com.dradania.comic.mvvm.model.bean.AdGroup

interface AdLoadCallback {
    fun onLoaded(adGroup: AdGroup)

    fun onCached() {}

    fun onFail(msg: String)

    fun onShow() {}

    fun onClick() {}
}

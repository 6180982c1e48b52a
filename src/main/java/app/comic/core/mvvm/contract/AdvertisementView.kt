/*
 * Callback that a view implements to receive the list of ads loaded for it.
 */
package app.comic.core.mvvm.contract

import com.dradania.comic.mvvm.model.bean.AD
import com.library.core.base.BaseView
import com.melvitix.tools.bean.Bean

interface AdvertisementView : BaseView {
    fun getAD(bean: Bean<List<AD>>)
}

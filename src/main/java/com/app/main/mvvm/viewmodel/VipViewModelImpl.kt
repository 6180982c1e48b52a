/*
 * Runs each VIP purchase request and passes the raw response to the matching view method. Only pay
 * items are also cached in AppConfig, and only when the code is 200.
 */
package com.app.main.mvvm.viewmodel

import app.comic.core.global.AppConfig
import com.app.main.mvvm.contract.VipView
import com.app.main.mvvm.contract.VipViewModel
import com.dradania.comic.mvvm.model.ApiService
import com.library.core.base.BaseViewModel

class VipViewModelImpl : BaseViewModel<VipView>(), VipViewModel {
    /**
     * A getter, so each request reads ApiService.api again instead of holding one instance.
     */
    private val api get() = ApiService.api

    override fun getPayItems(t: String) = request({ api.payItems(t) }) {
        // A failed response leaves the previously cached list in place but still reaches the view.
        if (it.code == 200) AppConfig.payItems = it.data
        view.onPayItemsLoaded(it)
    }

    override fun getCheckoutCounter(type: Int) = request({ api.checkoutCounters(type) }) { view.onCheckoutCounterLoaded(it) }

    override fun createOrder(comicId: String, payType: Int, id: String) =
        request({ api.createOrder(comicId, payType, id) }) { view.onPayDataLoaded(it) }

    override fun queryPayResult() = request({ api.payResult() }) { view.onPayResult(it) }
}

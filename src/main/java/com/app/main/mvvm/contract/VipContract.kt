/*
 * Each VipViewModel request is answered through a matching VipView method: getPayItems by
 * onPayItemsLoaded, getCheckoutCounter by onCheckoutCounterLoaded, createOrder by onPayDataLoaded,
 * and queryPayResult by onPayResult.
 */
package com.app.main.mvvm.contract

import com.dradania.comic.mvvm.model.bean.PayItem
import com.dradania.comic.mvvm.model.bean.PayResult
import com.library.core.base.BaseView
import com.melvitix.tools.bean.Bean

interface VipViewModel {
    fun getPayItems(t: String)
    fun getCheckoutCounter(type: Int)
    fun createOrder(comicId: String, payType: Int, id: String)
    fun queryPayResult()
}

interface VipView : BaseView {
    fun onPayItemsLoaded(data: Bean<List<PayItem>>)
    fun onCheckoutCounterLoaded(checkoutCounter: Bean<String>)
    fun onPayDataLoaded(data: Bean<String>)
    fun onPayResult(data: Bean<PayResult>)
    fun onRequestFinished(data: Bean<String>)
}

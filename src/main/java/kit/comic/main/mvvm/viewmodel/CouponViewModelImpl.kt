/*
 * Sends coupon queries and state updates to the API and hands each wrapped result to the attached
 * view; attach must run before either call.
 */
package kit.comic.main.mvvm.viewmodel

import com.dradania.comic.mvvm.model.ApiService
import com.library.core.base.BaseViewModel
import kit.comic.main.mvvm.contract.CouponCallback
import kit.comic.main.mvvm.contract.CouponViewModel

class CouponViewModelImpl : BaseViewModel<CouponCallback>(), CouponViewModel {
    override fun loadCoupons(type: Int) = request({ ApiService.api.coupons(type) }) { view.onCouponInfo(it) }

    override fun updateCouponState(state: Int) = request({ ApiService.api.couponState(state) }) { view.onCouponResult(it) }
}

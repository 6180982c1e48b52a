/*
 * Pairs the coupon request calls with the view callbacks that receive their wrapped CouponInfo
 * results; errors arrive through onError.
 */
package kit.comic.main.mvvm.contract

import com.dradania.comic.mvvm.model.bean.CouponInfo
import com.library.core.base.BaseView
import com.melvitix.tools.bean.Bean

interface CouponViewModel {
    fun loadCoupons(type: Int)
    fun updateCouponState(state: Int)
}

interface CouponCallback : BaseView {
    fun onCouponInfo(bean: Bean<CouponInfo>)
    fun onCouponResult(bean: Bean<CouponInfo>)
}

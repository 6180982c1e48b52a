/*
 * Coupon state. The reader treats a missing or zero remainTime as having no coupon to show.
 */
package com.dradania.comic.mvvm.model.bean

data class CouponInfo(val status: Int = 0, val coupon: Coupon? = null) {
    data class Coupon(val amount: String? = null, val remainTime: Long? = null)
}

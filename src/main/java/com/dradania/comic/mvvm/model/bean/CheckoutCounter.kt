/*
 * One payment channel, parsed from the decoded checkout-counter JSON array.
 */
package com.dradania.comic.mvvm.model.bean

data class CheckoutCounter(val type: String = "", val name: String? = null, val conf: Conf? = null) {
    data class Conf(val miniAppId: String? = null, val path: String? = null)
}

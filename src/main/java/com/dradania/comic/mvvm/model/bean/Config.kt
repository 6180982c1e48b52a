/*
 * App config parsed from JSON, with every field nullable. A non-null ipRegular makes App start
 * InitConfigRunnable on a background thread.
 */
package com.dradania.comic.mvvm.model.bean

data class Config(
    val coMember: String? = null,
    val adDisplay: AdDisplay? = null,
    val serviceQQ: String? = null,
    val serviceWechat: String? = null,
    val ipRegular: IpRegular? = null,
) {
    data class AdDisplay(val floatingAd: Int? = null)

    data class IpRegular(val url: String? = null, val prov: String? = null, val city: String? = null)
}

/*
 * User profile, returned by the user and buyChapter calls. isTourist returns the raw tourist Int,
 * not a Boolean, so callers make the comparison themselves.
 */
package com.dradania.comic.mvvm.model.bean

data class UserInfo(
    val idnumber: Long = 0,
    val mobile: String? = null,
    val jointMember: String? = null,
    val tourist: Int = 0,
    val thumb: String? = null,
    val username: String? = null,
    val isvip: Int = 0,
    val vipetime: String? = null,
    val score: Int = 0,
) {
    fun isTourist() = tourist
}

/*
 * Result of the joint-member call: a status and an optional conversion code.
 */
package com.dradania.comic.mvvm.model.bean

data class JointMemberBean(val conversion_code: String? = null, val status: Int = 0)

/*
 * Response wrapper with a code, a message and a payload, defaulting to 0, null and null.
 */
package com.melvitix.tools.bean

data class Bean<T>(val code: Int = 0, val msg: String? = null, val data: T? = null)

/*
 * Order status. The reader refreshes the user only when orderStatus is 1.
 */
package com.dradania.comic.mvvm.model.bean

data class PayResult(val orderStatus: Int = 0)

/*
 * Lets view models hand request failures to the screen through onError.
 */
package com.library.core.base

interface BaseView {
    fun onError(e: Throwable)
}

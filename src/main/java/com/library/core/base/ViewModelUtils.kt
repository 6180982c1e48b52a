/*
 * Fetches the owner's ViewModel and re-attaches a BaseViewModel to this owner on every call, so a
 * retained instance points at the current screen.
 */
package com.library.core.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

object ViewModelUtils {
    fun <T : ViewModel> get(owner: ViewModelStoreOwner, cls: Class<T>): T {
        val viewModel = ViewModelProvider(owner)[cls]
        (viewModel as? BaseViewModel<*>)?.attach(owner)
        return viewModel
    }
}

/*
 * View-model base that, once attached, runs suspend API calls through a FlowLauncher tied to the
 * owner's lifecycle. Results and errors are sent back to the view.
 */
package com.library.core.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.melvitix.tools.base.BaseModel
import com.melvitix.tools.base.FlowLauncher
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.yield

abstract class BaseViewModel<V : BaseView> : ViewModel() {
    lateinit var view: V
    lateinit var owner: LifecycleOwner
    private val model = BaseModel()

    @Suppress("UNCHECKED_CAST")
    fun attach(owner: Any) {
        // The cast to V is unchecked, so a wrong view type surfaces only when view is used; the
        // LifecycleOwner cast fails at once.
        view = owner as V
        this.owner = owner as LifecycleOwner
    }

    protected fun <T> request(api: suspend () -> T, onResult: (T) -> Unit) {
        FlowLauncher<T>().apply {
            // Starts after the caller's current main-thread work, so a fast reply never lands mid-setup.
            request = { model.flowing(api).onStart { yield() } }
            this.onResult = onResult
            onError = { view.onError(it) }
        }.launch(owner)
    }
}

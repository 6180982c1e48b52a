package com.library.core.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.melvitix.tools.base.BaseModel
import com.melvitix.tools.base.FlowLauncher

abstract class BaseViewModel<V : BaseView> : ViewModel() {
    lateinit var view: V
    lateinit var owner: LifecycleOwner
    private val model = BaseModel()

    @Suppress("UNCHECKED_CAST")
    fun attach(owner: Any) {
        view = owner as V
        this.owner = owner as LifecycleOwner
    }

    protected fun <T> request(api: suspend () -> T, onResult: (T) -> Unit) {
        FlowLauncher<T>().apply {
            request = { model.flowing(api) }
            this.onResult = onResult
            onError = { view.onError(it) }
        }.launch(owner)
    }
}

/*
 * Runs the request's flow in the owner's lifecycle scope, passing each value to onResult and
 * caught errors to onError; all three properties must be set before launch, or reading them
 * throws.
 */
package com.melvitix.tools.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FlowLauncher<T> {

    lateinit var request: suspend () -> Flow<T>?
    lateinit var onError: (Throwable) -> Unit
    lateinit var onResult: (T) -> Unit

    /**
     * lifecycleScope cancels this job when the owner is destroyed, which stops collection.
     */
    fun launch(owner: LifecycleOwner): Job = owner.lifecycleScope.launch {
        // nothing is collected when the request yields no flow
        request()?.catch { error: Throwable ->
            //各种异常在这里可以处理
            onError(error)
        }?.collectLatest {
            onResult(it)
        }
    }
}

package com.melvitix.tools.base

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

open class BaseModel {

    // wraps a suspending api call into a flow that emits its single result
    fun <T> flowing(api: suspend () -> T): Flow<T> = flow {
        // The api runs only when collected, and again on each collection.
        emit(api())
    }
}

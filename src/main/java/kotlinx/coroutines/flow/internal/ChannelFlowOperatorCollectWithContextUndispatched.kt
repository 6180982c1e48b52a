@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

// collects the upstream into the collector in the given context without dispatching
private suspend fun <S, T> ChannelFlowOperator<S, T>.collectWithContextUndispatched(
    collector: FlowCollector<T>,
    context: CoroutineContext
) = withContextUndispatched(context, value = collector, block = {
    flowCollect(it)
})

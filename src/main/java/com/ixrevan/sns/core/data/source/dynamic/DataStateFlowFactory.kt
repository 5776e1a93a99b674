package com.ixrevan.sns.core.data.source.dynamic

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.merge

internal object DataStateFlowFactory {

    fun create(flow: Flow<State>) = StateSource(flow, MutableSharedFlow(extraBufferCapacity = 1))

    /**
     * The states of flow; reset() emits null to its collectors, which holds until the next state.
     */
    class StateSource(
        flow: Flow<State>,
        private val resets: MutableSharedFlow<State?>
    ) : Flow<State?> by merge(flow, resets) {
        fun reset() {
            resets.tryEmit(null)
        }
    }
}

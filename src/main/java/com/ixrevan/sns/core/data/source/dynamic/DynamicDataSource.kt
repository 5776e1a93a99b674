package com.ixrevan.sns.core.data.source.dynamic

import com.ixrevan.log.SnsLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Loads one kind of data with func(param, current data) on the dispatcher and keeps the latest
 * result, which observe() replays to each new collector. Loads run one at a time; a failure
 * becomes an error result, kept and emitted like data.
 */
internal class DynamicDataSource<T, P>(
    scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val func: suspend (P?, T?) -> T,
    private val tag: String
) {
    private val flow = MutableSharedFlow<DynamicData<T>>(replay = 1)
    private val mutex = Mutex()

    @Volatile
    private var current: DynamicData<T>? = null

    fun observe(): SharedFlow<DynamicData<T>> = flow.asSharedFlow()

    fun isLoaded() = current?.data != null

    /**
     * Answers the loaded data unless reload is asked or no data is loaded yet.
     */
    suspend fun load(reload: Boolean, param: P? = null): DynamicData<T> = mutex.withLock {
        current?.takeIf { !reload && it.data != null }?.let { return it }
        val result = try {
            DynamicData(withContext(dispatcher) { func(param, current?.data) })
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            SnsLogger.d(tag, "load failed: $e")
            DynamicData(error = e)
        }
        current = result
        flow.emit(result)
        result
    }

    suspend fun get(reload: Boolean, param: P? = null): T = load(reload, param).let { it.data ?: throw it.error!! }

    suspend fun update(param: P? = null) {
        load(true, param)
    }
}

/*
 * Keeps the applicant, required documents, app config and UI strings in four cached sources, each
 * filled by a server call, and exposes them as flows and suspend loaders. A socket message stream
 * drives refreshes. Reinit messages reload config, applicant and documents in that order,
 * data-update messages reload applicant and documents, and token messages store the new token.
 * While the message flow is collected, applicant and documents are also reloaded every two
 * minutes, and token, data-update and reinit-and-resync messages restart that timer. Applicant,
 * documents and config are combined into one nullable state, which a reinit resets first.
 */
package com.ixrevan.sns.core.data.source.dynamic

import com.google.gson.Gson
import com.ixrevan.log.SnsLogger
import com.ixrevan.sns.core.TokenProvider
import com.ixrevan.sns.core.common.SnsSessionHolder
import com.ixrevan.sns.core.common.toTinInfoMap
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.FlowActionType
import com.ixrevan.sns.core.data.model.FlowType
import com.ixrevan.sns.core.data.model.RequiredIdDocStatus
import com.ixrevan.sns.core.data.model.SNSInitConfig
import com.ixrevan.sns.core.data.model.SNSMessage
import com.ixrevan.sns.core.data.model.remote.toAppConfig
import com.ixrevan.sns.core.data.model.remote.toDocumentResult
import com.ixrevan.sns.core.data.model.remote.response.toApplicant
import com.ixrevan.sns.core.data.source.applicant.ApplicantDataSource
import com.ixrevan.sns.core.data.source.common.CommonService
import com.ixrevan.sns.core.data.source.settings.SettingsRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DataRepository(
    private val settingsRepository: SettingsRepository,
    private val applicantDataSource: ApplicantDataSource,
    private val commonService: CommonService,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val tokenProvider: TokenProvider<String>,
) : DataRepositoryApi {

    companion object {
        private const val TAG = "DataRepository"
        /**
         * Two minutes in milliseconds: the wait before the first periodic reload and between later
         * ones.
         */
        private const val RELOAD_INTERVAL = 120 * 1000L
    }

    /**
     * The periodic reload loop. Each schedulePeriodicUpdate call replaces it, and it is cancelled
     * when the message flow fails or stops.
     */
    private var updateJob: Job? = null
    /**
     * The last launched reinit, which the next reinit joins before starting its own.
     */
    private var reinitJob: Job? = null
    /**
     * Serializes reinit calls only while they join and launch; it is released before the launched
     * reloads finish.
     */
    private val reinitLock = Mutex()

    /**
     * When no id is passed, the stored applicant id from settings is fetched; the previous value
     * is ignored.
     */
    private val applicantSource: DynamicDataSource<Applicant, String> = DynamicDataSource(
        scope = scope,
        dispatcher = dispatcher,
        func = { id: String?, _: Applicant? ->
            commonService.fetchApplicant(id ?: settingsRepository.applicantId).toApplicant()
        },
        tag = "DataRepository Applicant"
    )

    /**
     * The parameter and previous value are unused. Each entry of the server's document map becomes
     * a Document keyed by its map key, with a null result where the server sent none.
     */
    private val documentsSource: DynamicDataSource<RequiredIdDocStatus, Unit> = DynamicDataSource(
        scope = scope,
        dispatcher = dispatcher,
        func = { _, _: RequiredIdDocStatus? ->
            commonService.fetchRequiredIdDocs().let { remoteRequiredIdDocs ->
                val documents = remoteRequiredIdDocs.documents.map { e ->
                    Document(e.key, e.value?.toDocumentResult())
                }
                RequiredIdDocStatus(remoteRequiredIdDocs.status, documents, remoteRequiredIdDocs.summary)
            }
        },
        tag = "DataRepository Documents"
    )

    /**
     * The Boolean parameter selects the path. True builds from fetchConfig and merges with the
     * previous config, while false or null runs initConfig with the session's init config, or a
     * default one if none is set. Both send the session locale's language. Documents by countries
     * and the UI config are kept as Gson JSON strings.
     */
    private val configSource: DynamicDataSource<AppConfig, Boolean> = DynamicDataSource(
        scope = scope,
        dispatcher = dispatcher,
        func = { reinit, previous: AppConfig? ->
            val locale = SnsSessionHolder.locale.language
            SnsLogger.i(TAG, "updating config, reinit=$reinit")
            if (reinit == true) {
                // Reinit path: each field the server omits falls back to the previous config.
                // Features are the exception and are taken as sent.
                val config = commonService.fetchConfig(locale)
                // The sdk dictionary keeps String keys with map values, and inside those maps only
                // String keys with String values, dropping maps left empty: {"en": {"a": "x", "b":
                // 1}} gives {"en": {"a": "x"}}. Country states come from the dictionary's
                // "countryStates" entry, parsed the same way. A result where everything was
                // dropped stays an empty map. The previous value is used only when the server sent
                // no dictionary or, for country states, no usable entry.
                AppConfig(
                    config.applicantId ?: previous?.applicantId ?: "<unknown>",
                    config.flowType ?: previous?.flowType ?: FlowType.Standalone,
                    config.idDocSetType ?: previous?.idDocSetType,
                    config.actionId ?: previous?.actionId,
                    config.actionType ?: previous?.actionType ?: FlowActionType.None,
                    config.sdkDict?.mapNotNull { (key, value) ->
                        (key as? String)?.let { name ->
                            (value as? Map<*, *>)?.let { inner ->
                                inner.keys.filterIsInstance<String>()
                                    .mapNotNull { k -> (inner[k] as? String)?.let { k to it } }
                                    .takeIf { it.isNotEmpty() }
                                    ?.toMap()
                                    ?.let { name to it }
                            }
                        }
                    }?.toMap() ?: previous?.sdkDict,
                    config.documentsByCountries?.let { Gson().toJson(it) } ?: previous?.documentsByCountriesMap,
                    config.uiConf?.let { Gson().toJson(it) } ?: previous?.uiConf,
                    config.features,
                    config.initMetadata ?: previous?.initMetadata,
                    config.tinCountryInfo?.toTinInfoMap() ?: previous?.tinCountryInfo,
                    // the country states are nested in the sdk dictionary
                    config.sdkDict?.mapNotNull { (key, value) ->
                        (key as? String)?.let { name ->
                            (value as? Map<*, *>)?.let { inner ->
                                inner.keys.filterNotNull()
                                    .mapNotNull { k -> inner[k]?.let { k to it } }
                                    .takeIf { it.isNotEmpty() }
                                    ?.toMap()
                                    ?.let { name to it }
                            }
                        }
                    }?.toMap()?.get("countryStates")?.let { states ->
                        states.mapNotNull { (key, value) ->
                            (key as? String)?.let { name ->
                                (value as? Map<*, *>)?.let { inner ->
                                    inner.keys.filterIsInstance<String>()
                                        .mapNotNull { k -> (inner[k] as? String)?.let { k to it } }
                                        .takeIf { it.isNotEmpty() }
                                        ?.toMap()
                                        ?.let { name to it }
                                }
                            }
                        }.toMap()
                    } ?: previous?.countryStates
                )
            } else {
                // This path is also used by loadConfig and loadConfigFlow, which pass false; it
                // does not read the previous config.
                commonService.initConfig(
                    conf = SnsSessionHolder.conf ?: SNSInitConfig(),
                    locale = locale
                ).toAppConfig()
            }
        },
        tag = "DataRepository Config"
    )

    /**
     * Only String values from the server's strings for the session language are kept. The session
     * init config's strings are then laid over them, so a key in both takes the config's value:
     * server {"t": "A", "n": 3} with config {"t": "B"} gives {"t": "B"}. The agreement is fetched
     * on every reload along with the strings.
     */
    private val stringsSource: DynamicDataSource<Strings, Unit> = DynamicDataSource(
        scope = scope,
        dispatcher = dispatcher,
        func = { _, _: Strings? ->
            commonService.fetchStrings(
                locale = SnsSessionHolder.locale.language
            ).filterValues { it is String }.mapValues { e: Map.Entry<String, Any?> -> e.value as String }.toMutableMap().let { map ->
                val agreement = commonService.fetchAgreement()
                // put the strings from the config if they are present
                (SnsSessionHolder.conf ?: SNSInitConfig()).strings?.entries?.forEach { map.put(it.key, it.value) }
                Strings(map, agreement)
            }
        },
        tag = "DataRepository Strings"
    )


    /**
     * The token is read once, when the repository is built, to open the stream. Because of
     * conflate, messages that arrive while one is being handled leave only the newest waiting. The
     * stream is shared while subscribed and stopped five seconds after the last subscriber leaves,
     * which ends the upstream and cancels the periodic reload.
     */
    private val messagesFlow: SharedFlow<SNSMessage.ServerMessage> =
        applicantDataSource.observeMessages(tokenProvider.get())
            .conflate()
            .onEach { msg ->
                SnsLogger.i(TAG, "Socket event: $msg")
                when (msg) {
                    is SNSMessage.ServerMessage.ReinitRequest -> {
                        msg.payload?.token?.let { tokenProvider.update(it) }
                        // The new coroutine is passed in as the scope the reinit job launches in,
                        // so it completes only after those reloads do.
                        scope.launch(dispatcher) {
                            handleReinitRequest(this)
                        }
                    }

                    is SNSMessage.ServerMessage.ReinitAndResync -> {
                        msg.payload?.token?.let { tokenProvider.update(it) }
                        scope.launch(dispatcher) {
                            handleReinitAndResync(this)
                        }
                        // Unlike a plain reinit request, this also restarts the two-minute timer.
                        schedulePeriodicUpdate()
                    }

                    is SNSMessage.ServerMessage.TokenUpdate -> {
                        msg.payload?.token?.let { tokenProvider.update(it) }
                        schedulePeriodicUpdate()
                    }

                    is SNSMessage.ServerMessage.DataUpdate -> {
                        // Reloads only applicant and documents; config and strings stay as they
                        // are.
                        scope.launch(dispatcher) {
                            handleDataUpdate()
                        }
                        schedulePeriodicUpdate()
                    }

                    is SNSMessage.ServerMessage.Heartbeat -> {
                        // do nothing
                    }

                    else -> {
                        // Any other message type is only logged.
                        SnsLogger.d(TAG, "Dropped")
                    }
                }
            }
            .onStart { schedulePeriodicUpdate() }
            .catch { messageError() }
            .onCompletion {
                // Stops the periodic reload once collection ends, including when sharing stops
                // after the five-second timeout.
                updateJob?.cancel()
            }.shareIn(scope, SharingStarted.WhileSubscribed(5000))

    private val applicantFlow = applicantSource.observe()
    private val configFlow = configSource.observe()
    private val documentsFlow = documentsSource.observe()
    private val stringsFlow = stringsSource.observe()

    /**
     * combine emits only after all three flows have emitted once, then again on each change of any
     * of them; the wrapper from DataStateFlowFactory is what reinit resets.
     */
    private val stateSource = DataStateFlowFactory.create(
        combine(
            applicantFlow.conflate(),
            documentsFlow.conflate(),
            configFlow.conflate(),
        ) { applicant, documents, config ->
            State(
                applicant,
                documents,
                config
            )
        }
    )

    /**
     * Holds null until the first combined state arrives, and stays shared for five seconds after
     * the last subscriber leaves.
     */
    private val state = stateSource.stateIn(
        scope,
        SharingStarted.WhileSubscribed(5000),
        null
    )

    /**
     * Both reinit message types run the same reload; they differ only in whether the message
     * handler restarts the periodic timer.
     */
    private suspend fun handleReinitRequest(coroutineScope: CoroutineScope) {
        reinit(coroutineScope)
    }

    private suspend fun handleReinitAndResync(coroutineScope: CoroutineScope) {
        reinit(coroutineScope)
    }

    private suspend fun handleDataUpdate() {
        manualUpdate()
    }

    // Reloads the applicant and the required documents
    private suspend fun manualUpdate() {
        // Applicant first, then documents; this runs for data-update messages and on each periodic
        // tick.
        applicantSource.update()
        documentsSource.update()
    }

    /**
     * Called when the message flow throws; it stops and clears the periodic reload.
     */
    private fun messageError() {
        updateJob?.cancel()
        updateJob = null
    }

    // Waits for the previous reinit to finish before starting a new one
    private suspend fun reinit(coroutineScope: CoroutineScope) {
        // The state is reset before waiting. One reinit at a time joins the previous one, if it is
        // still running, and launches its own, so reinits never overlap.
        stateSource.reset()
        // Config is reloaded with true, taking the merge path, before applicant and documents.
        reinitLock.withLock {
            reinitJob?.join()
            reinitJob = coroutineScope.launch(dispatcher) {
                configSource.update(true)
                applicantSource.update()
                documentsSource.update()
            }
        }
    }

    /**
     * Cancelling the old job first makes each call restart the count: a call at 0 s puts reloads
     * at 120 s, 240 s and so on. Reloads are launched as children of the loop, so cancelling the
     * job also cancels one still running, and a slow reload does not delay the next tick.
     */
    private fun schedulePeriodicUpdate() {
        updateJob?.cancel()
        updateJob = scope.launch(dispatcher) {
            if (!isActive) return@launch

            delay(RELOAD_INTERVAL)
            while (true) {
                ensureActive()
                SnsLogger.i(TAG, "Manually update data")
                launch {
                    manualUpdate()
                }
                if (!isActive) return@launch
                delay(RELOAD_INTERVAL)
            }

        }
    }

    /**
     * Each flow is created once when the repository is built and returned as is on every call.
     */
    override fun getApplicantFlow() = applicantFlow

    override fun getConfigFlow() = configFlow

    override fun getState() = state

    override fun getDocumentsFlow() = documentsFlow

    override fun getMessagesFlow() = messagesFlow

    override fun getStringsFlow(): SharedFlow<DynamicData<Strings>> = stringsFlow

    override fun isApplicantLoaded() = applicantSource.isLoaded()

    override fun isStringsLoaded() = stringsSource.isLoaded()

    override fun isConfigLoaded() = configSource.isLoaded()

    override fun isSettingsLoaded() = applicantSource.isLoaded()

    fun getApplicantDataSource() = applicantDataSource


    /**
     * The id is passed on to the applicant fetch; null falls back to the id in settings.
     */
    override suspend fun loadApplicant(id: String?, reload: Boolean) = applicantSource.load(reload, id)

    override suspend fun getApplicant(id: String?, reload: Boolean): Applicant = applicantSource.get(reload, id)

    override suspend fun loadDocuments(reload: Boolean) = documentsSource.load(reload)

    /**
     * get returns the value itself and load returns the DynamicData wrapper; both pass false as
     * the reload flag.
     */
    override suspend fun loadStringsFlow(): Strings = stringsSource.get(false)

    override suspend fun loadStrings(): DynamicData<Strings> = stringsSource.load(false)

    /**
     * Passing false as the fetch parameter makes the config come from initConfig, never from the
     * reinit merge.
     */
    override suspend fun loadConfig(reload: Boolean) = configSource.get(reload, false)

    override suspend fun loadConfigFlow(reload: Boolean) = configSource.load(reload, false)

    /**
     * True takes the merge path against the current config, and false reruns initConfig. Unlike a
     * reinit message, this does not reset the combined state.
     */
    override suspend fun reinitConfig(reInit: Boolean) {
        configSource.update(reInit)
    }

    override suspend fun reloadApplicant() {
        applicantSource.update()
    }

}

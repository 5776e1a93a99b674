package com.ixrevan.sns.core.data.model.remote

import com.google.gson.Gson
import com.ixrevan.sns.core.common.toTinInfoMap
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.FlowActionType
import com.ixrevan.sns.core.data.model.FlowType

/**
 * The config as the server sends it from sdk/init and sdk/config; any field may be missing.
 * sdkDict maps a name to a map of texts, and its "countryStates" entry maps a country to its states.
 */
class RemoteConfig(
    val applicantId: String?,
    val flowType: FlowType?,
    val idDocSetType: String?,
    val actionId: String?,
    val actionType: FlowActionType?,
    val sdkDict: Map<String, Any?>?,
    val documentsByCountries: Any?,
    val uiConf: Any?,
    val features: Map<String, PhoneCountryMasks>?,
    val initMetadata: Map<String, String>?,
    val tinCountryInfo: List<RemoteLocale>?
)

/**
 * The whole config from this answer alone, with no earlier config to fall back on.
 */
internal fun RemoteConfig.toAppConfig() = AppConfig(
    applicantId ?: "<unknown>",
    flowType ?: FlowType.Standalone,
    idDocSetType,
    actionId,
    actionType ?: FlowActionType.None,
    sdkDict?.stringMaps(),
    documentsByCountries?.let { Gson().toJson(it) },
    uiConf?.let { Gson().toJson(it) },
    features,
    initMetadata,
    tinCountryInfo?.toTinInfoMap(),
    (sdkDict?.get("countryStates") as? Map<*, *>)?.stringMaps()
)

/**
 * Keeps the entries whose value is a map holding string values, and only those values, as
 * DataRepository's reinit does.
 */
private fun Map<*, *>.stringMaps() = mapNotNull { (key, value) ->
    (value as? Map<*, *>)?.mapNotNull { (k, v) -> if (k is String && v is String) k to v else null }
        ?.takeIf { key is String && it.isNotEmpty() }
        ?.let { key as String to it.toMap() }
}.toMap()

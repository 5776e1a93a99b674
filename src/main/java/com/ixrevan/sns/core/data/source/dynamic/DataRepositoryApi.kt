package com.ixrevan.sns.core.data.source.dynamic

import com.ixrevan.sns.core.data.model.Agreement
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.RequiredIdDocStatus
import com.ixrevan.sns.core.data.model.SNSMessage
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

// DataRepository names these by their simple names.
internal typealias Strings = DataRepositoryApi.Strings
internal typealias State = DataRepositoryApi.State

/**
 * The applicant's data as the SDK reads it: each part loaded on demand and observed as it changes.
 */
internal interface DataRepositoryApi {

    /**
     * The texts of the session's language and the agreement; getString is null for a missing key.
     */
    class Strings(val map: Map<String, String>, val agreement: Agreement?) {
        fun getString(key: String): String? = map[key]
    }

    /**
     * The applicant, its documents and the config, each as last loaded.
     */
    data class State(
        val applicant: DynamicData<Applicant>,
        val documents: DynamicData<RequiredIdDocStatus>,
        val config: DynamicData<AppConfig>
    )

    fun getApplicantFlow(): SharedFlow<DynamicData<Applicant>>

    fun getConfigFlow(): SharedFlow<DynamicData<AppConfig>>

    fun getState(): StateFlow<State?>

    fun getDocumentsFlow(): SharedFlow<DynamicData<RequiredIdDocStatus>>

    fun getMessagesFlow(): SharedFlow<SNSMessage.ServerMessage>

    fun getStringsFlow(): SharedFlow<DynamicData<Strings>>

    fun isApplicantLoaded(): Boolean

    fun isStringsLoaded(): Boolean

    fun isConfigLoaded(): Boolean

    fun isSettingsLoaded(): Boolean

    suspend fun loadApplicant(id: String? = null, reload: Boolean = false): DynamicData<Applicant>

    suspend fun getApplicant(id: String? = null, reload: Boolean = false): Applicant

    suspend fun loadDocuments(reload: Boolean = false): DynamicData<RequiredIdDocStatus>

    suspend fun loadStringsFlow(): Strings

    suspend fun loadStrings(): DynamicData<Strings>

    suspend fun loadConfig(reload: Boolean = false): AppConfig

    suspend fun loadConfigFlow(reload: Boolean = false): DynamicData<AppConfig>

    suspend fun reinitConfig(reInit: Boolean)

    suspend fun reloadApplicant()
}

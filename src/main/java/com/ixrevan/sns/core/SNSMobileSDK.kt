/*
 * Runs one verification session. launch reads the server address from manifest meta-data, builds
 * an HTTP client that adds and refreshes the access token, and starts a coroutine on the
 * activity's main executor that loads config, strings, applicant and documents and then follows
 * the repository's state. Each state update passes through onData, which sends errors to fail and
 * maps the applicant's review to an SNSSDKState; setState reports only real changes to the handler
 * and the screen. fail and close end the session: both report completion and cancel the scope, and
 * fail also dismisses the screen. launch must come first, since it sets scope and screen.
 */
package com.ixrevan.sns.core

import android.app.Activity
import android.content.pm.PackageManager
import com.ixrevan.log.SnsLogger
import com.ixrevan.sns.core.common.SnsSessionHolder
import com.ixrevan.sns.core.data.listener.SNSActionResultHandler
import com.ixrevan.sns.core.data.listener.SNSCompleteHandler
import com.ixrevan.sns.core.data.listener.SNSErrorHandler
import com.ixrevan.sns.core.data.listener.SNSEvent
import com.ixrevan.sns.core.data.listener.SNSEventHandler
import com.ixrevan.sns.core.data.listener.SNSStateChangedHandler
import com.ixrevan.sns.core.data.listener.TokenExpirationHandler
import com.ixrevan.sns.core.data.model.Applicant
import com.ixrevan.sns.core.data.model.AppConfig
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.SNSCompletionResult
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.data.model.SNSSDKState
import com.ixrevan.sns.core.data.source.applicant.ApplicantDataSource
import com.ixrevan.sns.core.data.source.common.CommonService
import com.ixrevan.sns.core.data.source.dynamic.DataRepository
import com.ixrevan.sns.core.data.source.dynamic.DataRepositoryApi
import com.ixrevan.sns.core.data.source.settings.SettingsRepository
import com.ixrevan.sns.core.ui.SNSScreen
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale

/**
 * Runs the verification of one applicant against the KYC server named by the manifest's meta-data.
 * Handlers are called on the UI thread.
 */
class SNSMobileSDK private constructor(private val builder: Builder) {

    companion object {
        private const val TAG = "SNSMobileSDK"
        /**
         * Manifest meta-data key whose string value is the server's base URL.
         */
        private const val SERVER_URL = "com.ixrevan.sns.SERVER_URL"
        /**
         * Header that carries the access token on every request made through the client.
         */
        internal const val TOKEN_HEADER = "X-Access-Token"
    }

    /**
     * build keeps this builder itself, so the SDK reads these fields at each use, and later
     * changes to them are seen.
     */
    class Builder(internal val activity: Activity) {
        internal var accessToken = ""
        internal var tokenExpirationHandler: TokenExpirationHandler? = null
        internal var debug = false
        internal var completeHandler: SNSCompleteHandler? = null
        internal var errorHandler: SNSErrorHandler? = null
        internal var stateChangedHandler: SNSStateChangedHandler? = null
        internal var actionResultHandler: SNSActionResultHandler? = null
        internal var eventHandler: SNSEventHandler? = null

        fun withAccessToken(accessToken: String, onTokenExpiration: TokenExpirationHandler) = apply {
            this.accessToken = accessToken
            tokenExpirationHandler = onTokenExpiration
        }

        fun withDebug(debug: Boolean) = apply { this.debug = debug }

        fun withCompleteHandler(handler: SNSCompleteHandler) = apply { completeHandler = handler }

        fun withErrorHandler(handler: SNSErrorHandler) = apply { errorHandler = handler }

        fun withStateChangedHandler(handler: SNSStateChangedHandler) = apply { stateChangedHandler = handler }

        fun withActionResultHandler(handler: SNSActionResultHandler) = apply { actionResultHandler = handler }

        fun withEventHandler(handler: SNSEventHandler) = apply { eventHandler = handler }

        fun build() = SNSMobileSDK(this)
    }

    /**
     * Starts as Initial; onData moves it to Ready on the first good data and then to the review's
     * state.
     */
    private var state: SNSSDKState = SNSSDKState.Initial
    /**
     * Set by launch; the callbacks that use scope and screen run only after launch has set both.
     */
    private lateinit var scope: CoroutineScope
    private lateinit var screen: SNSScreen

    /**
     * Opens the screen and loads the applicant without blocking the caller; the screen stays until
     * the user closes it or a failure ends the SDK.
     */
    fun launch() {
        val activity = builder.activity
        SnsLogger.isDebug = builder.debug
        val baseUrl = activity.packageManager
            .getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA).metaData.getString(SERVER_URL)!!
        val tokenProvider = TokenProvider(builder.accessToken)
        // The same tokenProvider goes to the repository, so a token refreshed in authorize is
        // shared with it.
        val client = OkHttpClient.Builder().addInterceptor { authorize(it, tokenProvider) }.build()
        val commonService = Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(CommonService::class.java)
        val settingsRepository = SettingsRepository()
        // Set before the repository loads anything, so texts and config are asked in the device's
        // current language.
        SnsSessionHolder.locale = Locale.getDefault()
        // SupervisorJob keeps one failed child from cancelling its siblings; the activity's main
        // executor runs every coroutine here on the main thread.
        scope = CoroutineScope(SupervisorJob() + activity.mainExecutor.asCoroutineDispatcher())
        val repository = DataRepository(
            settingsRepository, ApplicantDataSource(client, baseUrl), commonService, scope, tokenProvider = tokenProvider
        )
        // Closing the screen ends the session through close.
        screen = SNSScreen(activity) { close() }
        scope.launch {
            // Reports Initial to Initial, so the handler hears the starting state before any
            // change.
            builder.stateChangedHandler?.onStateChanged(state, state)
            screen.show(state)
            builder.eventHandler?.onEvent(SNSEvent.SNSEventStepInitiated)
            try {
                // The config's applicant id goes into settingsRepository before strings, applicant
                // and documents are loaded.
                settingsRepository.applicantId = repository.loadConfig(false).applicantId
                repository.loadStringsFlow()
                repository.getApplicant(null, false)
                // loadDocuments reports failure in its result instead of throwing; rethrowing
                // sends it to the same catch.
                repository.loadDocuments(false).error?.let { throw it }
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled scope stops quietly instead of being
                // reported through fail.
                if (e is CancellationException) throw e
                // fail returns Unit, so this reports the error and ends the coroutine in one step.
                return@launch fail(e)
            }
            // A child coroutine keeps the messages flow collected alongside the state collection
            // below; the values themselves are dropped.
            launch { repository.getMessagesFlow().collect {} }
            // collect suspends until fail or close cancels the scope; null states are skipped.
            repository.getState().filterNotNull().collect { onData(it) }
        }
    }

    /**
     * Sends the current token; on a 401 asks for a new one and retries once with it when it is not empty.
     */
    private fun authorize(chain: Interceptor.Chain, tokenProvider: TokenProvider<String>): Response {
        val response = chain.proceed(chain.request().newBuilder().header(TOKEN_HEADER, tokenProvider.get()).build())
        if (response.code != 401) return response
        val token = builder.tokenExpirationHandler?.onTokenExpired()
        if (token.isNullOrEmpty()) return response
        // The refused response is closed before the retry so its connection is released.
        response.close()
        // Stored first so every later request also sends the new token.
        tokenProvider.update(token)
        return chain.proceed(chain.request().newBuilder().header(TOKEN_HEADER, token).build())
    }

    private fun onData(data: DataRepositoryApi.State) {
        // The first error among applicant, documents and config, in that order, ends the session
        // through fail, and return skips the state update.
        listOf(data.applicant, data.documents, data.config).firstNotNullOfOrNull { it.error }?.let { return fail(it) }
        // Ready is reported once, on the first good data, so handlers see, for example, Initial to
        // Ready and then Ready to Pending.
        if (state == SNSSDKState.Initial) setState(SNSSDKState.Ready)
        setState(reviewState(data.applicant.data!!, data.config.data!!))
    }

    private fun reviewState(applicant: Applicant, config: AppConfig): SNSSDKState {
        val status = applicant.review.status
        // Without an action id, or with a missing handler, the result is not Continue, so the
        // review maps through the when below; e.g. status Queued gives Pending.
        if (status == ReviewStatusType.Completed && config.actionId != null &&
            builder.actionResultHandler?.onActionResult(
                config.actionId, config.actionType.name, config.initMetadata, null
            ) == SNSActionResult.Continue
        ) return SNSSDKState.ActionCompleted
        return when {
            status == ReviewStatusType.Init -> SNSSDKState.Incomplete
            status != ReviewStatusType.Completed -> SNSSDKState.Pending
            applicant.isGreen() -> SNSSDKState.Approved
            applicant.isFinalRejected() -> SNSSDKState.FinallyRejected
            applicant.isRetryable() -> SNSSDKState.TemporarilyDeclined
            else -> SNSSDKState.Pending
        }
    }

    private fun setState(newState: SNSSDKState) {
        // Equal states are dropped, so a repeated update neither calls the handler nor redraws the
        // screen.
        if (newState == state) return
        val oldState = state
        state = newState
        SnsLogger.d(TAG, "state $oldState -> $newState")
        builder.stateChangedHandler?.onStateChanged(oldState, newState)
        screen.show(newState)
    }

    /**
     * HTTP 401 fails as Unauthorized, anything else as Unknown; ends the SDK without the user.
     */
    private fun fail(e: Throwable) {
        // Only retrofit's HttpException carries a code; e.g. a 500 gives Api with code 500 and the
        // Failed.Unknown state.
        val code = (e as? HttpException)?.code()
        val exception = if (code != null) SNSException.Api(e.message, code) else SNSException.Unknown(e)
        SnsLogger.i(TAG, "failed: $e")
        // The error handler runs before the state change and completion after it, so onComplete
        // receives the Failed state.
        builder.errorHandler?.onError(exception)
        setState(if (code == 401) SNSSDKState.Failed.Unauthorized(exception) else SNSSDKState.Failed.Unknown(exception))
        builder.completeHandler?.onComplete(SNSCompletionResult.AbnormalTermination(exception), state)
        screen.dismiss()
        // Cancelling stops the state collection, so no further onData runs.
        scope.cancel()
    }

    /**
     * The user closed the screen.
     */
    private fun close() {
        builder.eventHandler?.onEvent(SNSEvent.SNSEventStepCompleted)
        // Completion carries whatever state the session last reached, e.g. Pending if the user
        // leaves while the review is waiting.
        builder.completeHandler?.onComplete(SNSCompletionResult.SuccessTermination, state)
        scope.cancel()
    }
}

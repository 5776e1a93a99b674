/*
 * Tests DataRepository end to end over HTTP and the socket against KycServer. open brings the
 * repository to the state the SDK starts from. operator posts changes as a reviewer would, and
 * each test then waits, with a five-second timeout, for the state or flow change that follows. One
 * TokenProvider holds the token, and the client reads it on each request, so a replaced token
 * takes effect without rebuilding anything.
 */
package com.ixrevan.sns.core.data

import com.ixrevan.sns.core.TokenProvider
import com.ixrevan.sns.core.common.SnsSessionHolder
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.ReviewStatusType
import com.ixrevan.sns.core.data.model.SNSMessage.ServerMessage
import com.ixrevan.sns.core.data.source.applicant.ApplicantDataSource
import com.ixrevan.sns.core.data.source.common.CommonService
import com.ixrevan.sns.core.data.source.dynamic.DataRepository
import com.ixrevan.sns.core.data.source.dynamic.DataRepositoryApi
import com.ixrevan.sns.core.data.source.settings.SettingsRepository
import com.ixrevan.sns.server.KycServer
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** DataRepository against the KYC server stand-in, as the pending applicant of its data file. */
class DataRepositoryTest {
    private val server = KycServer.start(0)
    /**
     * The starting token; the reinit test expects it to be replaced.
     */
    private val tokens = TokenProvider("tok-pending")
    /**
     * The header is read from tokens on each request, so after a token update the next call
     * carries the new token.
     */
    private val client = OkHttpClient.Builder().addInterceptor {
        it.proceed(it.request().newBuilder().header("X-Access-Token", tokens.get()).build())
    }.build()
    /**
     * SupervisorJob keeps one failing child from cancelling the rest; close cancels them all.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val settings = SettingsRepository()
    private val repository = DataRepository(
        settings,
        ApplicantDataSource(client, server.baseUrl()),
        Retrofit.Builder().baseUrl(server.baseUrl()).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(CommonService::class.java),
        scope,
        Dispatchers.IO,
        tokens
    )

    @After
    fun close() {
        // Cancelled before the server closes, so the collector launched in open stops first.
        scope.cancel()
        server.close()
    }

    // Opens the socket (its first message is a heartbeat) and loads what the SDK loads.
    private suspend fun open(): DataRepositoryApi.State {
        SnsSessionHolder.locale = Locale.ENGLISH
        // Unlimited, so the collector's send never suspends and no message is dropped.
        val messages = Channel<ServerMessage>(Channel.UNLIMITED)
        scope.launch { repository.getMessagesFlow().collect { messages.send(it) } }
        // Waiting for the first message shows the socket is connected before any test posts an
        // operator action, so a later notice reaches the collector.
        assertTrue(withTimeout(5000) { messages.receive() } is ServerMessage.Heartbeat)
        // The applicant id comes from the config and must be in settings before loadApplicant,
        // which is called without an id.
        settings.applicantId = repository.loadConfig().applicantId
        repository.loadApplicant()
        repository.loadDocuments()
        // Skips null states and takes the first combined one.
        return withTimeout(5000) { repository.getState().filterNotNull().first() }
    }

    /**
     * Posts the action to the operator endpoint for app-pending, blocks until the reply arrives
     * and closes it unread.
     */
    private fun operator(action: String, body: String) =
        client.newCall(
            Request.Builder().url("${server.baseUrl()}operator/applicants/app-pending/$action")
                .post(body.toRequestBody()).build()
        ).execute().close()

    @Test
    fun stateCombinesConfigApplicantAndDocuments() = runBlocking {
        val state = open()
        val config = state.config.data!!
        assertEquals("app-pending", config.applicantId)
        assertEquals(mapOf("en" to mapOf("sns_general_continue" to "Continue")), config.sdkDict)
        assertEquals(mapOf("USA" to mapOf("CA" to "California", "NY" to "New York")), config.countryStates)
        assertEquals(listOf("### ### ####"), config.phoneCountryCodeWithMasks!!["USA"]!!.masks)
        assertEquals("United States", config.tinCountryInfo!!["USA"]!!.name)
        assertEquals(ReviewStatusType.Pending, state.applicant.data!!.review.status)
        val documents = state.documents.data!!
        assertEquals(
            listOf(
                Document(DocumentType("IDENTITY"), Document.Result("USA", "PASSPORT", listOf(101, 102), null)),
                Document(DocumentType("SELFIE"), null)
            ),
            documents.documents
        )
        // The workflow statuses follow the order of the documents: identity sent, selfie not.
        assertEquals(listOf("submitted", "notSubmitted"), documents.workflowStatus!!.map { it.name })
    }

    @Test
    fun reviewersVerdictReloadsTheApplicant() = runBlocking {
        open()
        // The verdict is Completed with a Red final rejection. The test calls no reload, so the
        // state has to change from the server's notice alone.
        operator("review", """{"reviewStatus":"Completed","reviewAnswer":"Red","reviewRejectType":"Final"}""")
        val state = withTimeout(5000) {
            repository.getState().filterNotNull().first { it.applicant.data!!.review.status == ReviewStatusType.Completed }
        }
        assertTrue(state.applicant.data!!.isFinalRejected())
    }

    @Test
    fun reinitRequestReplacesTheTokenAndMergesTheConfig() = runBlocking {
        val before = open().config.data!!
        assertEquals(mapOf("lang" to "en"), before.initMetadata)
        // UNDISPATCHED subscribes before the message is posted, and drop(1) skips the value
        // replayed at subscription, so each waits for the next load.
        val reinit = async(start = CoroutineStart.UNDISPATCHED) { repository.getConfigFlow().drop(1).first() }
        val reload = async(start = CoroutineStart.UNDISPATCHED) { repository.getApplicantFlow().drop(1).first() }
        operator("message", """{"type":"reinitRequest","payload":{"token":"tok-renewed"}}""")
        val after = withTimeout(5000) { reinit.await() }.data!!
        // The token from the payload is now the one every request sends.
        assertEquals("tok-renewed", tokens.get())
        // sdk/config leaves out initMetadata: the merge keeps it from the config before.
        assertEquals(before, after)
        // The applicant is reloaded too, under the same id.
        assertEquals("app-pending", withTimeout(5000) { reload.await() }.data!!.id)
    }
}

/*
 * Unit tests of the data models, run under Robolectric. They check that models survive a Parcel
 * round trip, that review outcomes give the expected final-rejected and retryable flags, that
 * documents sort in the expected order, and that document types localize with and without a string
 * or fallback. Small builders fill the long constructors, so each test varies only what it checks.
 */
package com.ixrevan.sns.core.data

import android.app.Application
import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.core.data.model.*
import com.ixrevan.sns.core.data.model.Applicant.RequiredIdDocs.DocSetsItem
import com.ixrevan.sns.core.data.model.ReviewAnswerType.Green
import com.ixrevan.sns.core.data.model.ReviewAnswerType.Red
import com.ixrevan.sns.core.data.model.ReviewRejectType.External
import com.ixrevan.sns.core.data.model.ReviewRejectType.Final
import com.ixrevan.sns.core.data.model.ReviewRejectType.Retry
import com.ixrevan.sns.core.data.model.ReviewStatusType.Completed
import com.ixrevan.sns.core.data.model.ReviewStatusType.Pending
import com.ixrevan.sns.core.data.model.remote.PhoneCountryMasks
import com.ixrevan.sns.core.data.model.remote.RemoteLocale
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import com.ixrevan.sns.core.data.source.dynamic.DataRepositoryApi
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric supplies a working Parcel, which plain JVM tests lack.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ModelTest {

    // Writes, reads back, and checks the reader took exactly what the writer wrote.
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>) {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        // Rewinds, so the creator reads from the first byte written.
        parcel.setDataPosition(0)
        assertEquals(value, creator.createFromParcel(parcel))
        assertEquals(parcel.dataSize(), parcel.dataPosition())
        // Returns the parcel to the pool.
        parcel.recycle()
    }

    /**
     * A document set of the given type with everything else fixed: passports, front side only, no
     * other options.
     */
    private fun docSet(type: String) = DocSetsItem(DocumentType(type), listOf("PASSPORT"), listOf(IdentitySide.Front), null, null, null, null, null, null)

    /**
     * Defaults to a pending review with one IDENTITY set and no video ident, so a test changes
     * only the part it checks.
     */
    private fun applicant(
        review: Applicant.Review = Applicant.Review(null, Pending, null, null, null, null, null, null),
        docSets: List<DocSetsItem> = listOf(docSet("IDENTITY")),
        videoIdent: Boolean = false,
        stepsOutsideVideoId: List<String>? = null
    ) = Applicant(
        "app-1", "individual", null, null, null, Applicant.RequiredIdDocs(docSets, videoIdent, null, stepsOutsideVideoId),
        null, null, review, null, null, null, null, null, null, null
    )

    /**
     * A review whose result carries the given answer and reject type, with an empty list in
     * between.
     */
    private fun review(status: ReviewStatusType, answer: ReviewAnswerType, reject: ReviewRejectType) =
        Applicant.Review(null, status, null, null, Applicant.Review.Result(null, null, answer, emptyList(), reject), null, null, null)

    @Test
    fun applicantParcelRoundTrip() {
        // Sets nearly every field, nested field definitions included, so a field left out of
        // either writeToParcel or the creator breaks equality or the size check.
        val docSet = DocSetsItem(
            DocumentType("IDENTITY"), listOf("PASSPORT", "ID_CARD"), listOf(IdentitySide.Front, IdentitySide.Back), "capture",
            listOf(DocumentFieldSet.FieldDefinition("firstName", true)), listOf(DocumentFieldSet.CustomFieldDefinition("nick", null)),
            "q-1", null, "manualAndAuto"
        )
        roundTrip(
            Applicant(
                "app-1", "individual", "client", "2025-05-01", "insp", Applicant.RequiredIdDocs(listOf(docSet), true, listOf("IDENTITY"), null),
                "user-1", Agreement("Terms", "I agree"),
                Applicant.Review(3, Completed, null, "2025-05-02", Applicant.Review.Result("bad", null, Red, listOf("BLUR"), Retry), 5L, null, "basic"),
                "prod", Applicant.Info("USA", "Bo", null, null, null, null, null, null, null, null, null, listOf(mapOf("town" to "Austin")), null),
                "en", listOf(Applicant.MetaValue("k", "v")), "bo@example.com", null, listOf(Questionnaire("q-1"))
            ),
            Applicant.CREATOR
        )
    }

    @Test
    fun appConfigParcelRoundTrip() {
        // The first case, with nulls and a None action, checks that optional fields survive; the
        // second sets every field.
        roundTrip(AppConfig("app-1", FlowType.Standalone, null, null, FlowActionType.None, null, null, null, null, null, null, null), AppConfig.CREATOR)
        roundTrip(
            AppConfig(
                "app-1", FlowType.Actions, "SELFIE", "act-1", FlowActionType.Liveness, mapOf("en" to mapOf("a" to "b"), "de" to emptyMap()),
                "{}", "{\"x\":1}", mapOf("USA" to PhoneCountryMasks("+1", listOf("### ####"))), mapOf("lang" to "en"),
                mapOf("USA" to RemoteLocale("USA", "United States")), mapOf("USA" to mapOf("CA" to "California"))
            ),
            AppConfig.CREATOR
        )
    }

    @Test
    fun uploadedDocumentParcelRoundTrip() {
        roundTrip(UploadedDocument(File("/tmp/a.jpg"), File("/tmp/a.raw"), "USA", "PASSPORT", IdentitySide.Back, true), UploadedDocument.CREATOR)
        // The default document, so empty fields round trip as well.
        roundTrip(UploadedDocument(), UploadedDocument.CREATOR)
    }

    @Test
    fun finalRejectedAndRetryable() {
        // Each review maps to the expected pair (isFinalRejected, isRetryable). Only a Completed
        // review with a Red answer sets either flag: Final and External make it final, and Retry
        // makes it retryable. A Green answer, a Pending status or a missing result gives neither.
        val cases = mapOf(
            review(Completed, Red, Final) to (true to false),
            review(Completed, Red, External) to (true to false),
            review(Completed, Red, Retry) to (false to true),
            review(Completed, Green, Final) to (false to false),
            review(Pending, Red, Retry) to (false to false),
            Applicant.Review(null, Completed, null, null, null, null, null, null) to (false to false)
        )
        cases.forEach { (review, expected) ->
            val applicant = applicant(review)
            // The review's text names the failing case in the message.
            assertEquals(review.toString(), expected, applicant.isFinalRejected() to applicant.isRetryable())
        }
    }

    @Test
    fun documentTypeComparatorOrder() {
        val docSets = listOf(docSet("IDENTITY"), docSet("SELFIE"), docSet("PROOF_OF_RESIDENCE"))
        // OTHER is in no document set, and the trailing null is a document entry with no value.
        val documents = listOf("SELFIE", "OTHER", "PROOF_OF_RESIDENCE", "IDENTITY").map { Document(DocumentType(it), null) } + null
        // The cast lets the comparator sort a list that holds null.
        fun order(applicant: Applicant) = documents.sortedWith(DocumentTypeComparator(applicant) as Comparator<Document?>).map { it?.type?.value }
        // Documents without a set come first, in their given order, then IDENTITY, SELFIE and
        // PROOF_OF_RESIDENCE as the sets list them.
        assertEquals(listOf("OTHER", null, "IDENTITY", "SELFIE", "PROOF_OF_RESIDENCE"), order(applicant(docSets = docSets)))
        // With video ident, the steps outside it come first.
        assertEquals(
            listOf("OTHER", null, "PROOF_OF_RESIDENCE", "IDENTITY", "SELFIE"),
            order(applicant(docSets = docSets, videoIdent = true, stepsOutsideVideoId = listOf("PROOF_OF_RESIDENCE")))
        )
    }

    @Test
    fun identityTypeLocalize() {
        val strings = DataRepositoryApi.Strings(mapOf("sns_iddoc_type_PASSPORT" to "Passport"), null)
        // The string found under sns_iddoc_type_PASSPORT wins over the fallback.
        assertEquals("Passport", IdentityType.passport.localize(strings, "fallback"))
        // There is no string for the card, so the fallback is returned.
        assertEquals("ID", IdentityType.idCard.localize(strings, "ID"))
        // With neither a string nor a fallback, the expected result is DRIVERS.
        assertEquals("DRIVERS", IdentityType.drivers.localize(strings))
    }
}

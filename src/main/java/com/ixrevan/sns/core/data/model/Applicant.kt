/*
 * Models an applicant with its review state, required document sets, personal info, metadata and
 * questionnaires, and makes the whole tree Parcelable by hand. Each nested type writes its fields
 * in a fixed order, and its CREATOR reads them back in exactly that order. Nullable objects and
 * lists are preceded by an Int flag (0 absent, 1 present), and lists also carry a count.
 * Applicant.writeToParcel hands off to the nested writers, and Applicant.CREATOR calls the
 * matching CREATORs in the same sequence, so any field added to one side must be added to the
 * other at the same position. Helper methods derive review outcomes and per-document-type steps
 * from review and requiredIdDocs.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.core.data.source.applicant.remote.Questionnaire
import java.util.Locale

/**
 * review is the only reassignable property. reviewStatus, isGreen, isFinalRejected and isRetryable
 * read it on every call, so assigning a new Review changes their answers.
 */
internal data class Applicant(
    val id: String,
    val type: String?,
    val clientId: String?,
    val createdAt: String?,
    val inspectionId: String?,
    val requiredIdDocs: RequiredIdDocs,
    val externalUserId: String?,
    val agreement: Agreement? = null,
    var review: Review,
    val env: String?,
    val info: Info?,
    val lang: String?,
    val metadata: List<MetaValue>?,
    val email: String?,
    val phone: String?,
    val questionnaires: List<Questionnaire>?
) : Parcelable {

    data class Info(
        val country: String?,
        val firstName: String?,
        val lastName: String?,
        val middleName: String?,
        val legalName: String?,
        val gender: String?,
        val dob: String?,
        val placeOfBirth: String?,
        val countryOfBirth: String?,
        val stateOfBirth: String?,
        val nationality: String?,
        val addresses: List<Map<String, String>>?,
        val tin: String?
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * The write order is eleven strings, then the address block, then tin. It must match the
         * argument order in createFromParcel below, or every later field is read from the wrong
         * bytes.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(country)
            parcel.writeString(firstName)
            parcel.writeString(lastName)
            parcel.writeString(middleName)
            parcel.writeString(legalName)
            parcel.writeString(gender)
            parcel.writeString(dob)
            parcel.writeString(placeOfBirth)
            parcel.writeString(countryOfBirth)
            parcel.writeString(stateOfBirth)
            parcel.writeString(nationality)
            // Addresses are encoded as a presence flag, a list count, and then for each map its
            // entry count and its key/value pairs. For example, [{"city":"A"}] becomes 1, 1, 1,
            // "city", "A", while null becomes just 0.
            if (addresses == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(addresses.size)
                addresses.forEach { item: Map<String, String> ->
                    parcel.writeInt(item.size)
                    item.entries.forEach { entry: Map.Entry<String, String> ->
                        parcel.writeString(entry.key)
                        parcel.writeString(entry.value)
                    }
                }
            }
            parcel.writeString(tin)
        }

        companion object CREATOR : Parcelable.Creator<Info> {
            /**
             * Constructor arguments are evaluated left to right, so the parcel is consumed in the
             * same order writeToParcel produced it.
             */
            override fun createFromParcel(parcel: Parcel): Info = Info(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    val addressCount = parcel.readInt()
                    val addresses = ArrayList<Map<String, String>>(addressCount)
                    for (i in 0 until addressCount) {
                        // LinkedHashMap keeps entries in the order they were read, so each map's
                        // iteration order after a round trip matches the order at write time.
                        val address: MutableMap<String, String> = LinkedHashMap()
                        val entryCount = parcel.readInt()
                        for (i2 in 0 until entryCount) {
                            // Keys and values are read with !!, so a null string at this position
                            // throws NullPointerException. The writer only emits entries from a
                            // non-null Map<String, String>.
                            address[parcel.readString()!!] = parcel.readString()!!
                        }
                        addresses.add(address)
                    }
                    addresses
                },
                parcel.readString()
            )

            override fun newArray(size: Int): Array<Info?> = arrayOfNulls(size)
        }
    }

    data class MetaValue(
        val key: String,
        val value: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(key)
            parcel.writeString(value)
        }

        companion object CREATOR : Parcelable.Creator<MetaValue> {
            /**
             * Both strings are read with !!, matching the non-null key and value properties.
             */
            override fun createFromParcel(parcel: Parcel): MetaValue {
                return MetaValue(
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<MetaValue?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class Review(
        val notificationFailureCnt: Int?,
        val status: ReviewStatusType,
        val priority: Int?,
        val createDate: String?,
        val result: Result?,
        val elapsedSinceQueuedMs: Long?,
        val elapsedSincePendingMs: Long?,
        val levelName: String?
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Nullable numeric fields get a 0/1 flag followed by the value only when present. Nullable
         * strings rely on writeString's own null encoding.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (notificationFailureCnt == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(notificationFailureCnt)
            }
            // status is stored as its enum constant name. On read, valueOf throws
            // IllegalArgumentException if the name matches no ReviewStatusType constant.
            parcel.writeString(status.name)
            if (priority == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(priority)
            }
            parcel.writeString(createDate)
            if (result == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // Result is written inline rather than through writeParcelable, so no class name
                // is stored. The reader must call Result.CREATOR directly after seeing flag 1.
                result.writeToParcel(parcel, flags)
            }
            if (elapsedSinceQueuedMs == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(elapsedSinceQueuedMs)
            }
            if (elapsedSincePendingMs == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(elapsedSincePendingMs)
            }
            parcel.writeString(levelName)
        }

        companion object CREATOR : Parcelable.Creator<Review> {
            /**
             * Each flag is read before its value. For example, when priority was null, the reader
             * consumes 0 and skips the readInt for priority, which keeps the following createDate
             * aligned.
             */
            override fun createFromParcel(parcel: Parcel): Review = Review(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                ReviewStatusType.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Result.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString()
            )

            override fun newArray(size: Int): Array<Review?> = arrayOfNulls(size)
        }

        data class Result(
            val moderationComment: String?,
            val clientComment: String?,
            val reviewAnswer: ReviewAnswerType,
            val rejectLabels: List<String>,
            val reviewRejectType: ReviewRejectType
        ) : Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            /**
             * reviewAnswer and reviewRejectType are stored by name, and rejectLabels as a string
             * list, so all three are restored in createFromParcel below.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(moderationComment)
                parcel.writeString(clientComment)
                parcel.writeString(reviewAnswer.name)
                parcel.writeStringList(rejectLabels)
                parcel.writeString(reviewRejectType.name)
            }

            companion object CREATOR : Parcelable.Creator<Result> {
                override fun createFromParcel(parcel: Parcel): Result {
                    return Result(
                        parcel.readString(),
                        parcel.readString(),
                        ReviewAnswerType.valueOf(parcel.readString()!!),
                        parcel.createStringArrayList()!!,
                        ReviewRejectType.valueOf(parcel.readString()!!)
                    )
                }

                override fun newArray(size: Int): Array<Result?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class RequiredIdDocs(
        val docSets: List<DocSetsItem>,
        val videoIdent: Boolean = false,
        val videoIdentUploadTypes: List<String>? = null,
        val stepsOutsideVideoId: List<String>? = null
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Writes the docSets count and then each item, videoIdent as 1 or 0, and then the two
         * nullable string lists. writeStringList encodes a null list so that createStringArrayList
         * returns null for it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(docSets.size)
            docSets.forEach {
                it.writeToParcel(parcel, flags)
            }
            parcel.writeInt(if (videoIdent) 1 else 0)
            parcel.writeStringList(videoIdentUploadTypes)
            parcel.writeStringList(stepsOutsideVideoId)
        }

        companion object CREATOR : Parcelable.Creator<RequiredIdDocs> {
            override fun createFromParcel(parcel: Parcel): RequiredIdDocs = RequiredIdDocs(
                MutableList(parcel.readInt()) {
                    DocSetsItem.CREATOR.createFromParcel(parcel)
                },
                parcel.readInt() != 0,
                parcel.createStringArrayList(),
                parcel.createStringArrayList()
            )

            override fun newArray(size: Int): Array<RequiredIdDocs?> = arrayOfNulls(size)
        }

        data class DocSetsItem(
                val idDocSetType: DocumentType,
                val types: List<String>,
                val sides: List<IdentitySide>,
                val videoRequired: String?,
                val fields: List<DocumentFieldSet.FieldDefinition>?,
                val customField: List<DocumentFieldSet.CustomFieldDefinition>?,
                val questionnaireId: String?,
                val questionnaireDefId: String?,
                val captureMode: String?,
        ) : Parcelable {
            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // idDocSetType serialises itself first, so DocumentType.CREATOR must be the first
                // reader in createFromParcel.
                idDocSetType.writeToParcel(parcel, flags)
                parcel.writeStringList(types)
                // sides are written as a count followed by each enum name, and read back with
                // valueOf.
                parcel.writeInt(sides.size)
                sides.forEach {
                    parcel.writeString(it.name)
                }
                parcel.writeString(videoRequired)

                // fields and customField each use a presence flag, then a count, then the items.
                // This distinguishes a null list from an empty one, which is written as 1, 0.
                if (fields == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(fields.size)
                    fields.forEach {
                        it.writeToParcel(parcel, flags)
                    }
                }

                if (customField == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(customField.size)
                    customField.forEach {
                        it.writeToParcel(parcel, flags)
                    }
                }

                parcel.writeString(questionnaireId)
                parcel.writeString(questionnaireDefId)
                parcel.writeString(captureMode)
            }

            /**
             * The comparison lowercases with Locale.ROOT so the result does not depend on the
             * device locale. "ManualAndAuto" and "MANUALANDAUTO" both match, and a null
             * captureMode gives false.
             */
            fun isManualAndAuto() = captureMode?.lowercase(Locale.ROOT) == "manualandauto"

            /**
             * True only when the document type supportsVideo and videoRequired equals the capture
             * key. A null videoRequired never matches.
             */
            fun requiresVideoCapture() =
                idDocSetType.supportsVideo() && videoRequired == RequirementKeys.VideoRequirement.captureKey()

            /**
             * Applies the same supportsVideo guard as requiresVideoCapture, but compares
             * videoRequired against the upload key instead.
             */
            fun requiresVideoUpload() =
                idDocSetType.supportsVideo() && videoRequired == RequirementKeys.VideoRequirement.uploadKey()

            companion object CREATOR : Parcelable.Creator<DocSetsItem> {
                override fun createFromParcel(parcel: Parcel): DocSetsItem {
                    return DocSetsItem(
                            DocumentType.CREATOR.createFromParcel(parcel),
                            parcel.createStringArrayList()!!,
                            (0 until parcel.readInt()).map { IdentitySide.valueOf(parcel.readString()!!) },
                            parcel.readString(),
                            if (parcel.readInt() == 0) null else {
                                (0 until parcel.readInt()).map {
                                    DocumentFieldSet.FieldDefinition.CREATOR.createFromParcel(
                                            parcel
                                    )
                                }
                            },
                            if (parcel.readInt() == 0) null else {
                                (0 until parcel.readInt()).map {
                                    DocumentFieldSet.CustomFieldDefinition.CREATOR.createFromParcel(
                                            parcel
                                    )
                                }
                            },
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<DocSetsItem?> = arrayOfNulls(size)
            }
        }
    }

    @Suppress("unused")
    val reviewStatus: ReviewStatusType get() = review.status

    @Suppress("unused")
    fun isGreen() = review.result?.reviewAnswer == ReviewAnswerType.Green

    val country: String? get() = info?.country

    /**
     * All three conditions must hold: answer Red, status Completed, and reject type Final or
     * External. Red + Completed + Retry gives false here but true from isRetryable, so the two
     * never both return true.
     */
    fun isFinalRejected() = review.let {
        it.result?.reviewAnswer == ReviewAnswerType.Red &&
                it.status == ReviewStatusType.Completed &&
                (it.result?.reviewRejectType == ReviewRejectType.Final || it.result?.reviewRejectType == ReviewRejectType.External)
    }

    /**
     * A null result makes the answer and reject-type checks compare null, so the method returns
     * false.
     */
    fun isRetryable() = review.let {
        it.result?.reviewAnswer == ReviewAnswerType.Red &&
                it.status == ReviewStatusType.Completed &&
                it.result?.reviewRejectType == ReviewRejectType.Retry
    }

    /**
     * Keeps the order of docSets, and a type listed in several doc sets appears once per doc set.
     */
    val documentTypes: List<DocumentType> get() = requiredIdDocs.docSets.map { it.idDocSetType }

    /**
     * True only when videoIdent is set and no steps lie outside video ident. For example,
     * videoIdent true with stepsOutsideVideoId ["X"] gives false, while null or empty gives true.
     */
    fun hasVideoIdentUploads() = requiredIdDocs.videoIdent && requiredIdDocs.stepsOutsideVideoId.isNullOrEmpty()

    /**
     * Returns the first doc set with that type, or null. Later doc sets of the same type are never
     * returned.
     */
    fun findDocSet(type: DocumentType) = requiredIdDocs.docSets.find { it.idDocSetType == type }

    fun getStepsForDocType(type: DocumentType): List<IdentityType> {
        // Each string in the doc set's types becomes an IdentityType in order. A missing doc set
        // yields an empty list, not null.
        return findDocSet(type)?.types?.map { IdentityType(it) } ?: emptyList()
    }

    override fun describeContents() = 0

    /**
     * The write order must mirror the argument order of CREATOR.createFromParcel below. Nested
     * objects write themselves inline, without class names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(clientId)
        parcel.writeString(createdAt)
        parcel.writeString(inspectionId)
        requiredIdDocs.writeToParcel(parcel, flags)
        parcel.writeString(externalUserId)
        // agreement is nullable, so a 0/1 flag precedes it. The reader checks that flag before
        // calling Agreement.CREATOR.
        agreement.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }

        review.writeToParcel(parcel, flags)
        parcel.writeString(env)
        info.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }

        parcel.writeString(lang)
        // metadata uses a presence flag, then a count, then each MetaValue. Null and empty lists
        // therefore round-trip as different values.
        metadata.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        parcel.writeString(email)
        parcel.writeString(phone)

        // questionnaires follow the same flag, count and items scheme as metadata, and are read
        // back with Questionnaire.CREATOR.
        questionnaires.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Applicant> {
        /**
         * id is read with !!, so a parcel whose first string is null throws NullPointerException
         * here.
         */
        override fun createFromParcel(parcel: Parcel): Applicant = Applicant(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            RequiredIdDocs.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Agreement.CREATOR.createFromParcel(parcel),
            Review.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() == 0) null else Info.CREATOR.createFromParcel(parcel),
            parcel.readString(),
            if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
                // MutableList reads exactly the written count of MetaValue entries, in order,
                // before the email string is read.
                MetaValue.CREATOR.createFromParcel(parcel)
            },
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else MutableList(parcel.readInt()) {
                Questionnaire.CREATOR.createFromParcel(parcel)
            }
        )

        override fun newArray(size: Int): Array<Applicant?> = arrayOfNulls(size)
    }
}

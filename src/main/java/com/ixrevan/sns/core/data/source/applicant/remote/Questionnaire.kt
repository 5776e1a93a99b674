/*
 * Carries only a questionnaire id, written to a Parcel and read back as one nullable string, so a
 * null id survives the round trip.
 */
package com.ixrevan.sns.core.data.source.applicant.remote

import android.os.Parcel
import android.os.Parcelable

/**
 * A questionnaire the applicant fills in, by its id.
 */
data class Questionnaire(
    val id: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    companion object CREATOR : Parcelable.Creator<Questionnaire> {
        /**
         * Reads back the single string that writeToParcel wrote.
         */
        override fun createFromParcel(parcel: Parcel) = Questionnaire(parcel.readString())

        override fun newArray(size: Int): Array<Questionnaire?> = arrayOfNulls(size)
    }
}

package com.ixrevan.sns.core.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The agreement the applicant accepts: a title and its text. Both are written with writeString,
 * so nulls round-trip as null.
 */
data class Agreement(
    val title: String?,
    val text: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(text)
    }

    companion object CREATOR : Parcelable.Creator<Agreement> {
        override fun createFromParcel(parcel: Parcel) = Agreement(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<Agreement?> = arrayOfNulls(size)
    }
}

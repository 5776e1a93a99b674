package com.ixrevan.sns.core.data.model.remote

import android.os.Parcel
import android.os.Parcelable

/**
 * A country's phone code and the masks its numbers follow, such as "### ### ####". writeStringList
 * keeps a null masks list null.
 */
data class PhoneCountryMasks(
    val phoneCode: String?,
    val masks: List<String>?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(phoneCode)
        parcel.writeStringList(masks)
    }

    companion object CREATOR : Parcelable.Creator<PhoneCountryMasks> {
        override fun createFromParcel(parcel: Parcel) = PhoneCountryMasks(parcel.readString(), parcel.createStringArrayList())

        override fun newArray(size: Int): Array<PhoneCountryMasks?> = arrayOfNulls(size)
    }
}

package com.ixrevan.sns.core.data.model.remote

import android.os.Parcel
import android.os.Parcelable

/**
 * A code and its display name, such as a country ("US", "United States").
 */
data class RemoteLocale(
    val code: String,
    val name: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<RemoteLocale> {
        override fun createFromParcel(parcel: Parcel) = RemoteLocale(parcel.readString()!!, parcel.readString())

        override fun newArray(size: Int): Array<RemoteLocale?> = arrayOfNulls(size)
    }
}

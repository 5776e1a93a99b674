package com.ixrevan.sns.core.data.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The fields a document set asks the applicant to fill in.
 */
object DocumentFieldSet {

    /**
     * A standard field by name; required is written as 1 or 0.
     */
    data class FieldDefinition(
        val name: String,
        val required: Boolean
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeInt(if (required) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<FieldDefinition> {
            override fun createFromParcel(parcel: Parcel) = FieldDefinition(parcel.readString()!!, parcel.readInt() != 0)

            override fun newArray(size: Int): Array<FieldDefinition?> = arrayOfNulls(size)
        }
    }

    /**
     * A field the client defined, with the label shown for it.
     */
    data class CustomFieldDefinition(
        val name: String,
        val label: String?
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(label)
        }

        companion object CREATOR : Parcelable.Creator<CustomFieldDefinition> {
            override fun createFromParcel(parcel: Parcel) = CustomFieldDefinition(parcel.readString()!!, parcel.readString())

            override fun newArray(size: Int): Array<CustomFieldDefinition?> = arrayOfNulls(size)
        }
    }
}

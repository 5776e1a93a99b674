/*
 * Describes one captured document with its files, country, type, side and sent flag, and carries
 * it through Android parcels. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcel
import android.os.Parcelable
import java.io.File

data class UploadedDocument(
    val document: File? = null,
    val raw: File? = null,
    val country: String? = null,
    val type: String? = null,
    val side: IdentitySide? = null,
    val sent: Boolean = false
) : Parcelable {

    /**
     * True when either file is absent.
     */
    val isIncomplete get() = document == null || raw == null

    override fun toString() = "type=$type, document=${document?.absolutePath}, raw=${raw?.absolutePath}, side=${side?.value}"

    constructor(parcel: Parcel) : this(
        document = parcel.readSerializable() as File?,
        raw = parcel.readSerializable() as File?,
        country = parcel.readString(),
        type = parcel.readString(),
        side = if (parcel.readInt() == 0) null else IdentitySide.valueOf(parcel.readString()!!),
        sent = parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(document)
        parcel.writeSerializable(raw)
        parcel.writeString(country)
        parcel.writeString(type)
        parcel.writeSide()
        // Stored as 1 or 0; the reader treats any nonzero value as true.
        parcel.writeInt(if (sent) 1 else 0)
    }
    override fun describeContents() = 0

    /**
     * Writes 0 alone for a null side, or 1 followed by the side's name, matching the constructor's
     * read.
     */
    private fun Parcel.writeSide() {
        if (side == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeString(side.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<UploadedDocument> {
        override fun createFromParcel(parcel: Parcel) = UploadedDocument(parcel)
        override fun newArray(size: Int): Array<UploadedDocument?> = arrayOfNulls(size)
    }
}

package com.ixrevan.sns.core.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * A document set's type, such as "IDENTITY" or "SELFIE". JSON carries it as a plain string, so it
 * also works as a map key; a parcel carries just the value, with no presence flag.
 */
@JsonAdapter(DocumentType.Adapter::class)
data class DocumentType(val value: String) : Parcelable {

    /**
     * Only identity documents and selfies can be captured or uploaded as video.
     */
    fun supportsVideo() = value == "IDENTITY" || value == "SELFIE"

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    class Adapter : TypeAdapter<DocumentType>() {
        override fun write(writer: JsonWriter, type: DocumentType) {
            writer.value(type.value)
        }

        override fun read(reader: JsonReader) = DocumentType(reader.nextString())
    }

    companion object CREATOR : Parcelable.Creator<DocumentType> {
        override fun createFromParcel(parcel: Parcel) = DocumentType(parcel.readString()!!)

        override fun newArray(size: Int): Array<DocumentType?> = arrayOfNulls(size)
    }
}

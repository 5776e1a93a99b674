/*
 * Holds the applicant's flow settings and several server-supplied lookup maps, and moves them
 * across Android process or component boundaries as a hand-written Parcelable. writeToParcel and
 * CREATOR.createFromParcel form one contract: both walk the fields in the same fixed order, so a
 * value written at one position is read back at that same position. Each nullable map is encoded
 * as a presence int, then its size, then its entries. PhoneCountryMasks and RemoteLocale values
 * delegate to their own parcel code inside that stream.
 */
package com.ixrevan.sns.core.data.model

import android.os.Parcel
import android.os.Parcelable
import com.ixrevan.sns.core.data.model.remote.PhoneCountryMasks
import com.ixrevan.sns.core.data.model.remote.RemoteLocale

internal data class AppConfig(
    val applicantId: String,
    val flowType: FlowType,
    val idDocSetType: String?,
    val actionId: String?,
    val actionType: FlowActionType,
    val sdkDict: Map<String, Map<String, String>>?,
    val documentsByCountriesMap: String?,
    val uiConf: String?,
    val phoneCountryCodeWithMasks: Map<String, PhoneCountryMasks>?,
    val initMetadata: Map<String, String>?,
    val tinCountryInfo: Map<String, RemoteLocale>?,
    val countryStates: Map<String, Map<String, String>>?
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(applicantId)
        // Enums are stored by constant name, and valueOf on read throws IllegalArgumentException
        // if the name does not match a current constant.
        parcel.writeString(flowType.name)
        parcel.writeString(idDocSetType)
        parcel.writeString(actionId)
        parcel.writeString(actionType.name)
        // A 0 marks null and a 1 marks a present map, so an empty map stays distinct from null.
        // For example, {"a": {"x": "y"}} is written as 1, 1, "a", 1, "x", "y", while an empty map
        // is written as 1, 0.
        if (sdkDict == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The outer size and each inner size tell the reader how many entries to consume
            // before moving on to the next field.
            parcel.writeInt(sdkDict.size)
            sdkDict.forEach { entry ->
                parcel.writeString(entry.key);
                parcel.writeInt(entry.value.size)
                entry.value.forEach { entryValue ->
                    parcel.writeString(entryValue.key);
                    parcel.writeString(entryValue.value)
                }
            }
        }
        parcel.writeString(documentsByCountriesMap)
        parcel.writeString(uiConf)
        if (phoneCountryCodeWithMasks == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1);
            parcel.writeInt(phoneCountryCodeWithMasks.size)
            phoneCountryCodeWithMasks.forEach {
                parcel.writeString(it.key);
                // The value writes itself at this point in the stream, and the reader calls
                // PhoneCountryMasks.CREATOR at the same position, so both sides must consume the
                // same data.
                it.value.writeToParcel(parcel, flags)
            }
        }
        // initMetadata uses the same flag, size and entry layout as sdkDict, but with flat string
        // pairs.
        if (initMetadata == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1);
            parcel.writeInt(initMetadata.size)
            initMetadata.forEach {
                parcel.writeString(it.key);
                parcel.writeString(it.value)
            }
        }
        if (tinCountryInfo == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(tinCountryInfo.size)
            tinCountryInfo.forEach {
                parcel.writeString(it.key)
                // RemoteLocale writes itself inline, matching the RemoteLocale.CREATOR call during
                // reading.
                it.value.writeToParcel(parcel, flags)
            }
        }
        // countryStates uses the same two-level layout as sdkDict.
        if (countryStates == null)
            parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(countryStates.size)
            countryStates.forEach { entry ->
                parcel.writeString(entry.key);
                parcel.writeInt(entry.value.size)
                entry.value.forEach { entryValue ->
                    parcel.writeString(entryValue.key);
                    parcel.writeString(entryValue.value)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppConfig> = object : Parcelable.Creator<AppConfig> {
            // The reads below must mirror writeToParcel exactly. Reordering or skipping any read
            // shifts every later value and misreads the rest of the parcel.
            override fun createFromParcel(parcel: Parcel) : AppConfig {
                return AppConfig(
                    applicantId = parcel.readString()!!,
                    flowType = FlowType.valueOf(parcel.readString()!!),
                    idDocSetType = parcel.readString(),
                    actionId = parcel.readString(),
                    actionType = FlowActionType.valueOf(parcel.readString()!!),
                    sdkDict = if (parcel.readInt() == 0) null else {
                        mutableMapOf<String, Map<String, String>>().apply {
                            val sdkDictSize = parcel.readInt()
                            for (i in 0 until sdkDictSize) {
                                val entryKey = parcel.readString()!!
                                val entryMapSize = parcel.readInt()
                                // Inner maps are built as mutable maps but are exposed only
                                // through the read-only Map type.
                                put(entryKey, mutableMapOf<String, String>().apply {
                                    for (ii in 0 until entryMapSize)
                                        // Kotlin evaluates arguments left to right, so the key is
                                        // read before the value, matching the key-then-value write
                                        // order.
                                        put(parcel.readString()!!, parcel.readString()!!)
                                })
                            }
                        }},
                    documentsByCountriesMap = parcel.readString(),
                    uiConf = parcel.readString(),
                    phoneCountryCodeWithMasks = if (parcel.readInt() == 0) null else {
                        mutableMapOf<String, PhoneCountryMasks>().apply {
                            val count = parcel.readInt()
                            // Keys written from a Map are unique, so each put adds a new entry
                            // rather than overwriting one.
                            for (i in 0 until count) put(parcel.readString()!!, PhoneCountryMasks.CREATOR.createFromParcel(parcel))
                        }},
                    initMetadata = if (parcel.readInt() == 0) null else {
                        mutableMapOf<String, String>().apply {
                            val count = parcel.readInt()
                            for (i in 0 until count) put(parcel.readString()!!, parcel.readString()!!)
                        }},
                    tinCountryInfo = if (parcel.readInt() == 0) null else {
                        mutableMapOf<String, RemoteLocale>().apply {
                            val count = parcel.readInt()
                            for (i in 0 until count) put(parcel.readString()!!, RemoteLocale.CREATOR.createFromParcel(parcel))
                        }},
                    countryStates = if (parcel.readInt() == 0) null else {
                        mutableMapOf<String, Map<String, String>>().apply {
                            val countStates = parcel.readInt()
                            for (i in 0 until countStates) {
                                val countryCode = parcel.readString()!!
                                val count = parcel.readInt()
                                put(countryCode, mutableMapOf<String, String>().apply {
                                    // The inner count bounds the loop, so a zero count yields an
                                    // empty state map for that country.
                                    for (ii in 0 until count) put(parcel.readString()!!, parcel.readString()!!)
                                });
                            }
                        }})
            }

            // Creates an array of the requested size, filled with nulls.
            override fun newArray(size: Int) = arrayOfNulls<AppConfig>(size)
        }
    }
}

/*
 * Wraps a document type code, offers the known codes as constants, and resolves display text from
 * repository strings.
 */
package com.ixrevan.sns.core.data.model

import com.ixrevan.sns.core.data.source.dynamic.DataRepositoryApi

@JvmInline
value class IdentityType internal constructor(val value: String) {
    companion object {
        val passport = IdentityType("PASSPORT")
        val drivers = IdentityType("DRIVERS")
        val idCard = IdentityType("ID_CARD")
        val residencePermit = IdentityType("RESIDENCE_PERMIT")
        val other = IdentityType("OTHER")
        val selfie = IdentityType("SELFIE")
    }

    internal fun localize(strings: DataRepositoryApi.Strings, fallback: CharSequence? = null): CharSequence {
        // Tries a key built from the code, such as sns_iddoc_type_PASSPORT, then the fallback,
        // then the raw code.
        return strings.getString("sns_iddoc_type_%s".format(value)) ?: fallback ?: value
    }
}

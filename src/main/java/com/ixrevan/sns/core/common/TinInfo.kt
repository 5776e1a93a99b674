package com.ixrevan.sns.core.common

import com.ixrevan.sns.core.data.model.remote.RemoteLocale

/**
 * Keys each country's tax id info by its code; a later entry with the same code wins.
 */
internal fun List<RemoteLocale>.toTinInfoMap() = associateBy { it.code }

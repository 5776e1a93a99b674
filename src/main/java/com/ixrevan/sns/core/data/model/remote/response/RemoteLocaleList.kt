/*
 * A list of code and name pairs under one concrete type.
 */
package com.ixrevan.sns.core.data.model.remote.response

import com.ixrevan.sns.core.data.model.remote.RemoteLocale

class RemoteLocaleList : ArrayList<RemoteLocale>()

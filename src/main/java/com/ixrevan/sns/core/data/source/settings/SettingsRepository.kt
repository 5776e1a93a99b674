package com.ixrevan.sns.core.data.source.settings

/**
 * The session's applicant id, as the config names it; the applicant is loaded by it.
 */
class SettingsRepository {
    var applicantId: String = ""
}

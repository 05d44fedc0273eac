package com.melteno.privacy.tools

/**
 * Privacy switches. In debug builds every user counts as EEA, so the consent flow can be seen anywhere.
 */
object DgPrivacySetting {
    var debug: Boolean = false
}

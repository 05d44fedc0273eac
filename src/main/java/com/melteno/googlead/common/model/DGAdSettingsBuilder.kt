/*
 * Builds DGAdSettings from a country code and debug flag only; age restriction is always false,
 * user id null, and a null country is stored empty.
 */
package com.melteno.googlead.common.model

class DGAdSettingsBuilder {
    private var countryCode = ""
    private var debuggerEnabled = false

    fun setCountryCode(countryCode: String?): DGAdSettingsBuilder {
        this.countryCode = countryCode ?: ""
        return this
    }

    fun isDebuggerEnabled(enabled: Boolean): DGAdSettingsBuilder {
        debuggerEnabled = enabled
        return this
    }

    fun build(): DGAdSettings {
        return DGAdSettings(debuggerEnabled, false, countryCode, null)
    }
}

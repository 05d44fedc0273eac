/*
 * A callback with no arguments and no result.
 */
package com.melteno.googlead.common.fundation.json

interface Callback0 {
    fun onCallback()
}

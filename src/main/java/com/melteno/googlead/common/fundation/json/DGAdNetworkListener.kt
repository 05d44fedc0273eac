/*
 * DGAdNetwork calls this when connectivity flips; the info may be null.
 */
package com.melteno.googlead.common.fundation.json

import android.net.NetworkInfo

interface DGAdNetworkListener {
    fun onNetworkStatusDidChange(networkInfo: NetworkInfo?)
}

/*
 * Case-insensitive string checks using Locale.ROOT, so results do not depend on the device
 * language; a null source contains nothing, and two nulls count as equal.
 */
package com.melteno.googlead.common.utils

import java.util.Locale

// 不区分大小写包含
@JvmName("lowerContainsExt")
fun String?.lowerContains(other: String): Boolean {
    return lowerContains(this, other)
}

fun lowerContains(source: String?, other: String): Boolean {
    return source?.lowercase(Locale.ROOT)?.contains(other.lowercase(Locale.ROOT)) ?: false
}

// 不区分大小写相等
fun lowerEquals(a: String?, b: String?): Boolean {
    return a.equals(b, ignoreCase = true)
}

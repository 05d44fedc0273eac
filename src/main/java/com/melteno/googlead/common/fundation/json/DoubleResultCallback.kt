/*
 * Success carries a result and failure an exception, each beside a nullable t.
 */
package com.melteno.googlead.common.fundation.json

interface DoubleResultCallback<out T, out R> {
    fun onSuccess(t: @UnsafeVariance T?, result: @UnsafeVariance R)

    fun onFailure(t: @UnsafeVariance T?, error: Exception)
}

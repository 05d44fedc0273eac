/*
 * Receives the boolean outcome of a share request.
 */
package com.dralerix.melteno.template;

public interface UnityShareCallback {
    void onUnityShareResult(boolean result);
}

package com.melteno.tactic.owl.base.type;

/**
 * Why an owl adapter failed to load or play.
 */
public enum DGAdErrorCode {
    // No custom event of the platform is bundled with the app
    ADAPTER_NOT_FOUND
}

package com.melteno.tactic.owl.base.event;

/**
 * Base of the interstitial network adapters (DGAdInterstitialFactory).
 */
public abstract class DGAdInterstitialCustomEvent extends DGAdCustomEvent {
}

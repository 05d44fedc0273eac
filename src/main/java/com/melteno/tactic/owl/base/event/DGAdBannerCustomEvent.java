package com.melteno.tactic.owl.base.event;

/**
 * Base of the banner network adapters (DGAdBannerFactory).
 */
public abstract class DGAdBannerCustomEvent extends DGAdCustomEvent {
}

package com.melteno.tactic.owl.base.event;

/**
 * Base of the network adapters that the factories build by reflection.
 */
public abstract class DGAdCustomEvent {
}

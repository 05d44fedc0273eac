package com.melteno.common.scheduler;

/**
 * Runs work off the main thread, now or after a delay.
 */
public interface ThreadScheduler {

    void submit(Runnable runnable);

    void schedule(Runnable runnable, long delayMillis);
}

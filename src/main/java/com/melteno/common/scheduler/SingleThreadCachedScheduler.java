package com.melteno.common.scheduler;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One named worker thread, started when work arrives and let go after it has been idle a while.
 * Tasks run one at a time, in order.
 */
public class SingleThreadCachedScheduler implements ThreadScheduler {

    private static final long KEEP_ALIVE_SECONDS = 30;

    private final ScheduledThreadPoolExecutor executor;

    public SingleThreadCachedScheduler(final String name) {
        executor = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
        executor.setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void submit(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void schedule(Runnable runnable, long delayMillis) {
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}

package com.melteno.common.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground with the given params on a shared pool of background threads.
 */
public abstract class AsyncTaskExecutor<Params, Result> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AsyncTaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    protected abstract Result doInBackground(Params... params);

    @SafeVarargs
    public final void execute(final Params... params) {
        EXECUTOR.execute(() -> doInBackground(params));
    }
}

// Stand-in for Facebook BiddingKit's MultiAsyncTaskExecutor (ad service, not rebuilt): its
// general executor runs each task later on the main looper.
package com.facebook.biddingkit.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MultiAsyncTaskExecutor {
    public static final Executor GENERAL_EXECUTOR = task -> new Handler(Looper.getMainLooper()).post(task);
}

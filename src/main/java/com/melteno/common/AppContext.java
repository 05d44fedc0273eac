/*
 * Keeps one process-wide holder for the app configuration, application context, main-thread
 * handler, current game activity and a background scheduler. onCreate must run first, since most
 * getters read the stored config. When the config's context is an Application, onCreate listens to
 * every activity's lifecycle. It turns those events into game create and destroy events for the
 * configured game activity class, plus foreground and background transitions. Those events go to
 * listeners registered through registerAppLifecycleCallbacks. Static helpers route runnables to
 * the main thread, a background task or the shared scheduler, and forward exceptions to the
 * configured handler.
 */
package com.melteno.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melteno.common.handler.ExceptionHandler;
import com.melteno.common.scheduler.AsyncTaskExecutor;
import com.melteno.common.scheduler.SingleThreadCachedScheduler;
import com.melteno.common.scheduler.ThreadScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 全局对象
 *
 */
public final class AppContext {

    private DeviceInfo deviceInfo;

    private AppConfig appConfig;

    private Context appContext;

    private WeakReference<Activity> activityRef;

    private Handler handler;

    private ThreadScheduler scheduler;

    private final ArrayList<AppLifecycleCallbacks> appLifecycleCallbacks = new ArrayList<>();

    /**
     * Counts activities that are started but not yet stopped; only its moves between 0 and 1 fire
     * the app resume and pause events.
     */
    private int nActivity = 0;
    /**
     * Starts true, so isAppDidPause reports paused until the first activity starts.
     */
    private boolean isAppDidStop = true;

    private AppContext() {
    }

    public static AppContext getInstance() {
        // The holder class builds the single instance lazily on first access, and the JVM's class
        // initialization makes that creation thread-safe.
        return Instance.INSTANCE;
    }

    /**
     * Each call replaces the stored config; the lifecycle listener below is registered on every
     * call whose context is an Application.
     */
    public void onCreate(AppConfig appConfig) {
        this.appConfig = appConfig;

        if (appConfig.context != null) {
            // Keeps the application context rather than the passed context, so an Activity passed
            // here is not retained.
            this.appContext = appConfig.context.getApplicationContext();
        }

        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }

        if (this.appConfig.enableLog) {
            Log.getInstance().setLogLevel(LogLevel.DEBUG, true);
        }

        final Context context = appConfig.context;
        // Lifecycle tracking and all AppLifecycleCallbacks dispatch happen only in this branch;
        // with a non-Application context no events are ever delivered.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (isGameActivity(activity)) {
                        // Only the first game activity created is stored; a second instance
                        // created while the first is still referenced does not replace it.
                        if (activityRef == null) {
                            setActivity(activity);
                        }
                        Log.d("onGameDidCreate");
                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onGameDidCreate(activity);
                            }
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    nActivity++;
                    isAppDidStop = false;
                    // Example: A starts (count 1, resume fires), B starts (2), A stops (1), B
                    // stops (0, pause fires), so switching between activities fires nothing.
                    if (nActivity == 1) {
                        Log.d("onAppDidResume");
                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onAppDidResume(context);
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    nActivity--;
                    if (nActivity == 0) {
                        isAppDidStop = true;
                        Log.d("onAppDidPause");
                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onAppDidPause(context);
                            }
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (isGameActivity(activity)) {
                        Log.d("onGameDidDestroy");
                        // Clears the reference only if it still points at this same activity, so
                        // destroying another instance of the game class leaves the stored one
                        // intact.
                        if (activityRef != null && activityRef.get() == activity) {
                            activityRef = null;
                        }
                        Object[] callbacks = collectAppLifecycleCallbacks();
                        if (callbacks != null) {
                            for (Object callback : callbacks) {
                                ((AppLifecycleCallbacks) callback).onGameDidDestroy(activity);
                            }
                        }
                    }
                }
            });
        }
    }

    public Handler getHandler() {
        // Created lazily without locking, for callers that use it before onCreate.
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        return this.handler;
    }

    /**
     * Synchronized so concurrent first callers share one scheduler instead of each creating their
     * own.
     */
    public synchronized ThreadScheduler getScheduler() {
        if (this.scheduler == null) {
            this.scheduler = new SingleThreadCachedScheduler("AppContext");
        }
        return this.scheduler;
    }

    public boolean isDebug() {
        if (appConfig != null) {
            return appConfig.isDebug();
        }
        return false;
    }

    public boolean isEnableLog() {
        if (appConfig != null) {
            return appConfig.isEnableLog();
        }
        return false;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            // Requires onCreate to have set appConfig first; the result is cached after the first
            // call.
            deviceInfo = new DeviceInfo(this.appConfig.context);
        }
        return deviceInfo;
    }

    public boolean isGameActivity(Activity activity) {
        if (appConfig != null && appConfig.getGameActivity() != null && activity != null) {
            // Matches on the fully qualified class name, so a subclass of the configured game
            // activity does not count.
            return appConfig.getGameActivity().equals(activity.getClass().getName());
        }

        return false;
    }

    /**
     * 获取当前Activity对象
     *
     * @return current Activity
     */
    public Activity getActivity() {
        if (this.activityRef != null) {
            // May return null even while a reference is held, once the activity has been garbage
            // collected.
            return this.activityRef.get();
        }
        return null;
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public boolean isAppDidPause() {
        return isAppDidStop;
    }

    public void registerAppLifecycleCallbacks(AppLifecycleCallbacks appLifecycleCallbacks) {

        if (appLifecycleCallbacks != null) {
            synchronized (this.appLifecycleCallbacks) {
                this.appLifecycleCallbacks.add(appLifecycleCallbacks);
            }
        }
    }

    public void unregisterAppLifecycleCallbacks(AppLifecycleCallbacks appLifecycleCallbacks) {
        if (appLifecycleCallbacks != null) {
            synchronized (this.appLifecycleCallbacks) {
                this.appLifecycleCallbacks.remove(appLifecycleCallbacks);
            }
        }
    }

    /**
     * Returns a snapshot copied under the lock, so listeners may register or unregister during
     * dispatch without disturbing the loop. Returns null when none are registered.
     */
    private Object[] collectAppLifecycleCallbacks() {
        synchronized (this.appLifecycleCallbacks) {
            if (this.appLifecycleCallbacks.size() > 0) {
                return this.appLifecycleCallbacks.toArray();
            }
            return null;
        }
    }

    public static Context getContext() {

        // Prefers the config's own context once a config exists and falls back to the stored
        // application context otherwise.
        return getInstance().appConfig != null ? getInstance().appConfig.getContext() : getInstance().appContext;
    }

    public static void run(final Runnable runnable) {

        // Already on the main thread the runnable runs synchronously before this returns; from any
        // other thread it is queued on the main looper and runs later.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            runnable.run();
        } else {
            getInstance().getHandler().post(runnable);
        }
    }

    public static void async(final Runnable runnable) {
        // The mirror of run: off the main thread the caller's thread runs it inline, and only a
        // main-thread call is moved to a background task.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runnable.run();
        } else {
            new AsyncTaskExecutor<Object, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    ((Runnable) params[0]).run();
                    return null;
                }
            }.execute(runnable);
        }
    }

    public static void submit(Runnable runnable) {
        // All submitted work shares the one scheduler from getScheduler.
        getInstance().getScheduler().submit(runnable);
    }

    public static void submit(Runnable runnable, long delayTime) {
        // delayTime is handed unchanged to the scheduler's schedule method, which decides its
        // unit.
        getInstance().getScheduler().schedule(runnable, delayTime);
    }

    public static void recordException(String message) {
        // Wraps the message in a new Throwable, so the stack trace shows this call site.
        recordException(new Throwable(message));
    }

    public static void recordException(Throwable e) {
        // Silently drops the exception until onCreate has stored a config.
        if (getInstance().appConfig == null) {
            return;
        }
        // Debug builds also log the message and print the stack trace locally; the exception
        // handler below is called in either case.
        if(getInstance().appConfig.isDebug) {
            Log.e("recordException:%s",e.getMessage());
            e.printStackTrace();
        }

        ExceptionHandler exceptionHandler = getInstance().appConfig.getExceptionHandler();
        if (exceptionHandler != null) {
            exceptionHandler.onException(e);
        }
    }

    /**
     * Does nothing when no config or no exception handler is set, so keys set before onCreate are
     * lost.
     */
    public static void setExceptionCustomKey(String key, String value) {
        if (getInstance().appConfig == null) {
            return;
        }
        ExceptionHandler exceptionHandler = getInstance().appConfig.getExceptionHandler();
        if (exceptionHandler != null) {
            exceptionHandler.setExceptionCustomKey(key, value);
        }
    }

    public static String getVersion(){return "0.1.4";}

    public interface AppLifecycleCallbacks {
        /**
         * 游戏 Activity created
         *
         * @param activity 游戏 Activity
         */
        void onGameDidCreate(Activity activity);

        /**
         * 游戏 Activity destroyed
         *
         * @param activity 游戏 Activity
         */
        void onGameDidDestroy(Activity activity);

        /**
         * App 进入前台模式
         *
         * @param context Application
         */
        void onAppDidResume(Context context);

        /**
         * App 进入后台模式
         *
         * @param context Application
         */
        void onAppDidPause(Context context);
    }

    /**
     * Empty implementations of all four callbacks, so a subclass overrides only the events it
     * needs.
     */
    public abstract static class GameLifecycleCallbacks implements AppLifecycleCallbacks {

        @Override
        public void onGameDidCreate(Activity activity) {

        }

        @Override
        public void onGameDidDestroy(Activity activity) {

        }

        @Override
        public void onAppDidResume(Context context) {

        }

        @Override
        public void onAppDidPause(Context context) {

        }
    }

    private static class Instance {
        private static final AppContext INSTANCE = new AppContext();
    }
}

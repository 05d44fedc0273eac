/*
 * Defines the base type for rewarded-video adapters: subclasses load with loadRewardedVideo,
 * report progress through the Listener callbacks, and expose isReady and show. There are two
 * listeners. The per-instance one is held strongly. The process-wide one is held through a weak
 * reference, so registering it does not keep its owner alive.
 */
package com.melteno.tactic.owl.base.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melteno.tactic.owl.base.type.DGAdErrorCode;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class DGAdRewardedVideoCustomEvent extends DGAdCustomEvent {
    public interface Listener {
        void onRewardedVideoLoadSuccess();

        void onRewardedVideoLoadFailure(@NonNull DGAdErrorCode errorCode);

        void onRewardedVideoStarted();

        void onRewardedVideoPlaybackError(@NonNull DGAdErrorCode errorCode);

        void onRewardedVideoClicked();

        void onRewardedVideoClosed();

        void onRewardedVideoCompleted();

        void onRevenuePaid(double money, String currency);

        void onRewardedVideoExpired();
    }

    /**
     * Because this is a weak reference, once the listener is garbage collected getGlobalAdListener
     * returns null without any explicit reset.
     */
    @Nullable
    private static WeakReference<DGAdRewardedVideoCustomEvent.Listener> sAdListener;

    @Nullable
    public static Listener getGlobalAdListener() {
        return sAdListener == null ? null : sAdListener.get();
    }

    public static void setGlobalAdListener(Listener adListener) {
        // Registering the same instance again keeps the existing reference instead of wrapping it
        // again. Passing null clears the global listener.
        if (getGlobalAdListener() == adListener) {
            return;
        }

        if (adListener == null) {
            sAdListener = null;
        } else {
            sAdListener = new WeakReference<Listener>(adListener);
        }
    }

    /**
     * Unlike the global listener, this one is strongly referenced and stays reachable for as long
     * as this event object is.
     */
    @Nullable
    private Listener mAdListener = null;

    @Nullable
    public Listener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(@Nullable Listener listener) {
        mAdListener = listener;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Abstract methods
    ///////////////////////////////////////////////////////////////////////////
    public abstract void loadRewardedVideo(@NonNull Context launcherActivity,
                                           @NonNull Listener listener,
                                           @NonNull Map<String, Object> serverExtras);

    public abstract boolean isReady();

    public abstract void show();
}

package com.melteno.tactic.owl.adapter.unity;

import android.content.Context;

import com.melteno.tactic.owl.base.event.DGAdRewardedVideoCustomEvent;

import java.util.Map;

/**
 * Test network custom event, found by DGAdRewardedVideoFactory under its Unity name: it fills at
 * once and a show plays to the end and closes.
 */
public class UnityRewardedVideo extends DGAdRewardedVideoCustomEvent {
    public static int sLoads = 0;
    private Listener mListener;

    @Override
    public void loadRewardedVideo(Context launcherActivity, Listener listener, Map<String, Object> serverExtras) {
        sLoads++;
        mListener = listener;
        listener.onRewardedVideoLoadSuccess();
    }

    @Override
    public boolean isReady() {
        return mListener != null;
    }

    @Override
    public void show() {
        mListener.onRewardedVideoStarted();
        mListener.onRewardedVideoCompleted();
        mListener.onRewardedVideoClosed();
    }
}

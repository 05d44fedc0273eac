package com.tinypiece.android.common.support;

import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the game's main view and puts it in immersive full screen.
 */
public class UISupport {
    private static final UISupport INSTANCE = new UISupport();

    private ViewGroup mMainView;

    public static UISupport getInstance() {
        return INSTANCE;
    }

    public void setMainView(ViewGroup mainView) {
        mMainView = mainView;
    }

    /**
     * Hides the status and navigation bars; a swipe shows them for a moment. Does nothing before
     * the main view is set.
     */
    public void hideSystemUI() {
        if (mMainView == null) {
            return;
        }
        mMainView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

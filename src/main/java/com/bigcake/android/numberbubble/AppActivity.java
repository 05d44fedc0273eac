package com.bigcake.android.numberbubble;

import android.view.ViewGroup;

import com.ixnotia.android.GameActivity;

/**
 * The game activity: the engine's content view and GL thread serve GameActivity.
 */
public class AppActivity extends GameActivity {

    @Override
    protected void runOnRenderThread(Runnable r) {
        runOnGLThread(r);
    }

    @Override
    protected ViewGroup getContentView() {
        return mFrameLayout;
    }
}

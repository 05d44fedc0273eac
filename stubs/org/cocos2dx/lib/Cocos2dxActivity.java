// Stand-in for cocos2d-x's Cocos2dxActivity: the game engine (a host program) is not rebuilt. The activity's
// content is a plain FrameLayout (mFrameLayout) where the game view would be, and the game thread is the main
// looper. onActivityResult is Activity's own (protected).
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

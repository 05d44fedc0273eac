package com.dralerix.melteno.template;

import android.content.Intent;

/**
 * The game's Facebook bridge. This build ships no Facebook login or share SDK and the game calls
 * none of it, so there is nothing to start and no activity result to hand on.
 */
public class UnityFB {
    private static final UnityFB INSTANCE = new UnityFB();

    public static UnityFB getInstance() {
        return INSTANCE;
    }

    public void onCreate() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

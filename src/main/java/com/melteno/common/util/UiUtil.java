package com.melteno.common.util;

import android.widget.Toast;

import com.melteno.common.AppContext;

public final class UiUtil {

    private UiUtil() {
    }

    /**
     * Shows a short toast; callable from any thread, it is shown on the main thread.
     */
    public static void toast(final String msg) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

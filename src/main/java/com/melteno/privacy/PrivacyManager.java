package com.melteno.privacy;

import android.app.Activity;

import com.melteno.privacy.tools.DGPrivacyUtils;

/**
 * The consent flow. When the app config turns it on and the user counts as EEA, the consent dialog
 * is shown at each start until the user agrees; after a refusal it comes back at most continuesTimes
 * more times.
 */
public class PrivacyManager {
    private static final PrivacyManager sInstance = new PrivacyManager();

    private DGAdConsentDialog.Listener mListener;

    public static PrivacyManager getInstance() {
        return sInstance;
    }

    public void setCMPConsentDialogListener(DGAdConsentDialog.Listener listener) {
        mListener = listener;
    }

    public void initCMP(Activity activity, boolean on, int continuesTimes) {
        if (!on || !DGPrivacyUtils.isEEA() || DGPrivacyUtils.hasConsent()
                || DGPrivacyUtils.getRefusedTimes() > continuesTimes) {
            return;
        }
        new DGAdConsentDialog(activity, new DGAdConsentDialog.Listener() {
            @Override
            public void onDismissWithConsent(boolean consent) {
                DGPrivacyUtils.setConsent(consent);
                if (mListener != null) {
                    mListener.onDismissWithConsent(consent);
                }
            }

            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
                if (mListener != null) {
                    mListener.onClickUrl(urlType);
                }
            }
        }).show();
    }
}

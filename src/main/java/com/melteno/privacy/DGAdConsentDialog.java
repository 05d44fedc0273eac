/*
 * A consent dialog built from the dg_ad_consent_dialog layout with three buttons: the policy link
 * reports a URL click and leaves the dialog open, while agree and disagree close it and report the
 * answer through Listener. The listener is called without a null check, so the constructor needs a
 * non-null one.
 */
package com.melteno.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bigcake.android.numberbubble.R;

/**
 * Asks for consent to personalised ads. It can't be cancelled: it closes only with an answer.
 */
public class DGAdConsentDialog extends Dialog {

    public interface Listener {
        void onDismissWithConsent(boolean consent);

        void onClickUrl(UrlType urlType);
    }

    public enum UrlType {
        /**
         * The only link the dialog reports.
         */
        PRIVACY_POLICY
    }

    private final Listener mListener;

    public DGAdConsentDialog(Context context, Listener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_ad_consent_dialog);
        // Without this, back or a tap outside would close the dialog with no answer reaching the
        // listener.
        setCancelable(false);

        findViewById(R.id.consent_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickUrl(UrlType.PRIVACY_POLICY);
            }
        });
        findViewById(R.id.consent_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithConsent(true);
            }
        });
        findViewById(R.id.consent_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithConsent(false);
            }
        });
    }

    private void dismissWithConsent(boolean consent) {
        // The dialog is closed before the answer is reported, so the listener runs with it already
        // gone.
        dismiss();
        mListener.onDismissWithConsent(consent);
    }
}

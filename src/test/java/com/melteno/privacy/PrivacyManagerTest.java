/*
 * Tests when PrivacyManager shows the consent dialog: only with consent checks switched on, a
 * country the manager treats as needing consent, refusals within the allowed count, and no earlier
 * agreement. The dialog's links and buttons are reported to the listener in order, and agreeing
 * sets the GDPR agreement in DGPrivacySettings.
 */
package com.melteno.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.bigcake.android.numberbubble.R;
import com.melteno.googlead.common.model.DGPrivacySettings;
import com.melteno.privacy.tools.DGPrivacyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    /**
     * Records listener calls in the order they happen, both consent answers and URL clicks.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * Resets the dialog shadow first, so the result is null unless this call showed a dialog.
     */
    private Dialog initCMP(Activity activity, boolean on, int continuesTimes) {
        ShadowDialog.reset();
        PrivacyManager.getInstance().initCMP(activity, on, continuesTimes);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void consentShownOnlyWhenOnAndEEA_andRefusalsLimitIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The country code set below is read through this context.
        DGPrivacyUtils.setContext(activity);
        PrivacyManager.getInstance().setCMPConsentDialogListener(new DGAdConsentDialog.Listener() {
            @Override
            public void onDismissWithConsent(boolean consent) {
                answers.add(consent);
            }

            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
                answers.add(urlType);
            }
        });

        DGPrivacyUtils.setCountryCode("US");
        // US: no dialog even with the check on.
        assertNull(initCMP(activity, true, 0));
        DGPrivacyUtils.setCountryCode("DE");
        // DE with the check off: no dialog.
        assertNull(initCMP(activity, false, 0));

        // DE, on, one refusal allowed: the dialog shows.
        Dialog dialog = initCMP(activity, true, 1);
        // The policy link is reported as a URL click and leaves the dialog open.
        dialog.findViewById(R.id.consent_privacy_policy).performClick();
        // Disagree dismisses the dialog and reports false.
        dialog.findViewById(R.id.consent_disagree).performClick();
        assertFalse(dialog.isShowing());
        // One refusal: shown again only while continuesTimes allows it.
        assertNull(initCMP(activity, true, 0));
        initCMP(activity, true, 1).findViewById(R.id.consent_agree).performClick();
        // The listener saw the policy link, the refusal and then the agreement.
        assertEquals(List.of(DGAdConsentDialog.UrlType.PRIVACY_POLICY, false, true), answers);
        assertTrue(DGPrivacySettings.INSTANCE.isAgreeGDPR());
        // Once agreed, it is not asked again.
        assertNull(initCMP(activity, true, 5));
    }
}

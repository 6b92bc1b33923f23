/*
 * Stand-in for MoPub's personal information manager: GDPR applies unless the setting
 * mopub.gdprApplies is false; consent is unknown until granted or revoked.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {
    private final Boolean gdprApplies = Boolean.valueOf(System.getProperty("mopub.gdprApplies", "true"));
    private Boolean consent;

    public Boolean gdprApplies() { return gdprApplies; }

    public boolean shouldShowConsentDialog() { return gdprApplies && consent == null; }

    public void loadConsentDialog(ConsentDialogListener listener) { listener.onConsentDialogLoaded(); }

    public void showConsentDialog() { System.out.println("mopub consent dialog shown"); }

    public void grantConsent() { consent = true; System.out.println("mopub consent granted"); }

    public void revokeConsent() { consent = false; System.out.println("mopub consent revoked"); }
}

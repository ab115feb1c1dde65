// Stand-in for MoPub's Google Play services banner adapter (not served by any registry): only its
// mediation settings type, which carries no settings here.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesBanner {

    public static class GooglePlayServicesMediationSettings implements MediationSettings {
    }
}

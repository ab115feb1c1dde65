// Stand-in for MoPub's Google Play services rewarded-video adapter (not served by any registry):
// only its mediation settings type, which carries no settings here.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesRewardedVideo {

    public static class GooglePlayServicesMediationSettings implements MediationSettings {
    }
}

// Stand-in for MoPub's Google Play services native adapter (not served by any registry): only its
// mediation settings type, which carries no settings here.
package com.mopub.nativeads;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesNative {

    public static class GooglePlayServicesMediationSettings implements MediationSettings {
    }
}

// Stand-in for the MoPub SDK (not served by any registry): marker for a mediated network's settings.
package com.mopub.common;

public interface MediationSettings {
}

// Stand-in for the MoPub SDK (not served by any registry): the settings given to MoPub.initializeSdk,
// which the stand-in, reaching no ad server, has no use for.
package com.mopub.common;

public class SdkConfiguration {

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public Builder withMediationSettings(MediationSettings... settings) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}

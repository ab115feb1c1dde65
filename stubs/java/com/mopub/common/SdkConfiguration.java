// Stand-in for the MoPub SDK (not served by any registry): the settings given to MoPub.initializeSdk.
package com.mopub.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkConfiguration {

    private final String adUnitId;
    private final List<MediationSettings> mediationSettings;

    private SdkConfiguration(String adUnitId, List<MediationSettings> mediationSettings) {
        this.adUnitId = adUnitId;
        this.mediationSettings = mediationSettings;
    }

    public static class Builder {

        private final String adUnitId;
        private final List<MediationSettings> mediationSettings = new ArrayList<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withMediationSettings(MediationSettings... settings) {
            mediationSettings.addAll(Arrays.asList(settings));
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId, new ArrayList<>(mediationSettings));
        }
    }
}

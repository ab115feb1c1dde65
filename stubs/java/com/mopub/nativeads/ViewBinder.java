// Stand-in for the MoPub SDK (not served by any registry): which views of a native ad layout take
// which ad assets; no ad arrives here to fill them.
package com.mopub.nativeads;

public class ViewBinder {

    public static class Builder {

        public Builder(int layoutId) {
        }

        public Builder titleId(int titleId) {
            return this;
        }

        public Builder textId(int textId) {
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}

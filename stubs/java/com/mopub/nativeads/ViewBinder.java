// Stand-in for the MoPub SDK (not served by any registry): which views of a native ad layout take
// which ad assets.
package com.mopub.nativeads;

public class ViewBinder {

    final int layoutId;
    final int titleId;
    final int textId;
    final int iconImageId;
    final int callToActionId;
    final int privacyInformationIconImageId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        iconImageId = builder.iconImageId;
        callToActionId = builder.callToActionId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
    }

    public static class Builder {

        private final int layoutId;
        private int titleId;
        private int textId;
        private int iconImageId;
        private int callToActionId;
        private int privacyInformationIconImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}

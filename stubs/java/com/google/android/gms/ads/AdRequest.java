// Stand-in for the Google Mobile Ads SDK: an ad request; with no ads served, its test devices need no record.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the ad network's request: no ad network can be reached, so nothing is sent.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int GENDER_MALE = 1;

    public static class Builder {
        public Builder setGender(int gender) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

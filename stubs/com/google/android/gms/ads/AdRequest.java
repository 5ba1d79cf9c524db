// Stand-in for the ad service (not served here, and not rebuilt): see README, "Stand-ins".
// With no network behind it, a request carries nothing: its keywords have no one to go to.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

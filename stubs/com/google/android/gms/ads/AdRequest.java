// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves: a plain
// request object with its Builder, carrying nothing. No ad network is reached.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the ads SDK's AdRequest (no ad service is run here). An empty value.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

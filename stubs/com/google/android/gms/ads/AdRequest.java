// Stand-in for the ads SDK's AdRequest (the SDK is not served). An empty value.
package com.google.android.gms.ads;

public class AdRequest extends c_2 {

    public static class Builder {
        public AdRequest a() {
            return new AdRequest();
        }

        public AdRequest build() {
            return a();
        }
    }
}

// Stand-in for the ads SDK's AdListener (the SDK is not served). The stand-ins never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** onAdLoaded under its short name. */
    public void a() {
    }

    public void onAdClosed() {
    }
}

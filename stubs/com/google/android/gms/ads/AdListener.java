// Stand-in for the ads SDK's AdListener (no ad service is run here). The stand-ins never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

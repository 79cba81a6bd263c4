// Stand-in for the ads SDK's InterstitialAd (no ad service is run here): it never loads, so isLoaded()
// stays false and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("no ad is loaded");
    }
}

// Stand-in for the native-ads loader's listener (the ads SDK is not served).
package com.listeners;

import java.util.ArrayList;

public interface AdsListener {
    void onAdsLoaded(ArrayList<?> ads);
}

// Stand-in for the native-ads loader's listener (no ad service is run here).
package com.listeners;

import java.util.ArrayList;

public interface AdsListener {
    void onAdsLoaded(ArrayList<?> ads);
}

// Stand-in for the native-ads loader (no ad service is run here): it loads no ad and hands its
// listener an empty list.
package com.ads.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.listeners.AdsListener;

import java.util.ArrayList;

public class NativeAdsTask extends AsyncTask<Void, Void, ArrayList<Object>> {
    private final AdsListener listener;

    public NativeAdsTask(Context context, AdsListener listener, String key) {
        this.listener = listener;
    }

    @Override
    protected ArrayList<Object> doInBackground(Void... voids) {
        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(ArrayList<Object> ads) {
        listener.onAdsLoaded(ads);
    }
}

/*
 * On a "stop_Foreground" broadcast, tells the running DownloadService, when its static instance is
 * set, to leave the foreground.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ellanex.surfer.service.DownloadService;

public class StopForegroundReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("stop_Foreground") && DownloadService.instance!=null)
            DownloadService.instance.stopForegroundService();
    }
}

package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.services.CurrentAppDetectServ;

/**
 * CurrentAppDetectServ sends "blueclock.unstoppable.service" when it is destroyed without having
 * stopped itself: start it again.
 */
public class RestartDetectRec extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CurrentAppDetectServ.class));
    }
}

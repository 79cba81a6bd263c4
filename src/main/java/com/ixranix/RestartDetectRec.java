/*
 * Starts CurrentAppDetectServ on any broadcast it receives. It is held back only when startApplock
 * is false or isAccess is true.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.services.CurrentAppDetectServ;

/**
 * CurrentAppDetectServ sends "blueclock.unstoppable.service" when it is destroyed without having
 * stopped itself: start it again.
 */
public class RestartDetectRec extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // As on boot: not while the app lock is off or the accessibility service detects.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults decide fresh installs: with neither key ever written, the service restarts.
        if (prefs.getBoolean("startApplock", true) && !prefs.getBoolean("isAccess", false)) {
            context.startService(new Intent(context, CurrentAppDetectServ.class));
        }
    }
}

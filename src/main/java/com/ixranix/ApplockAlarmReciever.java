/*
 * Turns app locking back on when its broadcast arrives. It sets "startApplock" true and "isFrozen"
 * false, and unless "isAccess" is true, it starts CurrentAppDetectServ and sends
 * ImageUtils.BROADCAST_ACTION.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.services.CurrentAppDetectServ;

import bellatro.lockapps.ImageUtils;

public class ApplockAlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=pref.edit();

        editor.putBoolean("startApplock",true);
        editor.putBoolean("isFrozen",false);
        // commit() stores both values synchronously, before the service is started below.
        editor.commit();

        if(!pref.getBoolean("isAccess",false))
        {
            context.startService(new Intent(context, CurrentAppDetectServ.class));
            context.sendBroadcast(new Intent(ImageUtils.BROADCAST_ACTION));

        }
    }
}

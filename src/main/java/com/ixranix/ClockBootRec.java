/*
 * Restores app locking on its broadcast and starts CurrentAppDetectServ when locking is on and
 * "isAccess" is false.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.services.CurrentAppDetectServ;

public class ClockBootRec extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=pref.edit();
        // A stored frozen state is lifted first and "startApplock" is turned on, so the check
        // below then starts the service.
        if(pref.getBoolean("isFrozen",false))
        {
            editor.putBoolean("isFrozen",false);
            editor.putBoolean("startApplock",true);
            editor.commit();
        }

        // "startApplock" counts as true when it was never set.
        if(pref.getBoolean("startApplock",true) && !pref.getBoolean("isAccess",false))
        {
            context.startService(new Intent(context,CurrentAppDetectServ.class));

        }
    }
}

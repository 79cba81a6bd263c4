/*
 * Routes the alarm broadcasts: "ON" starts AlarmService, and "OFF", sent by the alarm
 * notification's DISMISS action, stops the running service and resets the ClockAct screen when
 * that activity exists.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vault.alarmlock.ClockAct;

public class ClockAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action is ignored.
        if(intent.getAction().equals("ON")) {
            Intent startMyService = new Intent(context, AlarmService.class);
            context.startService(startMyService);
        }
        else if(intent.getAction().equals("OFF")) {
            // AlarmService.instance is set in onStartCommand; without a running alarm there is
            // nothing to stop.
            if (AlarmService.instance != null) {
                AlarmService.instance.stopAlarmService();
            }
            if (ClockAct.getInstance() != null) {
                ClockAct.getInstance().resetAlarmUi();
            }
        }
    }
}

package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vault.alarmlock.ClockAct;

public class ClockAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // "ON" starts AlarmService. "OFF" comes from the alarm notification's dismiss action. The
        // intent must carry an action.
        if(intent.getAction().equals("ON")) {
            Intent startMyService = new Intent(context, AlarmService.class);
            context.startService(startMyService);
        }
        else if(intent.getAction().equals("OFF")) {
            ClockAct.getInstance().resetAlarmUi();
            // Needs AlarmService to have started in this process, because instance is set only in
            // onStartCommand.
            AlarmService.instance.stopAlarmService();
        }
    }
}

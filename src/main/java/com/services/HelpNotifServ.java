package com.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.a.ac;
import android.widget.RemoteViews;

import vault.alarmlock.ClockAct;
import vault.alarmlock.R;

public class HelpNotifServ extends Service {
    public HelpNotifServ() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        ac.b_2 builder = new ac.b_2(this);
        builder.b(-2);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_forgraund_notification);
        builder.a(remoteViews);
        builder.a(R.drawable.ic_transparent);
        if (Build.VERSION.SDK_INT >= 17) {
            builder.a(false);
        }
        try {
            builder.b(true);
            startForeground(15639874, builder.a());
        } catch (Exception e) {
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ClockAct.class), 0);
            builder.a("App Lock");
            builder.b("Your apps are protected");
            builder.a(System.currentTimeMillis());
            builder.a(resultPendingIntent);
            builder.b(true);
            startForeground(15639874, builder.a());
        }
        stopForeground(true);
        stopSelf();
        return START_NOT_STICKY;
    }

    public static void startHelpService(Context ctx) {
        Intent startServ = new Intent(ctx, HelpNotifServ.class);
        ctx.startService(startServ);

    }
}

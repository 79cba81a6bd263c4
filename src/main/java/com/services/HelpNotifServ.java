/*
 * Enters the foreground with the same notification id (15639874) and content as
 * CurrentAppDetectServ, then leaves the foreground at once, removing its notification, and stops
 * itself. It is started through startHelpService, which CurrentAppDetectServ calls only below API
 * 25 after its own startForeground.
 */
package com.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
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

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_forgraund_notification);
        builder.setContent(remoteViews);
        builder.setSmallIcon(R.drawable.ic_transparent);
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setShowWhen(false);
        }
        // If startForeground rejects the bare custom notification, it is retried with a title,
        // text, time and a tap intent that opens ClockAct.
        try {
            builder.setOngoing(true);
            startForeground(15639874, builder.build());
        } catch (Exception e) {
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ClockAct.class), 0);
            builder.setContentTitle("App Lock");
            builder.setContentText("Your apps are protected");
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(resultPendingIntent);
            builder.setOngoing(true);
            startForeground(15639874, builder.build());
        }
        // Leaving the foreground with true removes the notification this service posted; then the
        // service ends in the same call.
        stopForeground(true);
        stopSelf();
        // The work is already finished, so the system is asked not to recreate the service after a
        // kill.
        return START_NOT_STICKY;
    }

    public static void startHelpService(Context ctx) {
        Intent startServ = new Intent(ctx, HelpNotifServ.class);
        ctx.startService(startServ);

    }
}

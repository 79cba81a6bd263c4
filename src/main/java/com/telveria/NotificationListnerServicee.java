/*
 * Hides notifications from locked apps behind a generic replacement. onCreate loads the set of
 * locked package names from NotifAppDb and registers a local receiver that reloads it on
 * "update_notification_list". For each clearable notification from another app in that set,
 * onNotificationPosted cancels the original, removes the previous replacement, and posts a new
 * alerting, ongoing one that shows only the app's label, icon and the time. Two seconds later a
 * NotificationResetTask re-posts it as non-ongoing and silent; lastNotificationId and the shared
 * Handler tie each replacement to its reset.
 */
package com.telveria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import app.db.NotifAppDb;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import vault.alarmlock.R;

public class NotificationListnerServicee extends NotificationListenerService {
    private NotificationManager notificationManager;
    int lastNotificationId = 0;
    Handler handler = new Handler();
    /**
     * Replaced as a whole on each reload rather than edited, and read for every posted
     * notification.
     */
    private HashSet<String> lockedPackages =  new HashSet<String>();
    private BroadcastReceiver updateReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("update_notification_list")) {
                lockedPackages = NotifAppDb.getInstance(context).getEnabledPackages();
            }
        }
    };

    /**
     * Re-posts a replacement under the same id with ongoing off and no default sound, vibration or
     * light, so it stays visible but can be swiped away and does not alert again.
     */
    public class NotificationResetTask implements Runnable {
        Notification.Builder builder;
        int notificationId;

        private NotificationResetTask(Notification.Builder builder, int notificationId) {
            this.builder = builder;
            this.notificationId = notificationId;
        }

        public void run() {
            builder.setOngoing(false);
            builder.setDefaults(0);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // Any other drawable (an adaptive icon, a vector) is drawn into a bitmap of its own size.
        if (!(drawable instanceof BitmapDrawable)) {
            // Drawables without an intrinsic size report -1, which Math.max raises to 1, giving a
            // 1x1 bitmap; a 48x48 intrinsic size gives a 48x48 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
        return ((BitmapDrawable)drawable).getBitmap();
    }

    /**
     * Holds what the replacement needs from the posting app: its launch intent, icon and label.
     */
    public class AppInfo {
        Intent launchIntent;
        Drawable icon;
        String label;

        private AppInfo( Intent intent,Drawable icon,String label)
        {
            launchIntent=intent;
            this.icon=icon;
            this.label=label;
        }

        public Intent getLaunchIntent() {
            return launchIntent;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Returns null when any lookup fails, for example for an uninstalled package; the launch
     * intent inside can be null for an app with no launcher entry, which the caller checks.
     */
    public  AppInfo loadAppInfo(Context context, String packageName) {


        AppInfo appInfo=null;
        try{
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        Drawable icon = applicationInfo.loadIcon(pm);
        String label =  (String) pm.getApplicationLabel(applicationInfo);

        Intent intent = pm.getLaunchIntentForPackage(packageName);

        appInfo= new AppInfo(intent,icon,label);

        }catch (Exception e)
        {
            e.printStackTrace();
            return appInfo;
        }


        return appInfo;

    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("update_notification_list"));
        lockedPackages = NotifAppDb.getInstance(this).getEnabledPackages();
    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        // Only clearable notifications are handled, so ongoing ones pass untouched.
        if( sbn != null && sbn.isClearable()) {
            // Notification 32351 of this app is cancelled on every clearable post, before any of
            // the checks below.
            notificationManager.cancel(32351);

            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if(pref.getBoolean("isFrozen",false) || pref.getBoolean("isQuickUnlocked", false))
                return;

            // This app's own notifications, including the replacements, are never hidden, which
            // also stops the listener reacting to its own posts.
            if (sbn.getPackageName().equals(getPackageName()))
                return;

            if(lockedPackages.contains(sbn.getPackageName())) {

                // Cancelling by key exists only from API 21, so older systems cancel by package,
                // tag and id.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
                else
                    cancelNotification(sbn.getKey());


                try {
                    // Only the latest replacement is tracked, so a new one from any locked app
                    // removes the previous one.
                    notificationManager.cancel(lastNotificationId);
                } catch (Exception e) {}




                // Twelve-hour time in the default locale, for example "03:07 PM".
                String time = new SimpleDateFormat("hh:mm aa").format(new Date());

                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
                remoteViews.setTextViewText(R.id.timestamp,time);

                AppInfo appInfo=loadAppInfo(this,sbn.getPackageName());
                String appNameStr = "App Lock";

                remoteViews.setTextViewText(R.id.content_title, (appInfo==null || appInfo.getLabel()==null)?appNameStr:appInfo.getLabel());

                // Drops the pending reset of the replacement cancelled above, so it cannot re-post
                // that notification after its removal.
                handler.removeCallbacksAndMessages(null);

                // DEFAULT_ALL together with ongoing makes the first post alert and stay put; the
                // reset task undoes both 2 s later.
                Notification.Builder updatedNotificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.lock)
                        .setLargeIcon(drawableToBitmap(ContextCompat.getDrawable(this, R.drawable.notif_large)))
                        .setContent(remoteViews)
                        .setContentTitle((appInfo==null || appInfo.getLabel()==null)?appNameStr:appInfo.getLabel())
                        .setContentText("Received new messages")
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setOngoing(true)

                        .setTicker(appNameStr)
                        .setAutoCancel(true);

                if (Build.VERSION.SDK_INT >= 16) {
                    updatedNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
                }
                // Any exception while adding the click action or icon is dropped, and the
                // replacement is still posted without them.
                try {
                    //Only enable intent functionality for known apps
                    if (appInfo != null && appInfo.getLaunchIntent() != null) {
                        //Add on click intent
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,  appInfo.getLaunchIntent(), 0);
                        updatedNotificationBuilder.setContentIntent(contentIntent);
                    }
                    if (sbn.getNotification() != null) {
                        //Use the posting app's icon, or the default icon if the app is unknown
                        remoteViews.setImageViewBitmap(R.id.big_icon, appInfo == null ?
                                drawableToBitmap(ContextCompat.getDrawable(this, R.drawable.notif_large)) : drawableToBitmap(appInfo.getIcon()));
                    }
                } catch (Exception e) {
                }

                if (Build.VERSION.SDK_INT >= 21) {
                    // Public visibility shows the replacement in full on the lock screen; it
                    // reveals only the app label and the time.
                    updatedNotificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                }

                Notification updatedNotification = updatedNotificationBuilder.build();

                // The cast keeps the low 32 bits of the current time, so ids differ between posts
                // and may be negative.
                lastNotificationId = (int)System.currentTimeMillis();
                notificationManager.notify(lastNotificationId, updatedNotification);

                handler.postDelayed(new NotificationResetTask(updatedNotificationBuilder, lastNotificationId), 2000);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}

/*
 * Polls the foreground package every 250 ms with a Timer and starts the lock screen when that
 * package is in the locked set. This is the path used when the accessibility service is not
 * active. onCreate sets up the system managers, the foreground notification and the default home
 * package. It also registers a receiver, limited to a permission, for reload, stop, remove and
 * immediately broadcasts, loads the set, and then schedules the poll task. lockShown links poll
 * runs: it is set after a lock is launched and cleared when home is seen, which also reloads the
 * set if immediatelyLock is true. stopDetection ends the service, and selfStopping tells onDestroy
 * that the stop was deliberate.
 */
package com.services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.db.ComponentToggler;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.LockLauncher;

import vault.alarmlock.ClockAct;
import vault.alarmlock.R;

public class CurrentAppDetectServ extends Service {

    ActivityManager activityManager;
    PowerManager powerManager;
    UsageStatsManager usageStatsManager;
    Timer pollTimer;
    TimerTask pollTask;
    SharedPreferences prefs;
    boolean selfStopping;

    BroadcastReceiver appReceiver;

    public static boolean running;
    /**
     * Set by every reload and cleared by the first poll with the screen on; with the screen off a
     * reload runs only while it is false. Example: the screen goes off, a poll reloads and sets
     * the flag, and later polls do nothing until the screen is on again.
     */
    private boolean refreshPending;
    public static HashSet<String> lockedApps;
    public boolean enabled = true;
    public static String currentLockedPackage;
    /**
     * Static, so the value outlives any single instance of the service.
     */
    private static boolean lockShown;

    String homePackage;

    public static int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Only the in-memory set changes; the next reloadLockedApps rebuilds it from ComponentToggler.
     */
    private void removeLockedApp(String packageName) {
        lockedApps.remove(packageName);
    }

    /**
     * Posts a minimum-priority notification with a custom layout and a transparent icon. If
     * startForeground throws, it retries with a title, text, time and a tap intent that opens
     * ClockAct. HelpNotifServ uses the same id.
     */
    private void startForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_forgraund_notification);
        builder.setContent(remoteViews);
        builder.setSmallIcon(R.drawable.ic_transparent);
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setShowWhen(false);
        }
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

    }

    private void startNotificationService() {
        startForegroundNotification();
        // Below API 25, HelpNotifServ also enters the foreground with the same notification id and
        // then leaves it at once.
        if (sdkVersion < 25) {
            HelpNotifServ.startHelpService(this);
        }
    }

    private void stopDetection() {
        // Set first, so that onDestroy, which follows stopSelf, skips the restart broadcast.
        selfStopping = true;
        try {
            // An IllegalArgumentException from a second call, for example an empty set followed by
            // "isAccess" in onCreate, is swallowed.
            unregisterReceiver(appReceiver);
        } catch (IllegalArgumentException e) {
        }
        stopForeground(true);
        stopSelf();
    }

    private boolean immediatelyLock;


    public void reloadLockedApps() {

        lockedApps = ComponentToggler.getInstance(getApplicationContext()).getLockedApps();
        // An empty set stops the service, but the method still goes on to set refreshPending.
        if (lockedApps.size() == 0)
            stopDetection();
        refreshPending = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // Below API 21 this stays null, and null is what getForegroundPackage receives.
        if (sdkVersion >= 21)
            usageStatsManager = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        startNotificationService();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolved once at creation, so a later change of default launcher is not seen by this
        // service.
        homePackage = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;

        appReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ImageUtils.ACTION_RELOAD_LOCKED_APPS)) {
                    reloadLockedApps();
                } else if (intent.getAction().equals(ImageUtils.ACTION_IMMEDIATELY_CHANGED)) {
                    if (prefs != null) {
                        immediatelyLock = prefs.getBoolean("immediately", true);
                    }
                } else if (intent.getAction().equals(ImageUtils.ACTION_STOP_DETECTION)) {
                    stopDetection();
                } else if (intent.getAction().equals(ImageUtils.ACTION_REMOVE_APP)) {
                    removeLockedApp(intent.getStringExtra("packName"));
                }
            }
        };

        IntentFilter filter = new IntentFilter(ImageUtils.ACTION_RELOAD_LOCKED_APPS);
        filter.addAction(ImageUtils.ACTION_STOP_DETECTION);
        filter.addAction(ImageUtils.ACTION_IMMEDIATELY_CHANGED);
        filter.addAction(ImageUtils.ACTION_REMOVE_APP);
        // Only senders holding this permission can deliver the control broadcasts.
        registerReceiver(appReceiver, filter, "vault.alarmlock.permission.LOCK_CONTROL", null);
        immediatelyLock = prefs.getBoolean("immediately", true);
        reloadLockedApps();
        // stopSelf does not end onCreate, so the timer below is still scheduled and is later
        // cancelled in onDestroy.
        if (prefs.getBoolean("isAccess", false)) stopDetection();
        running = false;
        pollTask = new TimerTask() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
            public void run() {
                // While the screen is on, each tick reads the foreground package and acts on it;
                // while it is off, the tick only refreshes the set once.
                if (ImageUtils.isScreenOn(powerManager)) {
                    if (refreshPending) refreshPending = false;
                    String pkg = "";
                    boolean atHome = false;
                    try {
                        // Any exception leaves pkg as "", and the tick then acts on the empty
                        // string.
                        pkg = ImageUtils.getForegroundPackage(usageStatsManager, getApplicationContext());
                    } catch (Exception e) {
                    }
                    // This app's own package is skipped, so its lock screen neither clears
                    // lockShown nor triggers another launch.
                    if (pkg != null && !pkg.equals(getPackageName())) {
                        atHome = pkg.equals(homePackage);
                        // Reaching home after a lock was shown rebuilds the set, if
                        // immediatelyLock is true, so unlocked apps lock again on their next
                        // visit.
                        if (lockShown && atHome) {
                            if (immediatelyLock) reloadLockedApps();
                            lockShown = false;
                        } else {
                            try {
                                if (!atHome && lockedApps.contains(pkg)) {
                                    currentLockedPackage = pkg;
                                    LockLauncher.launch(getApplicationContext(), prefs, currentLockedPackage, false, false, false);
                                    lockShown = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } else if (!refreshPending) reloadLockedApps();
            }
        };
        pollTimer = new Timer();
        // TimerTask runs on the Timer's own background thread, so the checks and
        // LockLauncher.launch run off the main thread.
        pollTimer.schedule(pollTask, 250, 250);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            pollTimer.cancel();
            pollTask.cancel();
        } catch (Exception e) {
        }
        // A stop that stopDetection did not start first runs stopDetection's cleanup and then
        // sends the "blueclock.unstoppable.service" broadcast.
        if (!selfStopping) {
            stopDetection();
            sendBroadcast(new Intent("blueclock.unstoppable.service"));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after the process is killed;
        // onCreate redoes all setup, so the intent is never read.
        return START_STICKY;
    }
}

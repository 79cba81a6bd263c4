/*
 * Watches window changes as an accessibility service and starts the lock screen through
 * LockLauncher when the foreground package is in the locked set. It starts the lock once each time
 * that package is entered. The locked set lives in static fields that reloadApps fills from
 * ComponentToggler. lastPackage remembers the package last locked, so repeated events from the
 * same window do not relaunch the lock, and clearing it re-arms locking. onServiceConnected loads
 * prefs, the set and the "immediately" flag, stops CurrentAppDetectServ and registers a receiver
 * that reloads the set on screen-off or lock-list changes. onDestroy starts the polling service
 * again when accessibility is no longer enabled.
 */
package com.services;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashSet;

import bellatro.lockapps.ImageUtils;
import bellatro.lockapps.LockLauncher;

public class AccessServ extends AccessibilityService {
    /**
     * Assigned in onServiceConnected and read by every event, so events are handled only after the
     * service has connected.
     */
    SharedPreferences prefs;
    AppEventReceiver appReceiver;
    /**
     * Static so that other components can reach it; NewAppServ adds a newly locked package here
     * directly when "isAccess" is true.
     */
    public static HashSet<String> apps = new HashSet<>();
    public static String currentPackage;
    /**
     * The empty string means nothing is locked yet, so the next locked package seen triggers the
     * lock; the code resets it to "" rather than null because equals is called on it.
     */
    public static String lastPackage = "";
    /**
     * Read from the "immediately" preference; when true, reaching the home screen rebuilds the
     * locked set.
     */
    private boolean immediately;

    /**
     * Replaces the static set with the result from ComponentToggler and clears lastPackage, so
     * every locked app locks again on its next visit.
     */
    public void reloadApps() {
        apps = app.db.ComponentToggler.getInstance(getApplicationContext()).getLockedApps();
        lastPackage = "";
    }

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
        // Only window-state changes mark a switch of the foreground window, so all other event
        // types return at once.
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }

        // Appending "" turns a null package name into the string "null", so the equals calls below
        // cannot throw.
        String packageName = event.getPackageName() + "";

        // Events from this app itself, such as its own lock screen, are skipped, so showing the
        // lock leaves lastPackage on the locked app and returning to that app after unlocking does
        // not relock it.
        if (!packageName.equals(getPackageName()) && !prefs.getBoolean("isFrozen", false) && !prefs.getBoolean("isQuickUnlocked", false)) {
            // The recents screen belongs to System UI; it is locked only when System UI itself is locked
            if (packageName.equals("com.android.systemui"))
                if (apps.contains(packageName)) {
                    // String.valueOf never returns null, so the match really rests on the three
                    // recents class names.
                    String className = String.valueOf(event.getClassName());
                    if (className != null &&
                            (className.equals("com.android.internal.policy.impl.RecentApplicationsDialog") || className.equals("com.android.systemui.recent.RecentsActivity") || className.equals("com.android.systemui.recents.RecentsActivity"))) {
                        // Example: opening recents twice in a row launches the lock only the first
                        // time, because lastPackage is already "com.android.systemui".
                        if (!lastPackage.equals(packageName)) {
                            currentPackage = packageName;
                            lastPackage = packageName;
                            LockLauncher.launch(getApplicationContext(), prefs, packageName, true, false, false);
                        }
                    }
                    // Every System UI event returns here while System UI is locked, so it never
                    // reaches the general check below.
                    return;
                } else
                    lastPackage = "";

            // Example: moving from locked app A to locked app B finds lastPackage "A", not "B", so
            // the lock launches for B and lastPackage becomes "B"; later events from B launch
            // nothing.
            if (apps.contains(packageName)) {

                if (!lastPackage.equals(packageName)) {
                    currentPackage = packageName;
                    lastPackage = packageName;

                    LockLauncher.launch(getApplicationContext(), prefs, packageName, true, false, false);
                }
            } else {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The default home package is resolved again on every event that reaches this
                // branch, so a change of launcher is picked up.
                String homePackage = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
                if (packageName.equals(homePackage)) {
                    if (immediately) {
                        // For that one package the set is not reloaded here; instead,
                        // resetFlagTask runs 500 ms later.
                        if (lastPackage != null && lastPackage.equals("com.facebook.katana")) {
                            handler.postDelayed(resetFlagTask, 500);
                        } else {
                            reloadApps();
                        }
                    }
                    // Cleared whether or not "immediately" is on, so reopening the last locked app
                    // from home always locks it again.
                    lastPackage = "";
                } else if (packageName.equals(getPackageName())) {

                }

            }
        }
    }

    boolean homeSwitchPending = false;

    /**
     * Created while the service object is constructed, so it posts to that thread's looper.
     */
    Handler handler = new Handler();
    Runnable resetFlagTask = new Runnable() {
        @Override
        public void run() {
            homeSwitchPending = false;
        }
    };

    @Override
    public void onDestroy() {
        // When accessibility is off, "isAccess" is recorded as false and the polling service is
        // started, so locking carries on by polling.
        if (!ImageUtils.isAccessEnabled(getApplicationContext())) {
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("isAccess", false);
            e.commit();
            Intent service = new Intent(getApplicationContext(), CurrentAppDetectServ.class);
            startService(service);
        }
        try {
            // The receiver is registered only in onServiceConnected, so an exception from a
            // destroy without a connect is swallowed.
            unregisterReceiver(appReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor e = prefs.edit();
        // "isAccess" tells CurrentAppDetectServ to stop itself when it is created, and tells
        // NewAppServ to update the static set instead of broadcasting.
        e.putBoolean("isAccess", true);
        e.commit();
        reloadApps();
        // The removal lasts only until the next reloadApps, which rebuilds the set from
        // ComponentToggler.
        apps.remove("com.android.settings");
        immediately = prefs.getBoolean("immediately", true);
        Intent service = new Intent(getApplicationContext(), CurrentAppDetectServ.class);
        // Stopping the service and broadcasting ACTION_STOP_DETECTION leaves this service as the
        // only detector.
        stopService(service);
        Intent stopDetection = new Intent(ImageUtils.ACTION_STOP_DETECTION);
        sendBroadcast(stopDetection);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ImageUtils.ACTION_APP_LOCKED_CHANGED);
        filter.addAction(ImageUtils.ACTION_IMMEDIATELY_CHANGED);
        appReceiver = new AppEventReceiver();
        registerReceiver(appReceiver, filter);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    class AppEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On screen-off the set is reloaded and lastPackage is cleared, so an app left open
            // locks again once the screen comes back on.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                reloadApps();
            } else if (intent.getAction().equals(ImageUtils.ACTION_IMMEDIATELY_CHANGED)) {
                if (prefs != null) {
                    immediately = prefs.getBoolean("immediately", true);
                }
            } else if (intent.getAction().equals(ImageUtils.ACTION_APP_LOCKED_CHANGED)) {
                reloadApps();
            }
        }
    }
}

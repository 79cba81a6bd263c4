/*
 * Helpers for the lock services: they check for an active call or a screen that is on, work out
 * which package is in front, and tell whether the app's accessibility service is enabled. The
 * class also holds the intent action strings those services exchange. getForegroundPackage tries
 * usage events first and falls back to the running processes or tasks, depending on the API level.
 * The last foreground package and the last query time are kept in static fields, so repeated
 * polling reads only new events and returns the last known app when nothing has changed.
 */
package bellatro.lockapps;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Device state checks (call, screen, app in front, accessibility) and the names of the broadcasts
 * that reach the detection services.
 */
public class ImageUtils {

    /** The locked-apps list changed: the polling service reloads it. */
    public static final String ACTION_RELOAD_LOCKED_APPS = "vault.alarmlock.ACTION_RELOAD_LOCKED_APPS";
    /**
     * These names are aliases of the same action string, so a receiver that filters on any of them
     * gets the same broadcast.
     */
    public static final String REFRESH_LIST_ACTION = ACTION_RELOAD_LOCKED_APPS;
    public static final String BROADCAST_ACTION = ACTION_RELOAD_LOCKED_APPS;
    public static final String lockAction = ACTION_RELOAD_LOCKED_APPS;
    /** The polling service stops itself. */
    public static final String ACTION_STOP_DETECTION = "vault.alarmlock.ACTION_STOP_DETECTION";
    public static final String STOP_SELF_ACTION = ACTION_STOP_DETECTION;
    /** The relock policy (pref "immediately") changed. */
    public static final String ACTION_IMMEDIATELY_CHANGED = "vault.alarmlock.ACTION_IMMEDIATELY_CHANGED";
    public static final String UPDATE_SETTINGS_ACTION = ACTION_IMMEDIATELY_CHANGED;
    /** The locked-apps list changed: the accessibility service reloads it. */
    public static final String ACTION_APP_LOCKED_CHANGED = "vault.alarmlock.ACTION_APP_LOCKED_CHANGED";
    public static final String REFRESH_ACCESSIBILITY_ACTION = ACTION_APP_LOCKED_CHANGED;
    /** An app was unlocked (extra "packName"): the polling service lets it through. */
    public static final String ACTION_REMOVE_APP = "vault.alarmlock.ACTION_REMOVE_APP";

    /**
     * Starts empty, so until a foreground event has been seen the usage path returns "" and the
     * one-argument overload falls back to the process list.
     */
    private static String lastForeground = "";
    /**
     * Zero at the start, so the first query reaches back the full 60 s.
     */
    private static long lastQuery;

    public static boolean isInCall(TelephonyManager telephonyManager) {
        // A null manager counts as not in a call; a ringing phone and an off-hook phone both count
        // as in a call.
        return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        // isInteractive exists from API 20; older devices use isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    /** The package in front now, or "" when it cannot be told. */
    public static String getForegroundPackage(Context context) {
        UsageStatsManager usm = null;
        // Below API 22 usm stays null. The two-argument overload then reads the running tasks
        // below API 21 and returns "" on API 21, which leads to the process fallback below.
        if (Build.VERSION.SDK_INT >= 22) {
            usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        String pkg = getForegroundPackage(usm, context);
        // An empty answer falls back to the first process with foreground importance, and to the
        // first package that process hosts.
        if (pkg.length() == 0) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null && process.pkgList.length > 0) {
                        return process.pkgList[0];
                    }
                }
            }
        }
        return pkg;
    }

    /**
     * The package in front: the last app moved to the foreground in the usage events (API 21+,
     * needs usage access), or the top task below API 21 (usm null). Between events the last one
     * found stands.
     */
    public static String getForegroundPackage(UsageStatsManager usm, Context context) {
        if (usm == null) {
            if (Build.VERSION.SDK_INT < 21) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                    return tasks.get(0).topActivity.getPackageName();
                }
            }
            return "";
        }
        long now = System.currentTimeMillis();
        // Polled often: only the events since the last query (2 s back for late ones) are read.
        UsageEvents events = usm.queryEvents(Math.max(now - 60 * 1000, Math.min(lastQuery, now) - 2000), now);
        lastQuery = now;
        if (events != null) {
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.hasNextEvent()) {
                events.getNextEvent(event);
                // Only MOVE_TO_FOREGROUND counts, and the last such event in the window wins; with
                // no new event, lastForeground keeps the app found before.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    lastForeground = event.getPackageName();
                }
            }
        }
        return lastForeground;
    }

    /** Whether com.services.AccessServ is among the enabled accessibility services. */
    public static boolean isAccessEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A substring check on the setting's list of enabled services, matching this app's package
        // joined to the service class.
        return enabled != null && enabled.contains(context.getPackageName() + "/com.services.AccessServ");
    }

    /**
     * Kept for FolderAdapter.getKey, which nothing calls. It returns its argument as it is: the
     * strings the code keeps hidden stay hidden.
     */
    public static String removeLetterG(String value) {
        return value;
    }
}

/*
 * Picks how to show the lock screen for a package and starts it. With overlay permission the
 * normal route is LockService, and the fingerprint helper activity is used only when fingerprint
 * is turned on and none of the overriding conditions hold. Without overlay permission it falls
 * back to the LockAct activity. All three routes carry the package name, the recent-apps flag and
 * optional Wi-Fi and Bluetooth flags.
 */
package bellatro.lockapps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.provider.Settings;

import com.services.CurrentAppDetectServ;
import com.services.LockService;

import vault.alarmlock.FPHelperAct;
import vault.alarmlock.LockAct;

public class LockLauncher {

    public static void launch(Context context, SharedPreferences prefs, String pkg, boolean fromAccessibility, boolean fromWifi, boolean fromBt) {
        // Any package name containing com.android.systemui is treated as the recent-apps screen.
        // For example, com.android.systemui itself gives recent = true and so always takes the
        // service route when overlays are allowed.
        boolean recent = pkg.contains("com.android.systemui");
        if (hasOverlayPermission(context)) {
            // "isFinger" is off until turned on in the settings. FPHelperAct is used only when
            // none of these hold.
            if (CurrentAppDetectServ.running || fromAccessibility || !prefs.getBoolean("isFinger", false) || recent) {
                Intent intent = new Intent(context, LockService.class);
                intent.putExtra("packageName", pkg);
                intent.putExtra("fromAccess", fromAccessibility);
                intent.putExtra("isRecentApp", recent);
                putLockExtras(intent, fromWifi, fromBt);
                context.startService(intent);
                return;
            }
            Intent fingerprintIntent = new Intent(context, FPHelperAct.class);
            fingerprintIntent.putExtra("packageName", pkg);
            fingerprintIntent.putExtra("isRecentApp", recent);
            putLockExtras(fingerprintIntent, fromWifi, fromBt);
            // Activities started from a non-Activity context such as a service need
            // FLAG_ACTIVITY_NEW_TASK.
            fingerprintIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fingerprintIntent);
            return;
        }
        Intent lockIntent = new Intent(context, LockAct.class);
        lockIntent.putExtra("packageName", pkg);
        lockIntent.putExtra("fromAccess", fromAccessibility);
        lockIntent.putExtra("isRecentApp", recent);
        putLockExtras(lockIntent, fromWifi, fromBt);
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(lockIntent);
    }

    /**
     * Extras are only added when true, so a receiver that reads them with a false default gets the
     * same result either way.
     */
    private static void putLockExtras(Intent intent, boolean fromWifi, boolean fromBt) {
        if (fromWifi) {
            intent.putExtra("wifiLock", true);
        }
        if (fromBt) {
            intent.putExtra("btLock", true);
        }
    }

    public static boolean hasFingerprint(Context context) {
        try {
            // FingerprintManager exists from API 23 onward. Both the hardware and at least one
            // enrolled fingerprint are required, and any exception while checking gives false.
            if (Build.VERSION.SDK_INT >= 23) {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean hasOverlayPermission(Context context) {
        // Below API 23 the overlay permission is granted at install, so it is treated as held.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static void showFingerprintHelper(Context context) {
        Intent intent = new Intent(context, FPHelperAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("forContext", true);
        context.startActivity(intent);
    }
}

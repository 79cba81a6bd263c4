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

    /**
     * Without overlay permission, LockAct is shown. With it, LockService handles the lock unless
     * the fingerprint helper screen applies.
     */
    public static void launch(Context context, SharedPreferences prefs, String pkg, boolean fromAccessibility, boolean fromWifi, boolean fromBt) {
        // Any package name containing the systemui package counts as the recents screen.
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
            Intent intent2 = new Intent(context, FPHelperAct.class);
            intent2.putExtra("packageName", pkg);
            intent2.putExtra("isRecentApp", recent);
            putLockExtras(intent2, fromWifi, fromBt);
            intent2.setFlags(268435456);
            context.startActivity(intent2);
            return;
        }
        Intent intent3 = new Intent(context, LockAct.class);
        intent3.putExtra("packageName", pkg);
        intent3.putExtra("fromAccess", fromAccessibility);
        intent3.putExtra("isRecentApp", recent);
        putLockExtras(intent3, fromWifi, fromBt);
        intent3.setFlags(268435456);
        context.startActivity(intent3);
    }

    /**
     * Extras are added only when true, so readers must treat a missing extra as false.
     */
    private static void putLockExtras(Intent intent, boolean fromWifi, boolean fromBt) {
        if (fromWifi) {
            intent.putExtra("wifiLock", true);
        }
        if (fromBt) {
            intent.putExtra("btLock", true);
        }
    }

    /**
     * Needs API 23, detected hardware and at least one enrolled fingerprint. Any exception gives
     * false.
     */
    public static boolean hasFingerprint(Context context) {
        try {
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
        // Before API 23, the overlay permission is treated as held.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static void showFingerprintHelper(Context context) {
        Intent intent = new Intent(context, FPHelperAct.class);
        intent.setFlags(268435456);
        intent.putExtra("forContext", true);
        context.startActivity(intent);
    }
}

package vault.alarmlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.widget.Toast;

/**
 * The app's shared static state and helpers.
 */
public class AppUtils {

    /** The app's fonts, set by MyApplication from the two fonts in assets. */
    public static Typeface typeface;
    public static Typeface typefaceMedium;
    public static Typeface typefaceBold;
    public static Typeface typefaceRegular;
    public static Typeface titleTypeface;
    public static Typeface textTypeface;
    public static Typeface dialogTypeface;
    public static Typeface headerTypeface;
    public static Typeface fontPrimary;
    public static Typeface fontSecondary;

    public static boolean isLollipop;
    public static boolean isKitKat;

    /** The screen's size in pixels, set by the vault's home. */
    public static int screenWidth;
    public static int screenHeight;

    /** Hidden files keep their originals (pref "doCopy"), loaded by MyApplication. */
    public static boolean skipSourceDelete;
    /** The folder a restore writes to. */
    public static String restorePath;
    public static boolean restoreRunning;

    /** Opens the app of that package, if it has a launcher screen. */
    public static void launchApp(Context context, PackageManager packageManager, String packageName) {
        if (packageName == null) {
            return;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** A short message on the screen, from any thread; nothing when the screen is gone. */
    public static void showMessage(final Activity activity, final String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, text);
            }
        });
    }
}

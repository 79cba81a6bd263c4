package vault.alarmlock;

import android.graphics.Typeface;

/**
 * The app's shared static state and helpers.
 */
public class AppUtils {

    /** The app's fonts, loaded from assets by MyApplication. */
    public static Typeface typeface;
    public static Typeface typefaceMedium;

    public static boolean isLollipop;
    public static boolean isKitKat;
}

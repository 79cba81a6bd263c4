/*
 * Reads and writes the browser's settings in the default SharedPreferences, one key per setting,
 * with every write committed synchronously. A static table of night-overlay colours is built once,
 * when the class loads. A few helpers check URLs and convert dp to pixels.
 */
package ellanex.surfer.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

/**
 * The browser's settings, kept in the default shared preferences, and a few small helpers.
 */
public class Prefs {
    /**
     * Screen size in pixels, recorded by BrowMainAct. 0 until then.
     */
    public static int screenWidth, screenHeight;
    /**
     * Overlay colours for the night levels 0 to 100. BrowMainAct reverses the list, so level 0
     * takes the last (clear) entry and level 100 the first (darkest) one.
     */
    public static String[] nightColorValues = new String[101];

    static {
        for (int i = 0; i <= 100; i++) {
            // The alpha falls linearly with the index. At i = 0, 100 × 0xCC / 100 = 204 gives
            // "#CC000000"; at i = 70, 30 × 204 / 100 = 61 (integer division) gives "#3D000000"; at
            // i = 100 it gives "#00000000". Index 0 is therefore the darkest colour and index 100
            // is transparent.
            nightColorValues[i] = String.format("#%02X000000", (100 - i) * 0xCC / 100);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isNightMode(Context context) {
        return prefs(context).getBoolean("nightMode", false);
    }

    public static void setNightMode(Context context, boolean nightMode) {
        // commit writes before it returns; its success result is ignored here, as in every setter.
        prefs(context).edit().putBoolean("nightMode", nightMode).commit();
    }

    public static int getNightLevel(Context context) {
        // A level of 30 applies until one is saved.
        return prefs(context).getInt("nightLevel", 30);
    }

    public static void setNightLevel(Context context, int level) {
        prefs(context).edit().putInt("nightLevel", level).commit();
    }

    public static boolean isIncognito(Context context) {
        return prefs(context).getBoolean("incognito", false);
    }

    public static void setIncognito(Context context, boolean incognito) {
        prefs(context).edit().putBoolean("incognito", incognito).commit();
    }

    /**
     * The exit dialog's "clear history" box, under the key its checkbox writes.
     */
    public static void setClearHistory(Context context, boolean clear) {
        prefs(context).edit().putBoolean("cbHistory", clear).commit();
    }

    public static boolean shouldClearOnExit(Context context) {
        return prefs(context).getBoolean("cbHistory", false);
    }

    /**
     * The exit dialog's "don't remind me" box, under the key its checkbox writes.
     */
    public static void setClearReminded(Context context, boolean reminded) {
        prefs(context).edit().putBoolean("cbReminded", reminded).commit();
    }

    public static boolean getClearReminded(Context context) {
        return prefs(context).getBoolean("cbReminded", false);
    }

    /**
     * True for text that carries its own scheme (http://, https://, file://, about: ...), so it
     * can be loaded as it is.
     */
    public static boolean isUrl(String text) {
        // Surrounding spaces are trimmed before the check; a null text throws
        // NullPointerException.
        return URLUtil.isValidUrl(text.trim());
    }

    public static float dpToPx(int dp, Context context) {
        // Not rounded, unlike DisplayUtils.dpToPx, and it uses the given context's density.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

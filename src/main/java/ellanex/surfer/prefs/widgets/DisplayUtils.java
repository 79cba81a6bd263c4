/*
 * Converts dp to whole pixels using the system display density, so no Context is needed.
 */
package ellanex.surfer.prefs.widgets;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

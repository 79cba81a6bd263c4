package bellatro.lockapps.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vault.alarmlock.R;

@RunWith(RobolectricTestRunner.class)
public class LockPatternActivityTest {

    private static LockPatternActivity open(String action) {
        Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), LockPatternActivity.class);
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
    }

    /** Drags a finger over the dots of the given cells (0 to 8, row by row). */
    public static void draw(Activity activity, int... cells) {
        View view = activity.findViewById(R.id.patternView);
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * size) / 2, top = (view.getHeight() - 3 * size) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + (cells[i] % 3 + 0.5f) * size, y = top + (cells[i] / 3 + 0.5f) * size;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString();
    }

    @Test
    public void onlyTheStoredPatternOpensTheCompareMode() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(LockPatternActivity.PREF_PATTERN, "01258").commit();
        LockPatternActivity compare = open(LockPatternActivity.ACTION_COMPARE_PATTERN);
        draw(compare, 0, 1, 2, 5);
        assertFalse(compare.isFinishing());
        assertEquals(compare.getString(R.string.st_wrong_pattern), message(compare));
        draw(compare, 0, 1, 2, 5, 8);
        assertTrue(compare.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(compare).getResultCode());
    }

    @Test
    public void shortOrUnconfirmedPatternsAreNotStored() {
        LockPatternActivity create = open(LockPatternActivity.ACTION_CREATE_PATTERN);
        draw(create, 0, 4, 8);
        assertEquals(create.getString(R.string.st_pattern_too_short), message(create));
        draw(create, 6, 4, 2, 1);
        draw(create, 6, 4, 2, 0);
        assertEquals(create.getString(R.string.st_pattern_mismatch), message(create));
        assertFalse(create.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(create).getResultCode());
        assertNull(PreferenceManager.getDefaultSharedPreferences(create).getString(LockPatternActivity.PREF_PATTERN, null));
        // The compare mode has no stored pattern to open.
        LockPatternActivity compare = open(LockPatternActivity.ACTION_COMPARE_PATTERN);
        draw(compare, 6, 4, 2, 1);
        assertFalse(compare.isFinishing());
    }
}

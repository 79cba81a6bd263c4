package vault.alarmlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A swipe from the left edge closes a swipe-back screen; a short one does not. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    private void swipe(View root, float toX) {
        long down = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        float[] xs = {2, 40, toX / 2, toX};
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void aSwipeFromTheLeftEdgeClosesTheScreen() {
        SnooperAct screen = Robolectric.buildActivity(SnooperAct.class).setup().get();
        View root = screen.getWindow().getDecorView();
        swipe(root, root.getWidth() * 0.2f);
        assertFalse(screen.isFinishing());
        swipe(root, root.getWidth() * 0.8f);
        assertTrue(screen.isFinishing());
    }
}

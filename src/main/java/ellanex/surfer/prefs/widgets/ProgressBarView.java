/*
 * A thin loading bar that fills from the left and draws nothing at 0 or at 100.
 */
package ellanex.surfer.prefs.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin page-load bar. It draws the loaded share from the left and blanks itself once the
 * progress reaches 100.
 */
public class ProgressBarView extends View {
    private int progress;
    private final Paint paint = new Paint();

    public ProgressBarView(Context context) {
        super(context);
        paint.setColor(0xFF2196F3);
    }

    public void setProgress(int progress) {
        // Clamped to 0–100: 150 becomes 100 and -5 becomes 0. invalidate asks the view to redraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both ends draw nothing, so the bar vanishes once loading completes.
        if (progress > 0 && progress < 100) {
            // For example, width 400 at progress 25 fills 400 × 25 / 100 = 100 pixels.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
    }
}

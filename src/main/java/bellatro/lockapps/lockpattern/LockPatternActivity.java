/*
 * Lets the user set, or draw to check, a backup unlock pattern on a 3 by 3 grid. PatternView
 * tracks the finger and turns the dots it joins into a string of cell digits, which it hands to
 * checkPattern when the finger lifts. The activity then compares that string with the stored
 * pattern, or runs a two-step creation in which the first drawing waits in firstPattern until a
 * matching second one is saved. The view is cleared after every drawing, so each attempt starts
 * from an empty grid.
 */
package bellatro.lockapps.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vault.alarmlock.R;

/**
 * The backup pattern. ACTION_CREATE_PATTERN takes a pattern drawn twice alike and stores it under
 * PREF_PATTERN; ACTION_COMPARE_PATTERN (the lock screens) takes the stored one. Both end with
 * RESULT_OK; back ends with RESULT_CANCELED. Extra "colorCode" is the background colour.
 */
public class LockPatternActivity extends Activity {
    public static final String ACTION_CREATE_PATTERN = "bellatro.lockapps.lockpattern.CREATE_PATTERN";
    public static final String ACTION_COMPARE_PATTERN = "bellatro.lockapps.lockpattern.COMPARE_PATTERN";
    /** The cells of the stored pattern in drawing order, 0 to 8 row by row (e.g. "0124"). */
    public static final String PREF_PATTERN = "lockPattern";

    SharedPreferences prefs;
    TextView messageText;
    PatternView patternView;
    /**
     * True only for ACTION_CREATE_PATTERN; any other action, or none, compares against the stored
     * pattern.
     */
    boolean create;
    /** The new pattern as first drawn, waiting for the second drawing. */
    String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lock_pattern);
        // DKGRAY is used when the caller gives no colour.
        findViewById(R.id.llPattern).setBackgroundColor(getIntent().getIntExtra("colorCode", Color.DKGRAY));
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        create = ACTION_CREATE_PATTERN.equals(getIntent().getAction());
        messageText = (TextView) findViewById(R.id.tvMessage);
        messageText.setText(create ? R.string.st_draw_pattern : R.string.st_draw_backup_pattern);
        patternView = (PatternView) findViewById(R.id.patternView);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDrawn(String pattern) {
                checkPattern(pattern);
            }
        });
    }

    void checkPattern(String pattern) {
        // Cleared first, so every outcome leaves an empty grid for the next attempt.
        patternView.clear();
        if (!create) {
            // With no stored pattern the pref reads as null and never equals a drawn string, so
            // every comparison fails until a pattern has been created.
            if (pattern.equals(prefs.getString(PREF_PATTERN, null))) {
                setResult(RESULT_OK);
                finish();
            } else {
                messageText.setText(R.string.st_wrong_pattern);
            }
        } else if (firstPattern == null) {
            // Example: "012" is refused and "0124" is accepted; only the first drawing is checked,
            // since the second must equal it anyway.
            if (pattern.length() < 4) {
                messageText.setText(R.string.st_pattern_too_short);
                return;
            }
            firstPattern = pattern;
            messageText.setText(R.string.st_draw_pattern_again);
        } else if (pattern.equals(firstPattern)) {
            // commit writes synchronously, so the pattern is stored before the activity finishes.
            prefs.edit().putString(PREF_PATTERN, pattern).commit();
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch drops the first drawing, so the user starts over with two new drawings.
            firstPattern = null;
            messageText.setText(R.string.st_pattern_mismatch);
        }
    }

    /**
     * A 3 x 3 grid of dots joined by a finger drag; lifting the finger hands the cells passed over
     * to the listener.
     */
    public static class PatternView extends View {

        public interface OnPatternListener {
            void onPatternDrawn(String pattern);
        }

        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The cells in the order they were joined, each at most once.
         */
        private final List<Integer> cells = new ArrayList<>();
        private float fingerX, fingerY;
        private boolean drawing;
        private OnPatternListener listener;

        public PatternView(Context context, AttributeSet attrs) {
            super(context, attrs);
            dotPaint.setColor(Color.WHITE);
            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(8);
        }

        public void setOnPatternListener(OnPatternListener listener) {
            this.listener = listener;
        }

        public void clear() {
            cells.clear();
            invalidate();
        }

        private float cellSize() {
            // The grid is square and sized by the smaller side. Example: a 900 by 1200 view gives
            // 300 px cells, with the grid centered and 150 px left above and below.
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int cell) {
            // The column is cell % 3; for example, cell 5 in that view is in column 2, at x = 0 +
            // 2.5 * 300 = 750.
            return (getWidth() - 3 * cellSize()) / 2 + (cell % 3 + 0.5f) * cellSize();
        }

        private float centerY(int cell) {
            // The row is cell / 3; cell 5 is in row 1, at y = 150 + 1.5 * 300 = 600.
            return (getHeight() - 3 * cellSize()) / 2 + (cell / 3 + 0.5f) * cellSize();
        }

        /** The cell whose dot is under the finger (within a third of a cell), or -1. */
        private int cellAt(float x, float y) {
            for (int cell = 0; cell < 9; cell++) {
                // Example: with 300 px cells the hit radius is 100 px around each dot, so the gaps
                // between dots select nothing.
                if (Math.hypot(x - centerX(cell), y - centerY(cell)) < cellSize() / 3) {
                    return cell;
                }
            }
            return -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cells.clear();
                    drawing = true;
                    // fall through: the first touch can already be on a dot
                case MotionEvent.ACTION_MOVE:
                    int cell = cellAt(event.getX(), event.getY());
                    // A dot already joined is skipped, so passing over it again adds nothing and a
                    // pattern has at most 9 digits.
                    if (cell >= 0 && !cells.contains(cell)) {
                        cells.add(cell);
                    }
                    fingerX = event.getX();
                    fingerY = event.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    drawing = false;
                    // A lift with no dot touched reports nothing, so the message from the last
                    // attempt stays.
                    if (listener != null && !cells.isEmpty()) {
                        StringBuilder pattern = new StringBuilder();
                        for (int c : cells) {
                            pattern.append(c);
                        }
                        listener.onPatternDrawn(pattern.toString());
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            // Returning true for every action keeps the later MOVE and UP events coming to this
            // view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws the segments between joined dots in order, then, while the finger is down, a
            // line from the last dot to the finger.
            for (int i = 1; i < cells.size(); i++) {
                canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)),
                        centerX(cells.get(i)), centerY(cells.get(i)), linePaint);
            }
            if (drawing && !cells.isEmpty()) {
                int last = cells.get(cells.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
            }
            for (int cell = 0; cell < 9; cell++) {
                // Joined dots get radius cellSize/6 and the others cellSize/10: 50 px and 30 px
                // with 300 px cells.
                canvas.drawCircle(centerX(cell), centerY(cell), cellSize() / (cells.contains(cell) ? 6 : 10), dotPaint);
            }
        }
    }
}

/*
 * Draws a polyline through the adapter's values, spaced evenly across the padded width and scaled
 * vertically between the smallest and largest value, plus a horizontal line at zero. Zero is
 * always inside that vertical range. A DataSetObserver registered on the adapter redraws the view
 * whenever the adapter reports a change. Touch events map the finger's x to the nearest point
 * index and store it in scrubIndex for onDraw to mark. The listener is told when that index
 * changes.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small line graph (sparkline) of a SparkAdapter's values with a zero base line. Touching the
 * graph scrubs: a vertical line marks the nearest point and the scrub listener gets its item;
 * lifting the finger hands it null.
 */
public class SparkView extends View {

    public interface OnScrubListener {
        void onScrubbed(Object value);
    }

    private SparkAdapter adapter;
    private OnScrubListener scrubListener;
    /**
     * -1 means nothing is scrubbed; onDraw marks only an index inside 0..count-1, so an index left
     * over after the data shrinks is simply not drawn.
     */
    private int scrubIndex = -1;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scrubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * Both notifications only redraw, since the y range and point positions are recomputed from
     * the adapter on every draw.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public SparkView(Context context) {
        super(context);
        init();
    }

    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SparkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Stroke widths are in dp: a 2 dp graph line and 1 dp base and scrub lines.
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(0xFF2080E0);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeWidth(density);
        basePaint.setColor(Color.GRAY);
        scrubPaint.setStyle(Paint.Style.STROKE);
        scrubPaint.setStrokeWidth(density);
        scrubPaint.setColor(0xFFE04040);
    }

    public void setAdapter(SparkAdapter newAdapter) {
        // Unregistering from the old adapter first stops it from invalidating this view after it
        // has been replaced.
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        invalidate();
    }

    public SparkAdapter getAdapter() {
        return adapter;
    }

    public void setScrubListener(OnScrubListener listener) {
        scrubListener = listener;
    }

    private float minY() {
        // Starting at 0 instead of the first value keeps zero inside the range, so the base line
        // is always on the graph; values 3, 5, 4 give min 0 and max 5.
        float min = 0;
        for (int i = 0; i < adapter.getCount(); i++) min = Math.min(min, adapter.getY(i));
        return min;
    }

    private float maxY() {
        float max = 0;
        for (int i = 0; i < adapter.getCount(); i++) max = Math.max(max, adapter.getY(i));
        return max;
    }

    private float xFor(int index, int count) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // A single point sits in the middle; otherwise index 0 lands on the left padding and the
        // last index on the right edge, e.g. width 100 with 5 points puts index 2 at 50 past the
        // left padding.
        return getPaddingLeft() + (count <= 1 ? w / 2 : w * index / (count - 1));
    }

    private float yFor(float value, float min, float max) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float range = max - min;
        // When every value is zero, min equals max and the division below would fail, so the line
        // runs through the vertical middle.
        if (range == 0) return getPaddingTop() + h / 2;
        // Screen y grows downward, so the value is flipped: min lands at the bottom of the padded
        // area and max at the top, e.g. h 100, min 0, max 5, value 4 gives top padding + 20.
        return getPaddingTop() + h - (value - min) / range * h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getCount() == 0) return;
        int count = adapter.getCount();
        float min = minY();
        float max = maxY();
        float zero = yFor(0, min, max);
        canvas.drawLine(getPaddingLeft(), zero, getWidth() - getPaddingRight(), zero, basePaint);
        path.reset();
        for (int i = 0; i < count; i++) {
            float x = xFor(i, count);
            float y = yFor(adapter.getY(i), min, max);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
        if (scrubIndex > -1 && scrubIndex < count) {
            float x = xFor(scrubIndex, count);
            canvas.drawLine(x, getPaddingTop(), x, getHeight() - getPaddingBottom(), scrubPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int count = adapter.getCount();
                float w = getWidth() - getPaddingLeft() - getPaddingRight();
                // This is the inverse of xFor, rounded to the nearest index: width 100 with 5
                // points and the finger 60 px past the left padding gives round(0.6 * 4) = 2.
                // Touches in the padding are clamped to the first or last point.
                int index = count <= 1 || w <= 0 ? 0 : Math.round((event.getX() - getPaddingLeft()) / w * (count - 1));
                index = Math.max(0, Math.min(count - 1, index));
                // Keeps a scrolling parent from taking over the gesture while the finger moves
                // along the graph.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // The listener fires only when the nearest point changes, not on every move event.
                if (index != scrubIndex) {
                    scrubIndex = index;
                    if (scrubListener != null) scrubListener.onScrubbed(adapter.getItem(index));
                    invalidate();
                }
                // Returning true on ACTION_DOWN is what makes this view receive the following MOVE
                // and UP events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both clear the mark, and handing the listener null signals that
                // scrubbing has ended.
                scrubIndex = -1;
                if (scrubListener != null) scrubListener.onScrubbed(null);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

/*
 * A ListView that paints an alphabetical index strip along its right edge. Touching or dragging on
 * the strip jumps the list to the touched section and shows that section's label enlarged beside
 * the finger. setAdapter captures the labels, and onDraw computes the strip position and the
 * height of each section. onTouchEvent maps touch y back to a section using those last-drawn
 * values. Lifting the finger clears the label, and a delayed handler message later clears
 * showLetter.
 */
package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.io.Serializable;

public class FastSearchListView extends ListView implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Context ctx;
    private String[] sections;
    private String section;
    private int indexSize;
    /**
     * Touch y of the latest strip press or drag, used as the vertical position of the enlarged
     * label.
     */
    private float cpos;
    /**
     * Left edge of the strip from the last onDraw; before the first draw it is 0, so any touch
     * counts as on the strip.
     */
    private float sx;
    private boolean showLetter = true;

    public FastSearchListView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        this.ctx = ctx;
    }

    public FastSearchListView(Context ctx, String att) {
        super(ctx);
        this.ctx = ctx;
    }

    public FastSearchListView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.ctx = ctx;

    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Strip width is 25 density-independent pixels: on a density-2 screen sb is 50 px.
        float sb = 25 * getSizeInPixel(ctx);

        sx = getWidth() - getPaddingRight() - sb;
        super.onDraw(canvas);

        // & binds tighter than &&, so equals is reached only when section is non-null.
        if (showLetter & section != null && !section.equals("")) {
            float width = 2 * sb;
            float height = 2 * sb;
            float cx = sx - 0.4f * sb - width;
            float cy = cpos;

            float textX = cx + width / 2;
            // Width equals height, so textY equals cy here; adding half the text height below
            // lowers the baseline so the glyph sits roughly centred on the touch point.
            float textY = cy - width / 2 + height / 2;

            String szöveg = section.toUpperCase();

            // Szöveg
            Paint paintText = new Paint();
            paintText.setColor(Color.DKGRAY);
            paintText.setTextSize(1.5f * sb);
            paintText.setAntiAlias(true);
            paintText.setShadowLayer(2, 2, 2, Color.BLACK);
            paintText.setStrokeWidth(2);

            Rect bounds = new Rect();
            paintText.getTextBounds(szöveg, 0, szöveg.length(), bounds);
            textX = textX - bounds.width() / 2;
            textY = textY + bounds.height() / 2;

            canvas.drawText(section.toUpperCase(), textX, textY, paintText);
        }

        // Index háttér

        Paint paintbg = new Paint();
        paintbg.setColor(0xFFEEEEEE);
        paintbg.setAlpha(255);
        canvas.drawRect(sx, getPaddingTop(), sx + sb, getHeight() - getPaddingBottom(), paintbg);

        // Betűk

        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(sb / 2);

        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        if (sections != null && sections.length > 0) {

            // Integer division truncates before the double conversion: 1000 px over 26 sections
            // gives 38.
            double cs = height / sections.length;
            indexSize = (int) cs;

            // ha nem fér ki minden betű, csak minden step-ediket rajzoljuk ki.
            double l = (double) 1 / (indexSize / paint.getTextSize());
            // l is textSize / indexSize: text size 25 with indexSize 38 gives about 0.66, step 1;
            // indexSize 19 gives about 1.32, step 2. With indexSize 0, l is infinite, step becomes
            // Integer.MAX_VALUE and only the first label is drawn.
            int step = (int) Math.ceil(l);

            for (int i = 0; i < sections.length; i += step) {
                // Slot i spans paddingTop + i*indexSize to paddingTop + (i+1)*indexSize, and its
                // label's baseline sits at the bottom, matching the division used in onTouchEvent.
                canvas.drawText(sections[i].toUpperCase(), sx + paint.getTextSize() / 2,
                        getPaddingTop() + (i + 1) * indexSize, paint);
            }
        }

    }

    private static float getSizeInPixel(Context ctx) {
        return ctx.getResources().getDisplayMetrics().density;

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof SectionIndexer) {
            // getSections must return an actual String[] for this cast; a non-indexing adapter
            // leaves the previous labels in place.
            sections = (String[]) ((SectionIndexer) adapter).getSections();
        }
    }

    /**
     * Bound to the main looper, so clearing showLetter and invalidating run on the UI thread.
     */
    private class ListHandler extends Handler {
        public ListHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showLetter = false;
            invalidate();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Presses left of the strip go to normal list handling.
                if (x < sx) return super.onTouchEvent(event);

                try {
                showLetter = true;
                float fy = event.getY() - getPaddingTop();
                cpos = event.getY();
                // Example: paddingTop 10, indexSize 38, touch y 100 gives fy 90 and section 2. A
                // touch below the last slot, a zero indexSize, null sections or a non-indexing
                // adapter throws, and the catch passes the event to normal list handling.
                int section = (int) Math.floor(fy / indexSize);

                    this.section = sections[section];
                    SectionIndexer sectionIndexer = (SectionIndexer) getAdapter();
                    setSelection(sectionIndexer.getPositionForSection(section));

                } catch (Exception ignored) {
                    return super.onTouchEvent(event);
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Checked on every move, so dragging off the strip to the left switches to
                // ordinary scrolling.
                if (x < sx) return super.onTouchEvent(event);
                try {
                    showLetter = true;

                    cpos = event.getY();
                    int section = (int) Math.floor((cpos - getPaddingTop()) / indexSize);

                    this.section = sections[section];
                    SectionIndexer sectionIndexer = (SectionIndexer) getAdapter();
                    setSelection(sectionIndexer.getPositionForSection(section));
                } catch (Exception e) {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // Runs wherever the finger lifts; the empty label hides the bubble on the next
                // draw. Each release queues a new 30-second message, and an older pending one can
                // clear showLetter during a later drag until the next move sets it again.
                this.section = "";	
                ListHandler listHandler = new ListHandler(Looper.getMainLooper()); 
                listHandler.sendEmptyMessageDelayed(0, 30000);
                super.onTouchEvent(event);
                break;
        }
        // Strip touches and unlisted actions are consumed here rather than passed to the list.
        return true;
    }

    public boolean isShowLetter() {
        return showLetter;
    }

    public void setShowLetter(boolean showLetter) {
        this.showLetter = showLetter;
    }
}

/*
 * Tracks one touch at a time. ACTION_DOWN finds the list child under the finger and starts a
 * VelocityTracker, ACTION_MOVE slides that row once the finger has passed the touch slop, and
 * ACTION_UP decides whether the swipe counts, then resets all per-gesture state. While a swipe
 * runs, the list's own handling is stopped by sending it a cancel event. The scroll listener from
 * makeScrollListener sets paused so that dragging the list never starts a swipe. Callbacks receive
 * a one-element position array and fire only for the directions enabled in the constructor.
 */
package hu.cylevik.mfportable;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch listener that lets the user swipe a list row sideways. A row dragged over a third of its
 * width (or flung) in an enabled direction is reported to the callback with its position; any
 * other swipe slides the row back. Swiping is off while the list scrolls.
 */
public class SwipeListViewTouchListener implements View.OnTouchListener {

    public interface OnSwipeCallback {
        void onSwipeLeft(ListView listView, int[] reverseSortedPositions);

        void onSwipeRight(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final OnSwipeCallback callback;
    private final boolean swipeLeft;
    private final boolean swipeRight;
    /**
     * Touch slop and fling limits come from ViewConfiguration, already scaled to the device's
     * density.
     */
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    /**
     * Per-gesture state is set on ACTION_DOWN and cleared on UP or CANCEL; a non-null
     * velocityTracker marks a gesture that started on a row.
     */
    private float downX;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;
    private boolean paused;
    private VelocityTracker velocityTracker;

    public SwipeListViewTouchListener(ListView listView, OnSwipeCallback callback, boolean swipeLeft, boolean swipeRight) {
        this.listView = listView;
        this.callback = callback;
        this.swipeLeft = swipeLeft;
        this.swipeRight = swipeRight;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll pauses swiping; the fling and idle states lift the
                // pause again.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) return false;
                downView = null;
                Rect rect = new Rect();
                int[] listCoords = new int[2];
                // Raw screen coordinates minus the list's screen position give list-relative
                // coordinates, which is the space that the children's hit rects use.
                listView.getLocationOnScreen(listCoords);
                int x = (int) event.getRawX() - listCoords[0];
                int y = (int) event.getRawY() - listCoords[1];
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }
                if (downView != null) {
                    downX = event.getRawX();
                    downPosition = listView.getPositionForView(downView);
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false leaves the down event to the list, so taps and long presses on
                // rows still work.
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves without a started gesture, or during a drag scroll, fall through and
                // return false to the list.
                if (velocityTracker == null || paused) break;
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // Past the slop the list receives a synthetic cancel so it drops its press state
                // and scroll tracking; this is sent again on every later move beyond the slop.
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // While swiping, the move is consumed and the row follows the finger horizontally.
                if (swiping && downView != null) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) break;
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                // Velocity is in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                boolean done = false;
                boolean toRight = deltaX > 0;
                // A CANCEL never completes a swipe; it only slides the row back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && swiping && downView != null) {
                    int width = Math.max(listView.getWidth(), 1);
                    // A drag beyond a third of the list width completes in the drag's direction,
                    // e.g. 120 px on a 300 px list. A shorter drag counts only as a fling faster
                    // than the minimum and more horizontal than vertical, and then the fling's
                    // direction wins over the drag's.
                    if (Math.abs(deltaX) > width / 3f) {
                        done = true;
                    } else if (Math.abs(velocityX) >= minFlingVelocity && velocityY < Math.abs(velocityX)) {
                        done = true;
                        toRight = velocityX > 0;
                    }
                }
                // The row is set back to x 0 whether or not the swipe completed, because this
                // listener does not animate it away.
                if (downView != null) downView.setTranslationX(0);
                if (done && downPosition != AbsListView.INVALID_POSITION) {
                    int[] positions = new int[]{downPosition};
                    // A completed swipe in a disabled direction reports nothing.
                    if (toRight && swipeRight) callback.onSwipeRight(listView, positions);
                    if (!toRight && swipeLeft) callback.onSwipeLeft(listView, positions);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downView = null;
                downPosition = AbsListView.INVALID_POSITION;
                // Returning whether a swipe was in progress consumes the UP only after a real
                // swipe, so a plain tap still reaches the list as a click.
                boolean wasSwiping = swiping;
                swiping = false;
                return wasSwiping;
            }
            default:
                break;
        }
        return false;
    }
}

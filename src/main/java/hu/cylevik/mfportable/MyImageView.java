package hu.cylevik.mfportable;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can be panned by dragging and zoomed by pinching, by buttons or by a seek bar
 * (the star map and the family tree chart). On the star map (setMFPlanet) a long press asks to
 * open the planet nearest to the pressed map point.
 */
public class MyImageView extends AppCompatImageView {

    static final double MIN_SCALE = 0.1;
    static final double MAX_SCALE = 5.0;
    static final double SCALE_STEP = 1.25;
    /** Star map: map pixels per coordinate unit and the image point of the coordinate origin. */
    static final double MAP_UNIT = 0.33630;
    static final double MAP_ORIGIN_X = 1607;
    static final double MAP_ORIGIN_Y = 1724;

    double mScaleFactor = 1.0;
    float mPosX = 0;
    float mPosY = 0;
    private float lastTouchX, lastTouchY;
    private MFPlanet mfplanet;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public MyImageView(Context context) {
        super(context);
        init(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(mScaleFactor * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (mfplanet == null) return;
                double imgx = (e.getX() / mScaleFactor) - mPosX;
                double imgy = (e.getY() / mScaleFactor) - mPosY;
                float x = (float) ((imgx - MAP_ORIGIN_X) * MAP_UNIT);
                float y = (float) ((MAP_ORIGIN_Y - imgy) * MAP_UNIT);
                mfplanet.ShowPlanetForXY(x, y);
            }
        });
    }

    public void setMFPlanet(MFPlanet mf) {
        this.mfplanet = mf;
    }

    public void setmScaleFactor(double scale) {
        setScale(scale);
    }

    private void setScale(double scale) {
        mScaleFactor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        invalidate();
    }

    public void ScaleTo(float scale) {
        setScale(scale);
    }

    public void ScaleUp() {
        setScale(mScaleFactor * SCALE_STEP);
    }

    public void ScaleDown() {
        setScale(mScaleFactor / SCALE_STEP);
    }

    /** Back to scale 1 with the image's top left corner at the view's. */
    public void ScaleNormal() {
        mPosX = 0;
        mPosY = 0;
        setScale(1.0);
    }

    /** Seek bar position 0..100 over the scale range, on a logarithmic scale (1.0 is at 59). */
    public void ScaleToPercent(int percent) {
        double p = Math.max(0, Math.min(100, percent)) / 100.0;
        setScale(MIN_SCALE * Math.pow(MAX_SCALE / MIN_SCALE, p));
    }

    public float getScaleProgress() {
        return (float) (100.0 * Math.log(mScaleFactor / MIN_SCALE) / Math.log(MAX_SCALE / MIN_SCALE));
    }

    /**
     * Moves the image by the offset (dx, dy), in image pixels at the current scale; the image
     * point (imgx, imgy) is the one that offset brings to the view's centre.
     */
    public void MoveTo(double dx, double dy, double imgx, double imgy) {
        mPosX = (float) dx;
        mPosY = (float) dy;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress()) {
                    mPosX += (float) ((event.getX() - lastTouchX) / mScaleFactor);
                    mPosY += (float) ((event.getY() - lastTouchY) / mScaleFactor);
                    invalidate();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale((float) mScaleFactor, (float) mScaleFactor);
        canvas.translate(mPosX, mPosY);
        super.onDraw(canvas);
        canvas.restore();
    }
}

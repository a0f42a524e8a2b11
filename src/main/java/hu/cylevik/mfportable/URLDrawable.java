package hu.cylevik.mfportable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder drawable of an image in HTML text: it draws its own (placeholder) bitmap until the
 * downloaded image is set into drawable, then draws that instead.
 */
public class URLDrawable extends BitmapDrawable {
    protected Drawable drawable;

    public URLDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(getBounds());
            drawable.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }
}

package hu.cylevik.mfportable;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class Pager2_ZoomOutSlideTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float pos) {
        if (pos >= -1 && pos <= 1) {
            // Modify the default slide transition to shrink the page as well
            float height = page.getHeight();
            // The scale never drops below 0.85. For example, pos 0.1 gives 0.9, and pos 0.5 gives
            // 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(pos));
            float vertMargin = height * (1 - scaleFactor) / 2;
            float horzMargin = page.getWidth() * (1 - scaleFactor) / 2;
            // Scaling pivots on the vertical middle, so the page shrinks evenly top and bottom.
            page.setPivotY(0.5f*height);
            if (pos < 0) {
                // Shifts the shrunken page back toward the centre, so neighbouring pages stay
                // close.
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                            (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}

package hu.cylevik.mfportable;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class Pager2_DepthTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(View page, float pos) {
        // pos is the page offset from centre in page widths: 0 is centred, -1 is one page left, 1
        // is one page right.
        if (pos < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0f);
        } else if (pos <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            page.setAlpha(1f);
            // Reset explicitly because pages are reused and may still carry the scale and shift
            // from the right-hand branch.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else if (pos <= 1) { // (0,1]
            // Fade the page out.
            page.setTranslationX(-pos * page.getWidth());
            page.setAlpha(1 - Math.abs(pos));

            // Scale the page down
            page.setScaleX(1 - Math.abs(pos));
            page.setScaleY(1 - Math.abs(pos));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0f);
        }
    }
}

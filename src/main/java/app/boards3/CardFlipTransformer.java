/*
 * Rotates ViewPager pages around the vertical axis, pivoting on the edge nearest the current page.
 */
package app.boards3;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class CardFlipTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 30f;

    @Override
    public final void transformPage(View page, float position) {
        final float width = page.getWidth();
        page.setPivotX(position <= 0f ? width : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        // Rotation grows with offset, for example position -1 gives -30 degrees and 0.5 gives 15.
        page.setRotationY(MAX_ROTATION * position);
    }
}

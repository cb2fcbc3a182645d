package app.boards3;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class SlideOutPageTransformer implements ViewPager.PageTransformer {
    @Override
    public final void transformPage(View page, float position) {
        // Pages on the left slide normally; pages on the right stay in place.
        if (position < 0) {
            page.setTranslationX(0);
        } else {
            // Offsets the pager's own shift. For example, position 0.5 on a 1080 px page gives
            // -540 px.
            page.setTranslationX(-page.getWidth()*position);
        }
    }
}

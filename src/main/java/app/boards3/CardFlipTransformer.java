package app.boards3;

import android.view.View;

public final class CardFlipTransformer implements o1.b_2.i_2 {

    private static final float MAX_ROTATION = 30f;

    /**
     * Rotates 30 degrees per page of offset about the edge facing the current page; position -1
     * gives -30.
     */
    @Override
    public final void a(View page, float position) {
        final float width = page.getWidth();
        page.setPivotX(position <= 0f ? width : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(MAX_ROTATION * position);
    }
}

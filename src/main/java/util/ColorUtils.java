package util;

import android.view.View;

import sandbox.art.sandbox.activities.inapp.CircularRecyclerView;

/**
 * The look of the purchase screen's carousel: an item shrinks and fades as it leaves the centre,
 * down to 70 % size and 50 % opacity at the edge.
 */
public final class ColorUtils implements CircularRecyclerView.ItemTransformation {

    @Override
    public void transformItem(View item, float distanceFromCenter) {
        float distance = Math.min(1.0F, Math.abs(distanceFromCenter));
        float scale = 1.0F - 0.3F * distance;
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setAlpha(1.0F - 0.5F * distance);
    }
}

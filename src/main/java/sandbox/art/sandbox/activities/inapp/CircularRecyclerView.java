package sandbox.art.sandbox.activities.inapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal carousel of the purchase screen: after each layout and scroll step it hands every
 * item, with its distance from the list's centre, to the item transformation.
 */
public class CircularRecyclerView extends RecyclerView {

    /** Changes an item's look from its distance to the centre (0 at the centre, 1 at an edge). */
    public interface ItemTransformation {
        void transformItem(View item, float distanceFromCenter);
    }

    public ItemTransformation itemTransformation;

    public CircularRecyclerView(Context context) {
        super(context);
    }

    public CircularRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setItemTransformation(ItemTransformation transformation) {
        itemTransformation = transformation;
        transformItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    public final void transformItems() {
        if (itemTransformation == null || getWidth() == 0) {
            return;
        }
        float center = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            itemTransformation.transformItem(child, Math.min(1f, Math.abs(childCenter - center) / center));
        }
    }
}

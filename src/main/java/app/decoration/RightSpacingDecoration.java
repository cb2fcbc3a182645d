/*
 * Adds a fixed right offset to every item that has an adapter position and leaves the other three
 * sides unchanged.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RightSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing; // in pixels

    public RightSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(
            Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int adapterPosition = parent.getChildAdapterPosition(view);
        // A view whose adapter position is -1 keeps the offsets it was given, so spacing applies
        // only to items the adapter knows.
        if (adapterPosition == -1) {
            // for cases the view is not yet prepared
            return;
        }

        outRect.right = spacing;
    }
}

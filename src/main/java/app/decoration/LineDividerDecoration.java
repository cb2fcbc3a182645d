/*
 * Reserves room below every item for a divider. An item whose view type differs from the previous
 * item's also gets an extra section gap above it. Each offset also repeats the view's own padding.
 * When the list is drawn, each visible child gets one horizontal line just above its top and
 * another just below its bottom, running from x 0 to the child's right edge.
 */
package app.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.paint.BoardPaint;

public final class LineDividerDecoration extends RecyclerView.ItemDecoration {

    public final int sectionHeight;
    public final int dividerHeight;
    public final BoardPaint paint;

    public LineDividerDecoration(int sectionHeight, int dividerHeight, int dividerColor) {
        this.sectionHeight = sectionHeight;
        this.dividerHeight = dividerHeight;
        paint = new BoardPaint(0);
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerHeight);
    }

    @Override
    public final void getItemOffsets(
            Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int adapterPosition = parent.getChildAdapterPosition(view);
        if (adapterPosition == -1) {
            return;
        }
        // The adapter's view type acts as the group key, so a change of type between two
        // consecutive positions starts a new section.
        int groupIndex = parent.getAdapter().getItemViewType(adapterPosition);

        // Position 0 never gets the section gap because it has no previous item to compare with.
        if (adapterPosition > 0 && parent.getAdapter().getItemViewType(adapterPosition - 1) != groupIndex) {
            outRect.set(view.getPaddingLeft(),
                    view.getPaddingTop() + sectionHeight + dividerHeight,
                    view.getPaddingRight(),
                    view.getPaddingBottom() + dividerHeight);
        } else {
            outRect.set(view.getPaddingLeft(),
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    view.getPaddingBottom() + dividerHeight);
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        //draw each line
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The top line sits at least one pixel above the child, because dividerHeight / 2 is 0
            // when dividerHeight is 0 or 1.
            int topMargin = Math.max(dividerHeight / 2, 1);
            float startX = 0;
            float stopX = child.getRight();
            float startY = child.getTop() - topMargin;
            float stopY = child.getTop() - topMargin;
            canvas.drawLine(startX, startY, stopX, stopY, paint);
            // The bottom line has no one-pixel minimum, so with dividerHeight 1 it lies exactly on
            // the child's bottom edge.
            topMargin = dividerHeight / 2;
            startX = 0;
            stopX = child.getRight();
            startY = child.getBottom() + topMargin;
            stopY = child.getBottom() + topMargin;
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }
}

/*
 * Holds the fragment_boards_list views, each set once in the constructor; EmptyStateAction reads
 * captionLayout and captionText to show the empty caption.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of fragment_boards_list.
 */
public final class FragmentBoardsListBinding {
    public final RelativeLayout root;
    /**
     * EmptyStateAction kind 2 makes this visible even when the caption id is 0, leaving the
     * layout's own text.
     */
    public final RelativeLayout captionLayout;
    /**
     * Takes a string resource id, as setText receives the fragment's int.
     */
    public final TextView captionText;
    public final View filledBackground;
    public final RecyclerView recyclerView;
    public final RelativeLayout retryLayout;
    public final TextView textView4;
    public final TextView textView5;

    public FragmentBoardsListBinding(RelativeLayout root, RelativeLayout captionLayout, TextView captionText,
            View filledBackground, RecyclerView recyclerView, RelativeLayout retryLayout, TextView textView4,
            TextView textView5) {
        this.root = root;
        this.captionLayout = captionLayout;
        this.captionText = captionText;
        this.filledBackground = filledBackground;
        this.recyclerView = recyclerView;
        this.retryLayout = retryLayout;
        this.textView4 = textView4;
        this.textView5 = textView5;
    }
}

package app.carousel;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

// Intercepts every touch event on the list.
public final class TouchInterceptor extends RecyclerView.SimpleOnItemTouchListener {

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true for every event takes all touches from the list, so the user cannot drag
        // it.
        return true;
    }
}

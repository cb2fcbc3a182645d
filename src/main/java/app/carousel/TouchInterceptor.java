package app.carousel;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

// Intercepts every touch event on the list.
public final class TouchInterceptor extends RecyclerView.w_2 {

    @Override
    public final boolean c(RecyclerView rv, MotionEvent e) {
        // Returning true for every event takes all touches from the list, so the user cannot drag
        // it.
        return true;
    }
}

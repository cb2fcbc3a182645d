/*
 * Grid layout manager that turns off predictive item animations and asks RecyclerView for a fixed,
 * caller-set amount of extra layout space, so items beyond the visible area get laid out too.
 */
package sandbox.art.sandbox.adapters.managers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager whose getExtraLayoutSpace override answers with the externally set tickerSpan instead of
 * computing a value.
 */
public class PromoTickerManager extends GridLayoutManager {
    /**
     * Extra layout space in pixels; it starts at zero, so no extra space is requested until
     * setTickerSpan is called.
     */
    public int tickerSpan;

    public PromoTickerManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public PromoTickerManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State s) {
        return tickerSpan;
    }

    /**
     * Returns the value it has just stored.
     */
    public int setTickerSpan(int tickerSpan) {
        this.tickerSpan = tickerSpan;
        return tickerSpan;
    }
}

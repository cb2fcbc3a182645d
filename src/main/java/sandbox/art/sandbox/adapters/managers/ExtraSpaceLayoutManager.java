/*
 * Vertical LinearLayoutManager that lays out a caller-set amount of extra space beyond the visible
 * area, so nearby items are ready before they scroll in.
 */
package sandbox.art.sandbox.adapters.managers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExtraSpaceLayoutManager extends LinearLayoutManager {

    public int extraSpace;

    public ExtraSpaceLayoutManager(Context context, int extraSpace) {
        // vertical orientation, not reversed
        super(context, 1, false);
        this.extraSpace = extraSpace;
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Read on every layout pass, so changing extraSpace takes effect on the next layout.
        return extraSpace;
    }
}

package sandbox.art.sandbox.adapters.managers;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One-row horizontal grid that lays out extraLayoutSpace pixels beyond the visible area.
 */
public class ExtraSpaceGridLayoutManager extends GridLayoutManager {
    public int extraLayoutSpace;

    public ExtraSpaceGridLayoutManager() {
        super(null, 1, HORIZONTAL, false);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return extraLayoutSpace;
    }
}

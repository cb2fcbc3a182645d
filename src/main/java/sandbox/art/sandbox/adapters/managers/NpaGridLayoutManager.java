package sandbox.art.sandbox.adapters.managers;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid without predictive item animations, so bulk adapter changes never meet stale positions.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(int spanCount) {
        super(null, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

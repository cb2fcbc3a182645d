package sandbox.art.sandbox.adapters.managers;

/**
 * ExtraSpaceLayoutManager built without a context (the layout manager never reads it): vertical by
 * default, horizontal when asked.
 */
public class ExtraSpaceLinearLayoutManager extends ExtraSpaceLayoutManager {

    public ExtraSpaceLinearLayoutManager() {
        super(null, 0);
    }

    public ExtraSpaceLinearLayoutManager(boolean horizontal) {
        this();
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
    }
}

package sandbox.art.sandbox.repositories.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of an animation's frames, in playing order.
 */
public class AnimatedFrameIndex extends ArrayList<String> {

    public AnimatedFrameIndex() {
    }

    public AnimatedFrameIndex(List<String> frameIds) {
        super(frameIds);
    }

    /** The id at the position; null outside the index, as for the frame before the first. */
    @Override
    public String get(int position) {
        return position >= 0 && position < size() ? super.get(position) : null;
    }

    public List<String> getFrames() {
        return this;
    }

    /** A copy that later edits of this index don't reach while it is written. */
    public AnimatedFrameIndex copyForSaving() {
        return new AnimatedFrameIndex(this);
    }
}

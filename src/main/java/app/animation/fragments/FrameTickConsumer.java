/*
 * An RxJava Consumer with two modes chosen by kind. Kind 0 advances the fragment's frame strip on
 * each tick. Any other kind receives a Throwable and shows the default error text.
 */
package app.animation.fragments;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import io.reactivex.functions.Consumer;

public final class FrameTickConsumer implements Consumer {
    public final int kind;
    public final FrameAnimationFragment fragment;

    @Override
    public final void accept(Object obj) {
    switch (kind) {
      case 0:
        FrameAnimationFragment frameAnimationFragment = this.fragment;
        Long l = (Long) obj;
        int selectedPosition = frameAnimationFragment.framesAdapter.selectedPosition;
        AnimatedFrame frame = frameAnimationFragment.framesAdapter.getFrame(selectedPosition);
        // The tick value itself is not used; the strip advances only when no frame is selected or
        // when the selected frame's duration has passed since lastFrameTime.
        if (frame == null || System.currentTimeMillis() - frameAnimationFragment.lastFrameTime >= frame.getDuration()) {
            int intValue = frameAnimationFragment.framesAdapter.frameIndex.size();
            int i = selectedPosition + 1;
            // Past the last frame the strip wraps to the first: with 5 frames, position 4 gives 5,
            // which is at least the size, so it becomes 0.
            if (i >= intValue) {
                i = 0;
            }
            frameAnimationFragment.framesRecyclerView.smoothScrollToPosition(i);
            frameAnimationFragment.framesAdapter.selectFrame(i);
        }
        break;
      default:
        FrameAnimationFragment frameAnimationFragment2 = this.fragment;
        Throwable th = (Throwable) obj;
        int i2 = FrameAnimationFragment.INITIAL_FLAG;
        frameAnimationFragment2.showError(frameAnimationFragment2.getResources().getString(R.string.default_error_text));
        break;
    }
    }

    public FrameTickConsumer(FrameAnimationFragment frameAnimationFragment, int i) {
        this.kind = i;
        this.fragment = frameAnimationFragment;
    }
}

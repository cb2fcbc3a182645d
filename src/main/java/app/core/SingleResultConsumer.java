package app.core;

import io.reactivex.functions.Consumer;

import app.adapters.FrameStripAdapter;
import app.animation.fragments.FrameAnimationFragment;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;

/**
 * Kind 6: the drawing screen's stored frame index has loaded. A board without frames gets one
 * frame holding its content, so the strip is never empty.
 */
public final class SingleResultConsumer implements Consumer {
    public final FrameAnimationFragment fragment;
    public final int kind;

    public SingleResultConsumer(FrameAnimationFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        FrameStripAdapter adapter = fragment.framesAdapter;
        adapter.frameIndex = value != null ? (AnimatedFrameIndex) value : new AnimatedFrameIndex();
        if (adapter.frameIndex.isEmpty()) {
            AnimatedFrame frame = new AnimatedFrame();
            frame.setContent(fragment.board.getContent());
            adapter.addFrame(frame);
        }
        fragment.refreshFrames();
    }
}

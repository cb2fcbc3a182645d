package app.suppliers;

import app.animation.fragments.FrameAnimationFragment;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Saves the drawing's board after its frames were saved, and completes once the save is done.
 */
public final class CompletableSupplier implements CompletableOnSubscribe {
    public final FrameAnimationFragment fragment;
    public final int kind;

    public CompletableSupplier(FrameAnimationFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        if (fragment.boardService == null) {
            emitter.onComplete();
            return;
        }
        fragment.boardService.save(emitter::onComplete);
    }
}

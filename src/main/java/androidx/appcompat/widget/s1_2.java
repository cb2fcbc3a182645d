package androidx.appcompat.widget;

import app.animation.fragments.HintFragment;
import app.animation.fragments.HintPreviewTask;
import app.callbacks.BoardFiller;

/**
 * The app's own runnable under a minified name (not part of the AndroidX library). Kind 1 is the
 * auto-draw filler's first task: while the fill runs, it posts one fill step at a time to the main
 * thread. Kind 8 binds the hint screen's animated preview at full alpha.
 */
public final class s1_2 implements Runnable {
    public final Object target;
    public final int kind;

    public s1_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                BoardFiller filler = (BoardFiller) target;
                while (filler.processing) {
                    filler.mainHandler.post(filler::paintNextPixel);
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                return;
            }
            default:
                new HintPreviewTask((HintFragment) target, true).run();
        }
    }
}

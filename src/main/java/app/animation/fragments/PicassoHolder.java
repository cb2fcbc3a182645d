package app.animation.fragments;

import io.reactivex.functions.Consumer;

/**
 * Kind 1 takes the server's acknowledgement of a submitted palette, which needs no handling.
 */
public final class PicassoHolder implements Consumer {
    public final int kind;

    public PicassoHolder(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object acknowledgement) {
    }
}

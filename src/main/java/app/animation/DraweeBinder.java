/*
 * The URI comes from getAnimationUri, and bind builds a Fresco controller for it with autoplay
 * off. The caller's listener is wrapped so that playback starts once the final image is set, and
 * only while animating is true. The animating field is shared by that listener, which reads it
 * when loading ends, and by setAnimating, which sets it and starts or stops an animation already
 * loaded.
 */
package app.animation;

import android.graphics.ColorFilter;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.controller.ForwardingControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Plays a board's animated WebP in a drawee view: the local anim.webp beside the board's previews
 * when it exists, else the board's animation URL. Playback follows the animating flag.
 */
public final class DraweeBinder {
    public final SimpleDraweeView view;
    public boolean animating;

    public DraweeBinder(SimpleDraweeView draweeView, boolean animating) {
        this.view = draweeView;
        this.animating = animating;
    }

    /**
     * Returns null when the board has neither a local animation file nor an animation URL.
     */
    public Uri getAnimationUri(Board board) {
        // The local file is looked up in the directory of the gray preview. If there is no preview
        // path, or no anim.webp there, the URL is used.
        if (board.getPreviewGrayPath() != null) {
            File file = new File(new File(board.getPreviewGrayPath()).getParentFile(), "anim.webp");
            if (file.exists()) {
                return Uri.fromFile(file);
            }
        }
        return board.getAnimationUrl() != null ? Uri.parse(board.getAnimationUrl()) : null;
    }

    public void bind(Board board, ColorFilter filter, boolean fadeIn, ControllerListener listener) {
        Uri uri = getAnimationUri(board);
        // With no source the view is hidden instead of keeping whatever image it showed before.
        if (uri == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.getHierarchy().setActualImageColorFilter(filter);
        // Autoplay is off, so the listener added by followAnimating decides whether playback
        // starts. setOldController lets Fresco reuse the view's current controller.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(false)
                .setControllerListener(followAnimating(listener))
                .setOldController(view.getController())
                .build();
        view.setController(controller);
        view.setVisibility(View.VISIBLE);
        // The fade-in runs alpha from 0 to 1 over 200 ms after the view is made visible.
        if (fadeIn) {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(200).start();
        }
    }

    private ControllerListener followAnimating(ControllerListener listener) {
        ForwardingControllerListener forwarding = new ForwardingControllerListener();
        // A null listener is allowed; then only the flag-following listener is added.
        if (listener != null) {
            forwarding.addListener(listener);
        }
        forwarding.addListener(new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // The animatable is null for a still image. The flag is read when loading ends, so
                // a setAnimating(false) made before that keeps the animation stopped.
                if (animatable != null && animating) {
                    animatable.start();
                }
            }
        });
        return forwarding;
    }

    /**
     * Starts or stops the current animation; one that has not loaded yet follows the flag once it
     * plays.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
        DraweeController controller = view.getController();
        Animatable animatable = controller != null ? controller.getAnimatable() : null;
        // Nothing has loaded yet, or the image is still. Only the flag is stored, and
        // onFinalImageSet applies it later.
        if (animatable == null) {
            return;
        }
        // The isRunning checks keep a running animation from being started again and a stopped one
        // from being stopped.
        if (animating && !animatable.isRunning()) {
            animatable.start();
        } else if (!animating && animatable.isRunning()) {
            animatable.stop();
        }
    }
}

package app.preview;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import app.animation.DraweeBinder;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Binds a board's animated preview to a drawee view on the background of the current theme, and
 * runs a task once the preview is set.
 */
public final class PreviewBinder {

    public final DraweeBinder binder;

    public PreviewBinder(SimpleDraweeView view, boolean animating) {
        this.binder = new DraweeBinder(view, animating);
    }

    public void bind(Board board, ColorFilter filter, boolean darkMode, Runnable onShown) {
        binder.view.setBackgroundColor(darkMode ? Color.BLACK : Color.WHITE);
        binder.bind(board, filter, false, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                onShown.run();
            }
        });
    }
}

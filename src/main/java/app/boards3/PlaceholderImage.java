/*
 * Sets up a placeholder ImageView from an optional bitmap and mask, hiding the view when neither
 * is given, and runs the game_placeholder animation on it, counting repeats and running a one-shot
 * end action.
 */
package app.boards3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.bootstrap.App;
import compat.ColorUtils;
import app.ui.BitmapUtils;

import sandbox.art.sandbox.R;

public final class PlaceholderImage {
    public final ImageView imageView;
    public Runnable onEndAction;
    public Animation animation;
    public int repeatCount;

    public PlaceholderImage(ImageView imageView, Bitmap bitmap, Bitmap maskBitmap) {
        this.imageView = imageView;
        // With both inputs, the result is the tinted bitmap merged with the mask; with only a
        // bitmap it is the tinted bitmap; with only a mask it is the mask unchanged; with neither
        // the view is hidden.
        if (bitmap != null) {
            bitmap = BitmapUtils.tintWithAlpha(bitmap, 0.5f, ColorUtils.getColor(imageView.getContext(),
                    R.color.game_background));
        }

        // Add the mask.
        if (bitmap != null && maskBitmap != null) {
            bitmap = BitmapUtils.mergeBitmaps(bitmap, maskBitmap);
        }

        // Fall back to the mask.
        if (bitmap == null && maskBitmap != null) {
            bitmap = maskBitmap;
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // Disable bitmap filtering.
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setFilterBitmap(false);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public final void startAnimation() {
        // A hidden placeholder is never animated, so onEndAction is not run in that case.
        if (imageView.getVisibility() == View.GONE) {
            return;
        }
        imageView.clearAnimation();
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // The end action runs at most once, since it is cleared after running.
                if (onEndAction != null) {
                    onEndAction.run();
                    onEndAction = null;
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
                repeatCount++;
            }
        };

        // The repeat counter is reset on each start, so it counts only repeats of the current
        // animation.
        repeatCount = 0;
        animation = AnimationUtils.loadAnimation(App.getContext(), R.anim.game_placeholder);
        animation.setAnimationListener(listener);
        imageView.setAnimation(animation);
        animation.start();
    }
}

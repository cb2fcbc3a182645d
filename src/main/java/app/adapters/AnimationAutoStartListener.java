/*
 * Fresco controller listener that, when a request's final image is set, starts it playing if it is
 * an AnimatedDrawable2 and the shared view holder's paused flag is false.
 */
package app.adapters;

import android.graphics.drawable.Animatable;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Starts animated images once their final image is set, unless playback is paused.
 */
public final class AnimationAutoStartListener extends BaseControllerListener {
    /**
     * The paused flag is read each time a final image arrives, so its value at that moment decides
     * playback.
     */
    public final PromoAnimationAdapter.PromoAnimationViewHolder config;

    public AnimationAutoStartListener(final PromoAnimationAdapter.PromoAnimationViewHolder config) {
        this.config = config;
    }

    @Override
    public final void onFinalImageSet(final String id, @Nullable final Object imageInfo, @Nullable final Animatable animatable) {
        final ImageInfo imageInfo1 = (ImageInfo) imageInfo;

        // Start animation.
        if (animatable instanceof AnimatedDrawable2) {
            final AnimatedDrawable2 animatable2 = (AnimatedDrawable2) animatable;
            if (!config.paused) {
                animatable2.start(); // Start.
            }
        }
    }
}

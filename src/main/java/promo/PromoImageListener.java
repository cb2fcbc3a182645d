/*
 * Starts the promo banner's animation once Fresco has set the final image. It does so only for an
 * AnimatedDrawable2 that DrawableValidator accepts, and only while the owning controller is not
 * paused.
 */
package promo;

import android.graphics.drawable.Animatable;

import com.facebook.fresco.animation.drawable.AnimatedDrawable2;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import imaging.DrawableValidator;

public final class PromoImageListener extends BaseControllerListener<ImageInfo>
{
    public final PromoBannerController owner;

    public PromoImageListener(PromoBannerController owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable)
    {
        if (!(animatable instanceof AnimatedDrawable2)) return;

        AnimatedDrawable2 anim = (AnimatedDrawable2) animatable;
        try
        {
            DrawableValidator.validate(anim);
        }
        catch (Exception e)
        {
            // A validation failure of any Exception type leaves the animation unstarted and keeps
            // the error from propagating out of the Fresco callback.
            return;
        }
        if (!owner.paused) anim.start();
    }
}

/*
 * Builds an animation load result for a raw resource id when run as a Callable. call() passes the
 * view's context and the id to CompositionFactory.loadRawResource; when the view's boolean field r
 * is set, it also passes a cache key.
 */
package app.animation;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import java.util.concurrent.Callable;

public final class ResourceLoadTask implements Callable {
    public final LottieAnimationView view;
    public final int resId;

    @Override
    public final Object call() {
        LottieAnimationView view = this.view;
        LoadResult<LottieComposition> result;
        if (view.r) {
            Context context = view.getContext();
            int resId = this.resId;
            // The key comes from CompositionFactory.rawResourceCacheKey for this context and
            // resource id.
            result = CompositionFactory.loadRawResource(context, resId, CompositionFactory.rawResourceCacheKey(context, resId));
        } else {
            // Passes null where the other branch passes a derived key.
            result = CompositionFactory.loadRawResource(view.getContext(), this.resId, null);
        }
        return result;
    }

    public ResourceLoadTask(LottieAnimationView view, int resId) {
        this.view = view;
        this.resId = resId;
    }
}

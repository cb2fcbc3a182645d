/*
 * Builds an animation load result for a named asset when run, usually off the calling thread as a
 * Callable. call() hands the view's context and asset name to CompositionFactory.loadAsset, and
 * the view's boolean field r decides whether a cache key goes with them.
 */
package app.animation;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.concurrent.Callable;

public final class AssetLoadTask implements Callable {
    public final LottieAnimationView view;
    public final String assetName;

    @Override
    public final Object call() {
        LottieAnimationView view = this.view;
        LoadResult result;
        if (view.r) {
            Context context = view.getContext();
            String assetName = this.assetName;
            HashMap cache = CompositionFactory.cache;
            // The key is the asset name with an "asset_" prefix, so "intro.json" gives
            // "asset_intro.json".
            result = CompositionFactory.loadAsset(context, assetName, "asset_" + assetName);
        } else {
            // Passes null where the other branch passes a key.
            result = CompositionFactory.loadAsset(view.getContext(), this.assetName, null);
        }
        return result;
    }

    public AssetLoadTask(LottieAnimationView view, String assetName) {
        this.view = view;
        this.assetName = assetName;
    }
}

/*
 * Shows promo galleries in a RecyclerView that reports Integer.MAX_VALUE items and wraps each
 * position into the gallery list, so the galleries repeat as the user scrolls. Each bind loads a
 * still preview through Picasso into a BitmapTarget. When an animation URL exists, it also sets a
 * Fresco controller with autoplay off. Holders are tracked in attachedHolders from bind until
 * recycle, and setPaused on a holder stops or restarts its animation.
 */
package app.adapters;

import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.SubsCampaign;

public final class PromoAnimationAdapter extends RecyclerView.Adapter {

    public final List<SubsCampaign.OfferGallery> galleries;
    /**
     * Holders that are bound and not yet recycled. It is a HashSet, so rebinding the same holder
     * keeps a single entry.
     */
    public final HashSet attachedHolders = new HashSet();

    public PromoAnimationAdapter(ArrayList list) {
        this.galleries = list;
    }

    @Override
    public final int getItemCount() {
        // The count is never zero, even for an empty list. Binding then skips all loading but
        // still records the holder.
        return Integer.MAX_VALUE;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PromoAnimationViewHolder holder = (PromoAnimationViewHolder) viewHolder;
        int size = galleries.size();
        if (size > 0) {
            // Wraps the position into the list. With 3 galleries, position 7 gives 7 % 3 = 1, the
            // second gallery.
            int realPosition = position % size;
            if (realPosition >= 0 && realPosition < galleries.size()) {
                SubsCampaign.OfferGallery gallery = galleries.get(realPosition);
                // The previous controller, hierarchy and image are dropped first, so a recycled
                // holder never shows another gallery's content.
                holder.animationView.setController(null);
                holder.animationView.getHierarchy().reset();
                holder.imageView.setImageBitmap(null);

                // The holder keeps its target so the previous load can be cancelled
                // before a new one starts.
                if (holder.target != null) {
                    // Without this cancel, a slow load for the old URL could finish later and
                    // overwrite this gallery's preview.
                    holder.picasso.cancelRequest(holder.target);
                    holder.target = null;
                }

                holder.imageView.setVisibility(View.VISIBLE);
                holder.animationView.setVisibility(View.GONE);

                final String previewUrl = gallery.previewUrl;
                if (previewUrl != null) {
                    // The target is stored on the holder. This keeps it reachable while loading,
                    // since Picasso holds targets by weak reference, and lets the next bind cancel
                    // it.
                    holder.target = new BitmapTarget(holder);
                    holder.picasso.load(previewUrl).into(holder.target);
                }

                final String animationUrl = gallery.animationUrl;
                if (animationUrl != null) {
                    holder.animationView.setVisibility(View.VISIBLE);

                    AnimationAutoStartListener listener = new AnimationAutoStartListener(holder);
                    // Autoplay is off, so the animation does not start by itself when it loads.
                    // Starting it is up to code such as setPaused(false) or the listener given
                    // here.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(animationUrl)
                            .setAutoPlayAnimations(false)
                            .setControllerListener(listener)
                            .build();
                    holder.animationView.setController(controller);
                }
            }
        }

        // Runs even when the list is empty or the position was skipped.
        attachedHolders.add(holder);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.promo_animation_view, parent, false);
        return new PromoAnimationViewHolder(view);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        PromoAnimationViewHolder holder = (PromoAnimationViewHolder) viewHolder;
        // Recycled holders leave the tracked set, so only holders bound since their last recycle
        // remain in it.
        attachedHolders.remove(holder);
    }

    /* ==== ViewHolder ==== */

    public static final class PromoAnimationViewHolder extends RecyclerView.ViewHolder {
        public BitmapTarget target;
        public ImageView imageView;
        public SimpleDraweeView animationView;
        public boolean paused;

        public final Picasso picasso;

        public PromoAnimationViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.user_colored_image);
            animationView = (SimpleDraweeView) itemView.findViewById(R.id.animation);
            CardView cardView = (CardView) itemView.findViewById(R.id.card_view);

            this.picasso = Picasso.get();
        }

        /**
         * Returns null when there is no controller or when the controller has no animatable yet.
         */
        public final Animatable getAnimatable() {
            if (animationView.getController() != null) {
                if (animationView.getController().getAnimatable() != null) {
                    return animationView.getController().getAnimatable();
                }
            }
            return null;
        }

        /**
         * Stores the flag, then stops a running animation or starts a stopped one. With no
         * animatable available, only the flag changes.
         */
        public final void setPaused(boolean pause) {
            this.paused = pause;
            if (paused) {
                Animatable animatable = getAnimatable();
                if (animatable != null && animatable.isRunning())
                    animatable.stop();
            } else {
                Animatable animatable = getAnimatable();
                if (animatable != null && !animatable.isRunning())
                    animatable.start();
            }
        }
    }
}

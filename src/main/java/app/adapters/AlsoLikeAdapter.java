/*
 * Shows a list of boards as preview cards in a RecyclerView, one card per entry of boards.boards.
 * onCreateViewHolder inflates a card, and its holder builds a Picasso-based preview loader and a
 * Fresco drawee binder. onBindViewHolder first clears everything the card showed before, then
 * hands the board to both helpers. Both methods read the shared boards field, and every card uses
 * the gray filter built once in the constructor.
 */
package app.adapters;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.animation.DraweeBinder;
import app.bootstrap.App;
import app.callbacks.ClickDispatcher2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.entities.Board;

public final class AlsoLikeAdapter extends RecyclerView.Adapter {

    /**
     * Built once in the constructor. A saturation of 0 makes the color matrix turn each pixel into
     * its gray value, and every bound card shares this one filter instance.
     */
    public ColorMatrixColorFilter grayFilter;
    public AlsoLikeListener listener;
    public BoardRepository boards;

    public AlsoLikeAdapter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);
        this.grayFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public final int getItemCount() {
        // Returns 0 when boards or its list is null. RecyclerView binds only positions below this
        // count, so onBindViewHolder never reads a null repository or list.
        BoardRepository result = boards;
        if (result != null) {
            List items = result.boards;
            if (items != null) {
                return items.size();
            }
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AlsoLikeViewHolder holder = (AlsoLikeViewHolder) viewHolder;
        Board board = boards.boards.get(position);
        // The holder may be recycled from another board, so images, alpha, pending loads and the
        // animation controller are reset before anything new is bound. Without this, an old
        // preview or a late load could appear on the new card.
        holder.grayImage.setImageBitmap(null);
        holder.userImage.setImageBitmap(null);
        holder.preloadBackground.setAlpha(1.0f);
        holder.hierarchyHolder.cancelRequests();
        holder.controllerHolder.view.setController(null);
        holder.grayImage.setVisibility(View.VISIBLE);
        holder.userImage.setVisibility(View.VISIBLE);
        // The animation view starts hidden on every bind, whatever the board.
        holder.animationView.setVisibility(View.GONE);

        // A null entry leaves the card in the cleared state set above.
        if (board != null) {
            holder.hierarchyHolder.bind(board, holder.grayImage, holder.userImage, holder.preloadBackground);

            boolean grayscaleAnim = board.isAllowedGrayScaleAnimation();
            boolean colorAnim = board.isAllowedColorAnimation();
            // Only boards that allow a grayscale or a color animation get a controller. When
            // grayscale is allowed the gray filter is passed, otherwise null, so a color-only
            // board animates unfiltered.
            if (grayscaleAnim || colorAnim) {
                holder.animationView.setController(null);
                holder.animationView.getHierarchy().reset();

                // The gray preview, when present, becomes the placeholder the drawee shows until
                // the animation loads.
                if (board.getPreviewGray() != null) {
                    BitmapDrawable drawable = new BitmapDrawable(App.getApplication().getResources(), board.getPreviewGray());
                    holder.animationView.getHierarchy().setPlaceholderImage(drawable);
                }

                holder.controllerHolder.bind(board,
                        grayscaleAnim ? grayFilter : null,
                        false,
                        null);
            }

            // isPaid is written only for a non-null board.
            holder.isPaid = board.isPaid();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.also_like_view, parent, false);
        return new AlsoLikeViewHolder(view);
    }

    public interface AlsoLikeListener {
    }

    public final class AlsoLikeViewHolder extends RecyclerView.ViewHolder {
        public ImageView grayImage;
        public ImageView userImage;
        public SimpleDraweeView animationView;
        public View preloadBackground;

        public final BoardPreviewLoader hierarchyHolder;
        public final DraweeBinder controllerHolder;

        public boolean isPaid;

        public AlsoLikeViewHolder(View itemView) {
            super(itemView);

            // Each view is looked up once per holder and then reused on every bind.
            grayImage = (ImageView) itemView.findViewById(R.id.gray_scale_image);
            userImage = (ImageView) itemView.findViewById(R.id.user_colored_image);
            animationView = (SimpleDraweeView) itemView.findViewById(R.id.animation);
            preloadBackground = itemView.findViewById(R.id.preload_background);

            animationView.setLegacyVisibilityHandlingEnabled(true);

            // Each holder gets its own loader and binder. They are created here and reused across
            // binds, and the loader's animateEnabled flag is cleared before first use.
            hierarchyHolder = new BoardPreviewLoader(Picasso.get());
            hierarchyHolder.animateEnabled = false;
            controllerHolder = new DraweeBinder(animationView, true);

            itemView.setOnClickListener(new ClickDispatcher2(this, 5));
        }

        public static final int DEFAULT_FLAGS = 0;
    }
}

/*
 * Shows hints as board cards. Each row looks up its preview Board by the hint's board id and loads
 * gray and colored thumbnails through BoardPreviewLoader. When the board allows it, the row also
 * plays an animation through DraweeBinder. Because holders are recycled, every bind first resets
 * views, requests and margins before applying content. Unselected hints get a gradient around the
 * card, while selected ones use the selected content margin instead. boundHolders tracks holders
 * from bind until recycle.
 */
package app.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.DraweeBinder;
import app.bootstrap.App;
import app.callbacks.ClickDispatcher;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import graphics.GradientWrapper;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.Hints;

/**
 * Adapter that shows hints as board thumbnails, with an optional animation and a gradient
 * around hints that are not selected.
 */
public final class HintAdapter extends RecyclerView.Adapter {
    /**
     * Filled on each successful bind and emptied in onViewRecycled. Since it is a set, binding one
     * holder twice keeps a single entry.
     */
    public final HashSet boundHolders = new HashSet();
    public Hints hints;
    public HintSelectionListener listener;
    /**
     * Maps board id to the Board used for previews. It must be set before binding, because
     * onBindViewHolder reads it without a null check.
     */
    public Map<String, Board> boards;

    /**
     * A saturation of 0 maps every color to gray. The filter is built once and shared by all rows.
     */
    public final ColorMatrixColorFilter grayFilter;

    {
        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        final View view = LayoutInflater.from(context).inflate(
                R.layout.hint_view,
                parent,
                false);
        return new HintViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final HintViewHolder boardViewHolder = (HintViewHolder) holder;
        final Hints.Hint hint = getHint(position);
        // Hints without a board are left as they were and are not added to boundHolders.
        if (hint == null || hint.getBoard() == null) {
            return;
        }
        // A missing entry gives null, and the row then stays in its reset state, with empty images
        // and default margins.
        final Board previewBoard = boards.get(hint.getBoard().getId());

        // Set initial state.
        boardViewHolder.grayImage.setImageBitmap(null);
        boardViewHolder.coloredImage.setImageBitmap(null);
        boardViewHolder.preloadBackground.setAlpha(1f);
        // Earlier loads are cancelled and the animation controller detached, so results for the
        // holder's previous board cannot land on this row.
        boardViewHolder.pictureLoader.cancelRequests();
        // Cancel any pending animation.
        boardViewHolder.animationController.view.setController(null);

        // Reset visibility.
        boardViewHolder.grayImage.setVisibility(View.VISIBLE);
        boardViewHolder.coloredImage.setVisibility(View.VISIBLE);
        boardViewHolder.animation.setVisibility(View.GONE);
        boardViewHolder.gradient.setVisibility(View.GONE);

        // Reset the margins.
        boardViewHolder.applyMargin(boardViewHolder.cardView,
                boardViewHolder.getContentMargin(false));
        boardViewHolder.applyMargin(boardViewHolder.whiteBackground,
                boardViewHolder.getContentMargin(false));

        if (previewBoard != null) {
            // Now set content state.
            boardViewHolder.pictureLoader.bind(previewBoard,
                    boardViewHolder.grayImage,
                    boardViewHolder.coloredImage,
                    boardViewHolder.preloadBackground);

            // Check if there is an animation.
            final boolean allowedGrayScaleAnimation = previewBoard.isAllowedGrayScaleAnimation();
            final boolean allowedColorAnimation = previewBoard.isAllowedColorAnimation();
            // Either permission is enough to animate. Whenever gray-scale animation is allowed,
            // the gray filter is passed, even if color animation is also allowed.
            final boolean shouldAnimate = allowedGrayScaleAnimation || allowedColorAnimation;
            if (shouldAnimate) {
                // Prepare animation background.
                boardViewHolder.animation.setController(null);
                boardViewHolder.animation.getHierarchy().reset();
                // If a gray preview exists, it is shown as the placeholder until the animation
                // appears, so the card is not blank in between.
                if (previewBoard.getPreviewGray() != null) {
                    final BitmapDrawable placeholder = new BitmapDrawable(
                            App.getApplication().getResources(), previewBoard.getPreviewGray());
                    boardViewHolder.animation.getHierarchy().setPlaceholderImage(placeholder);
                }
                // Start animation.
                boardViewHolder.animationController.bind(previewBoard,
                        allowedGrayScaleAnimation ? grayFilter : null, false, null);
            }

            if (!hint.isSelected()) {
                // Draw gradient around.
                final GradientWrapper gradient = new GradientWrapper(hint.getStyle().getGradient());
                boardViewHolder.gradient.setBackground(gradient.drawable);
                boardViewHolder.gradient.setVisibility(View.VISIBLE);
            } else {
                // Use the margins of a selected hint.
                boardViewHolder.applyMargin(boardViewHolder.cardView,
                        boardViewHolder.getContentMargin(true));
                boardViewHolder.applyMargin(boardViewHolder.whiteBackground,
                        boardViewHolder.getContentMargin(true));
            }
        }

        boundHolders.add(boardViewHolder);
    }

    @Override
    public final int getItemCount() {
        if (hints == null) {
            return 0;
        }
        return hints.getItems().size();
    }

    @Override
    public final void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        final HintViewHolder boardViewHolder = (HintViewHolder) holder;
        // Remove holder's binding.
        boundHolders.remove(boardViewHolder);
    }

    @Nullable
    public final Hints.Hint getHint(final int position) {
        // Any position outside 0..size-1 gives null, as does a null hints object.
        if (hints == null || position < 0 || hints.getItems().size() - 1 < position) {
            return null;
        } else {
            return hints.getItems().get(position);
        }
    }

    /**
     * Returns the first index whose hint board id equals boardId; a null boardId matches a board
     * whose id is null. Returns -1 when hints or its item list is null, or nothing matches.
     */
    public final int indexOfBoard(@Nullable final String boardId) {
        if (hints == null || hints.getItems() == null) {
            return -1;
        }
        for (int i = 0; i < hints.getItems().size(); ++i) {
            final Hints.Hint hint = hints.getItems().get(i);
            if (hint.getBoard() != null && Objects.equals(hint.getBoard().getId(), boardId)) {
                return i;
            }
        }
        return -1;
    }

    // Define the listener interface.
    public interface HintSelectionListener {
    }

    public final class HintViewHolder extends RecyclerView.ViewHolder {
        public static final int placeholderValue = 0;

        // Gray scale thumbnail.
        public ImageView grayImage;
        // User-colored thumbnail.
        public ImageView coloredImage;
        // Animated preview.
        public SimpleDraweeView animation;
        // Background for preload image.
        public View preloadBackground;
        // White background behind the card content.
        public View whiteBackground;
        public View gradient;
        public CardView cardView;

        public final BoardPreviewLoader pictureLoader;
        public final DraweeBinder animationController;

        public HintViewHolder(final View view) {
            super(view);
            grayImage = view.findViewById(R.id.gray_scale_image);
            coloredImage = view.findViewById(R.id.user_colored_image);
            animation = view.findViewById(R.id.animation);
            cardView = view.findViewById(R.id.card_view);
            gradient = view.findViewById(R.id.gradient);
            whiteBackground = view.findViewById(R.id.white_background);
            preloadBackground = view.findViewById(R.id.preload_background);

            pictureLoader = new BoardPreviewLoader(Picasso.get());
            animationController = new DraweeBinder(animation,false);

            view.setOnClickListener(new ClickDispatcher(this, 5));
        }

        public static void applyMargin(@NonNull final View view, final int margin) {
            final RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The same margin goes on all four sides. The cast requires the view's layout params
            // to be RelativeLayout params.
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
            view.requestLayout();
        }

        public static int getContentMargin(final boolean selected) {
            final int sizeResId;
            if (selected) {
                sizeResId = R.dimen.hint_card_selected_content_margin;
            } else {
                sizeResId = R.dimen.hint_card_content_margin;
            }
            // getDimension returns pixels as a float. Rounding up, for example 10.5 to 11, keeps
            // the margin at least as large as the resource value.
            return (int) Math.ceil(
                    App.getApplication().getResources().getDimension(sizeResId));
        }
    }
}

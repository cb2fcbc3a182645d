/*
 * Builds a list that may begin with one record item, the picture with its share and submit tools,
 * followed by preview cards for boards.boards. getItemViewType gives type 0 to the header when
 * hasHeader is set and type 1 to every card. onCreateViewHolder builds the record holder once and
 * returns that same object afterwards. Binding the record item wires its buttons to the
 * RecordFragment held in callback and starts loading the board named in the fragment's arguments.
 * Binding a card clears the reused views, loads previews and sets its paid, animated and hard
 * badges.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.DraweeBinder;
import app.boards.AppServices;
import app.boards3.RecordClickListener;
import app.bootstrap.App;
import app.callbacks.ClickDispatcher3;
import app.callbacks.ClickDispatcher4;
import app.callbacks.ClickDispatcher;
import app.callbacks.MultiActionClickListener2;
import app.callbacks.NavigationClickListener2;
import app.events.MultiCallback;
import app.core.PipelineStep;

import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import display.DisplayUtils;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.TapActionListener;
import sandbox.art.sandbox.activities.fragments.FragmentClickListener;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.views.GlitterStarsView;
import sandbox.art.sandbox.views.LottieButton;
import sandbox.art.sandbox.views.RecordView;

public final class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A saturation of 0 gives a grayscale matrix. It is built once and passed to every card whose
     * board allows a grayscale animation.
     */
    public ColorMatrixColorFilter grayFilter;
    /**
     * Read only when the record holder is built, to choose its bottom margin. The holder is
     * created once, so a later change does not reach it.
     */
    public boolean hasPadding;
    /**
     * When set, adapter position 0 is the record item, and every card position is shifted by one.
     */
    public boolean hasHeader;
    public RecordCallback callback;
    public RecordMarker alsoLikeListener;
    public BoardRepository boards;


    /**
     * The single record holder, made on the first type 0 request and returned for every later one.
     */
    public RecordViewHolder recordHolder;

    public RecordAdapter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);
        this.grayFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public final int getItemCount() {
        int result = 0;
        if (hasHeader) result++;
        // Example: with hasHeader set and 5 boards the count is 6; with no header and a null board
        // list it is 0.
        if (boards != null && boards.boards != null) result += boards.boards.size();
        return result;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Record item: all wiring goes through the fragment, and nothing at all is bound while
        // callback is null.
        if (holder instanceof RecordViewHolder) {
            final RecordCallback callback = this.callback;
            if (callback != null) {
                // The callback must be a RecordFragment, because the cast throws for any other
                // implementation. The fragment's recordHolder is then taken from its own
                // recordAdapter field.
                RecordFragment fragment = (RecordFragment) callback;
                fragment.recordHolder = fragment.recordAdapter.recordHolder;
                // The placeholder is a bitmap passed in the fragment's arguments. A recycled
                // bitmap cannot be drawn, so it is skipped and the record view keeps its default.
                Bitmap placeholder = (Bitmap) fragment.getArguments().getParcelable("PLACEHOLDER_IMAGE");
                if (placeholder != null && !placeholder.isRecycled())
                    fragment.recordHolder.recordView.setPlaceholderImage(placeholder);
                fragment.recordHolder.recordView.setListener(fragment);

                // Personal mode shows the submit tools and the fragment's action button, and hides
                // the share row and the also-like button. The other mode shows the share row and
                // hides the submit row instead.
                if (fragment.personalMode) {
                    fragment.recordHolder.submitLayout.setVisibility(View.VISIBLE);
                    fragment.recordHolder.shareLayout.setVisibility(View.GONE);
                    fragment.recordHolder.alsoLikeButtonLayout.setVisibility(View.GONE);

                    fragment.binding.actionButton.setVisibility(View.VISIBLE);
                    fragment.binding.actionButton.setOnClickListener(new RecordClickListener(fragment, 0));

                    // While a submit request exists, the submit row is dimmed to 30% opacity and
                    // its view is disabled. This is rechecked on every bind of the record item.
                    if (fragment.submitRequest != null) {
                        fragment.recordHolder.submitLayout.setAlpha(0.3f);
                        RecordFragment.setViewEnabled(fragment.getSubmitView(), false);
                    }

                    /* == PERSONAL TOOLS LISTENERS == */
                    fragment.recordHolder.submitButton.setOnClickListener(new sandbox.art.sandbox.activities.ClickDispatcher(fragment, 3));
                    fragment.recordHolder.personalInstagramButton.setOnClickListener(new FragmentClickListener(fragment, 1));
                    fragment.recordHolder.shareButton.setOnClickListener(new TapActionListener(fragment, 2));
                    fragment.recordHolder.personalWallpaperButton.setOnClickListener(new MultiActionClickListener2(fragment, 3));
                } else {
                    fragment.recordHolder.submitLayout.setVisibility(View.GONE);
                    fragment.recordHolder.shareLayout.setVisibility(View.VISIBLE);

                    /* == COMMON TOOLS LISTENERS == */
                    fragment.recordHolder.defaultButton.setOnClickListener(new NavigationClickListener2(fragment, 3));
                    fragment.recordHolder.instButton.setOnClickListener(new ClickDispatcher3(fragment, 3));
                    fragment.recordHolder.saveButton.setOnClickListener(new ClickDispatcher4(fragment, 3));
                    fragment.recordHolder.wallpaperButton.setOnClickListener(new ClickDispatcher(fragment, 1));
                    fragment.recordHolder.alsoLikeButtonLayout.setOnClickListener(new RecordClickListener(fragment, 1));
                }

                // Without a BOARD_ID argument, no load starts. In personal mode the load is queued
                // on the fragment's taskQueue as a PipelineStep. Otherwise the boards repository
                // fetches the board and reports to the fragment through a MultiCallback.
                final String boardId = fragment.getArguments().getString("BOARD_ID");
                if (boardId != null) {
                    if (fragment.personalMode)
                        fragment.taskQueue.enqueue(new PipelineStep(3, fragment, boardId));
                    else
                        AppServices.getBoardsRepository(App.getContext())
                                .getBoard(boardId,
                                new MultiCallback(fragment, 9));
                }
            }
        } else if (holder instanceof AlsoLikeRecordViewHolder) {
            AlsoLikeRecordViewHolder alsoLikeHolder = (AlsoLikeRecordViewHolder) holder;
            // Adapter positions include the header. With hasHeader set, position 3 reads
            // boards.boards[2].
            Board board = boards.boards.get(index - (hasHeader ? 1 : 0));

            // The same reset-then-bind steps as a plain preview card: old images, alpha, pending
            // loads and the controller are cleared before binding, so a reused holder shows
            // nothing of its last board.
            alsoLikeHolder.grayImage.setImageBitmap(null);
            alsoLikeHolder.userImage.setImageBitmap(null);
            alsoLikeHolder.preloadBackground.setAlpha(1.0f);
            alsoLikeHolder.hierarchyHolder.cancelRequests();
            alsoLikeHolder.controllerHolder.view.setController(null);
            alsoLikeHolder.grayImage.setVisibility(View.VISIBLE);
            alsoLikeHolder.userImage.setVisibility(View.VISIBLE);
            alsoLikeHolder.animationView.setVisibility(View.GONE);

            // A null entry leaves the card cleared; badge visibility is set only for a non-null
            // board.
            if (board != null) {
                alsoLikeHolder.hierarchyHolder.bind(board, alsoLikeHolder.grayImage, alsoLikeHolder.userImage, alsoLikeHolder.preloadBackground);

                boolean grayscaleAnim = board.isAllowedGrayScaleAnimation();
                boolean colorAnim = board.isAllowedColorAnimation();
                // Only boards allowing a grayscale or color animation get a controller. The gray
                // filter is passed when grayscale is allowed, otherwise null.
                if (grayscaleAnim || colorAnim) {
                    alsoLikeHolder.animationView.setController(null);
                    alsoLikeHolder.animationView.getHierarchy().reset();

                    // The gray preview, when present, is the placeholder shown until the animation
                    // loads.
                    if (board.getPreviewGray() != null) {
                        BitmapDrawable drawable = new BitmapDrawable(App.getApplication().getResources(), board.getPreviewGray());
                        alsoLikeHolder.animationView.getHierarchy().setPlaceholderImage(drawable);
                    }

                    alsoLikeHolder.controllerHolder.bind(board,
                            grayscaleAnim ? grayFilter : null,
                            false,
                            null);
                }

                // Each badge is shown or hidden explicitly on every bind, so a reused holder does
                // not carry over the last board's badges. The animated badge shows for a personal
                // board with animation or for any animated board.
                alsoLikeHolder.isPaid.setVisibility(board.hasProperty(Board.Property.PAID)
                        ? View.VISIBLE : View.GONE);
                alsoLikeHolder.isAnimated.setVisibility(board.isPersonalWithAnimation()
                        || board.isAnimated() ? View.VISIBLE : View.GONE);
                alsoLikeHolder.hardContainer
                        .setVisibility(board.isHard() ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 returns the cached record holder, so the record layout is inflated at most once
        // per adapter. Any other type inflates a new preview card.
        if (viewType == 0) {
            if (recordHolder == null) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.record_view, parent, false);
                // The record view fills the list.
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                // Marking the holder not recyclable keeps RecyclerView from putting it in the
                // recycled pool. This matters because the same object is handed out again from
                // recordHolder.
                recordHolder = new RecordViewHolder(view);
                recordHolder.setIsRecyclable(false);
            }
            return recordHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.also_like_record_view, parent, false);
            return new AlsoLikeRecordViewHolder(view);
        }
    }

    /* ========== GETTERS ========== */

    public final Board getBoard(int index) {
        // The index is a position in boards.boards, not an adapter position. Any index out of
        // range, or a null boards, gives null.
        if (boards != null && boards.boards != null
                && index >= 0 && index < boards.boards.size())
            return boards.boards.get(index);

        // Reached for a negative index, an index at or past the list size, or a missing repository
        // or list.
        return null;
    }

    /* ========== OVERRIDDEN METHODS ========== */

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is the record type only when hasHeader is set.
        return (hasHeader && position == 0) ? 0 : 1;
    }

    /* ==== ViewHolders ==== */

    public final class AlsoLikeRecordViewHolder extends RecyclerView.ViewHolder {
        /**
         * The enclosing adapter, the same object as RecordAdapter.this.
         */
        public final RecordAdapter adapter = RecordAdapter.this;
        public ImageView grayImage;
        public ImageView userImage;
        public SimpleDraweeView animationView;
        public ImageView isPaid;
        public LinearLayout isAnimated;
        public LinearLayout hardContainer;
        public View preloadBackground;

        public static final int DEFAULT_FLAGS = 0;
        public final BoardPreviewLoader hierarchyHolder;
        public final DraweeBinder controllerHolder;

        public AlsoLikeRecordViewHolder(View itemView) {
            super(itemView);

            grayImage = (ImageView) itemView.findViewById(R.id.gray_scale_image);
            userImage = (ImageView) itemView.findViewById(R.id.user_colored_image);
            animationView = (SimpleDraweeView) itemView.findViewById(R.id.animation);
            // These badge views are the ones onBindViewHolder shows or hides for each board.
            isPaid = (ImageView) itemView.findViewById(R.id.icon_paid);
            isAnimated = itemView.findViewById(R.id.badge_anim_container);
            hardContainer = itemView.findViewById(R.id.badge_hard_container);
            preloadBackground = itemView.findViewById(R.id.preload_background);

            animationView.setLegacyVisibilityHandlingEnabled(true);

            // The loader and binder are created once per holder and reused on every bind, where
            // they are reset before the new board is bound.
            hierarchyHolder = new BoardPreviewLoader(Picasso.get());
            controllerHolder = new DraweeBinder(animationView, true);

            // The click handler is set once here with the holder itself and code 8, not on each
            // bind, so it stays in place across recycling.
            itemView.setOnClickListener(new sandbox.art.sandbox.activities.ClickDispatcher(this, 8));
        }
    }

    public final class RecordViewHolder extends RecyclerView.ViewHolder {
        public RecordView recordView;
        public GlitterStarsView glitterStars;
        public TextView copyrightText;
        public LottieButton defaultButton;
        public LottieButton instButton;
        public LottieButton saveButton;
        public LottieButton wallpaperButton;
        public LinearLayout shareLayout;
        public LinearLayout submitLayout;
        public LottieButton submitButton;
        public LottieButton shareButton;
        public LottieButton personalInstagramButton;
        public LottieButton personalWallpaperButton;
        public LinearLayout alsoLikeButtonLayout;
        public ImageView placeholderImage;

        public RecordViewHolder(View v) {
            super(v);
            // Every tool view is looked up once. onBindViewHolder later shows, hides and wires
            // these views through the fragment, so each id must exist in record_view.
            this.recordView = v.findViewById(R.id.record_view);
            this.glitterStars = v.findViewById(R.id.glitter_stars);
            this.copyrightText = v.findViewById(R.id.copyright_textview);
            this.defaultButton = v.findViewById(R.id.button_default);
            this.instButton = v.findViewById(R.id.button_inst);
            this.saveButton = v.findViewById(R.id.button_save);
            this.wallpaperButton = v.findViewById(R.id.button_wallpaper);
            this.shareLayout = v.findViewById(R.id.share_layout);
            this.submitLayout = v.findViewById(R.id.submit_layout);
            this.submitButton = v.findViewById(R.id.button_submit);
            this.shareButton = v.findViewById(R.id.button_share);
            this.personalInstagramButton = v.findViewById(R.id.button_personal_instagram);
            this.personalWallpaperButton = v.findViewById(R.id.button_personal_wallpaper);
            this.alsoLikeButtonLayout = v.findViewById(R.id.also_like_button_layout);
            this.placeholderImage = v.findViewById(R.id.placeholder_image);

            // The bottom margin is 60 with hasPadding and 72 without, converted from dp to pixels.
            final float hp = hasPadding ? 60f : 72f;
            // dpToPx returns a float, which is cast down to whole pixels.
            final int bottom = (int) DisplayUtils.dpToPx(hp);

            ConstraintLayout.LayoutParams recordViewParams = (ConstraintLayout.LayoutParams) recordView.getLayoutParams();
            // The same bottom margin goes on the record view, the glitter stars and the
            // placeholder, so all three end at the same line. requestLayout makes each changed
            // margin take effect.
            recordViewParams.setMargins(0, 0, 0, bottom);
            recordView.requestLayout();

            ConstraintLayout.LayoutParams glitterParams = (ConstraintLayout.LayoutParams) glitterStars.getLayoutParams();
            glitterParams.setMargins(0, 0, 0, bottom);
            glitterStars.requestLayout();

            ConstraintLayout.LayoutParams placeholderParams = (ConstraintLayout.LayoutParams) placeholderImage.getLayoutParams();
            placeholderParams.setMargins(0, 0, 0, bottom);
            placeholderImage.requestLayout();
        }
    }

    public interface RecordMarker {
    }

    public interface RecordCallback {
    }
}

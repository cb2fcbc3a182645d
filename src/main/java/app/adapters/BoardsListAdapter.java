/*
 * Feeds a grid RecyclerView with a mixed list of board cards and collection cards, framed by
 * optional header rows and a trailing loading row. Adapter positions run as an optional top
 * message row, then one hint or congratulations row, then the entries of items, then the spinner
 * row while loadingItemVisible is set. headerCount() and toDataIndex() convert between adapter
 * positions and indexes into items. Each mutator changes items or a flag and then sends the
 * matching notify call, so getItemCount() and getItemViewType() stay in step with what the
 * RecyclerView has been told. Board holders load previews and animations on bind and sit in
 * boundBoardHolders until recycled; collection holders fetch up to four boards from the repository
 * as previews.
 */
package app.adapters;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.boards.AppServices;
import app.bootstrap.App;
import app.callbacks.ClickDispatcher2;
import app.callbacks.ClickDispatcher3;
import app.callbacks.MultiActionClickListener2;
import app.callbacks.NavigationClickListener;
import app.callbacks.ReportingConsumer;
import app.core.ActionRunnable;
import app.core.ResultTaskRunnable;
import app.animation.DraweeBinder;
import app.items.BoardItem;
import app.items.CollectionItem;
import app.items.ListItem;
import app.listeners.CardActionListener;
import app.listeners.LoadMoreListener;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.adapters.managers.ExtraSpaceLinearLayoutManager;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import sandbox.art.sandbox.stats.BoardEvent;
import sandbox.art.sandbox.stats.StatsTracker;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * View types used throughout: 0 board card, 1 loading row, 2 top message, 3 collection card, 4
 * hints strip, 5 congratulations card; data rows take their type from each ListItem's getType().
 */
public final class BoardsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final float cardCornerRadius;
  public final Activity activity;
  public final RecyclerView recyclerView;
  public final ResultTaskRunnable resultTask;
  public final BoardsRepository boardsRepository;
  public final Animation progressAnimation;
  public final Handler mainHandler;
  /**
   * Board holders that have been bound and not yet recycled: bind adds, onViewRecycled removes,
   * clearBoards empties it. Being a set, rebinding the same holder keeps a single entry.
   */
  public final HashSet<BoardViewHolder> boundBoardHolders = new HashSet<>();
  /**
   * Data rows only; index i here is adapter position i + headerCount().
   */
  public final ArrayList<ListItem> items = new ArrayList<>();
  public final RecyclerView.ItemAnimator itemAnimator;
  public GridLayoutManager gridLayoutManager;
  /**
   * Zero-saturation color matrix, handed to animations that should play in gray scale.
   */
  public ColorMatrixColorFilter grayScaleFilter;
  public int spanCount;
  public LoadMoreListener loadMoreListener;
  /**
   * loadingEnabled gates load-more requests in maybeLoadMore, while loadingItemVisible decides
   * whether the spinner row is counted in getItemCount(); enableLoading and disableLoading change
   * the two together.
   */
  public boolean loadingEnabled = true;
  public boolean loadingItemVisible = true;
  /**
   * Non-null means row 0 is a message row and every other row shifts down by one.
   */
  public String topMessage = null;
  /**
   * Off by default, so cards get no collection button unless this is set before their holders are
   * created.
   */
  public boolean collectionButtonEnabled = false;
  public boolean animationEnabled;
  public boolean similarEnabled = true;
  public boolean newBadgeEnabled = false;
  public CardActionListener listener;
  public boolean searchMode;
  /**
   * Used only in logState output, to tell adapters apart in the log.
   */
  public String logTag;

  /**
   * Its item count decides what the hint slot shows: hints when non-zero, the congratulations card
   * when zero once hints have been created.
   */
  public HintAdapter hintAdapter;
  /**
   * Set by HintsViewHolder when the strip is inflated, so it stays null until that row has been
   * created.
   */
  public RecyclerView hintsRecyclerView;

  /**
   * The RecyclerView must already carry a GridLayoutManager, since it is cast here and given this
   * adapter's span lookup; the adapter also registers its own scroll listener on the list.
   */
  public BoardsListAdapter(
      FragmentActivity activity, RecyclerView recyclerView, int spanCount) {
    this.activity = activity;
    this.spanCount = spanCount;
    cardCornerRadius = activity.getResources().getDimension(R.dimen.collection_card_image_corner_radius);
    boardsRepository = AppServices.getBoardsRepository(activity.getApplicationContext());
    progressAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.scale_progress);

    this.recyclerView = recyclerView;
    gridLayoutManager =
        (GridLayoutManager) recyclerView.getLayoutManager();
    recyclerView.addOnScrollListener(new AdapterScrollListener(this));
    gridLayoutManager.setSpanSizeLookup(new CollectionSpanSizeLookup(this));
    ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);
    grayScaleFilter = new ColorMatrixColorFilter(matrix);
    // Bound to the main looper, so runnables posted to it run on the UI thread.
    mainHandler = new Handler(Looper.getMainLooper());
    itemAnimator = recyclerView.getItemAnimator();
    resultTask = new ResultTaskRunnable(3, this, recyclerView);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    // The spinner animates only while its row is attached; the same Animation object is shared by
    // every loading row.
    if (holder instanceof LoadingViewHolder) {
      ((LoadingViewHolder) holder).spinner.startAnimation(progressAnimation);
    }
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    if (holder instanceof LoadingViewHolder) {
      ((LoadingViewHolder) holder).spinner.clearAnimation();
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    if (i == 0) {
      View view = inflater.inflate(R.layout.boards_list_card_view, viewGroup, false);
      return new BoardViewHolder(view);
    } else if (i == 1) {
      View view = inflater.inflate(R.layout.boards_loading_item, viewGroup, false);
      return new LoadingViewHolder(view);
    } else if (i == 2) {
      View view = inflater.inflate(R.layout.boards_lists_top_message_cell, viewGroup, false);
      return new TopMessageViewHolder(view);
    } else if (i == 3) {
      View view = inflater.inflate(R.layout.collections_list_card_view, viewGroup, false);
      return new CollectionViewHolder(view);
    } else if (i == 4) {
      View view = inflater.inflate(R.layout.boards_lists_hint, viewGroup, false);
      return new HintsViewHolder(view);
    } else if (i == 5) {
      View view = inflater.inflate(R.layout.hint_congratulations, viewGroup, false);
      return new CongratulationsViewHolder(view);
    }

    // Types outside 0 to 5 produce no holder.
    return null;
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    // Keeps boundBoardHolders limited to holders still showing a board.
    if (holder instanceof BoardViewHolder) {
      boundBoardHolders.remove(holder);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Board and collection rows find their item by subtracting the header rows; hint and
    // congratulations rows need no per-bind work, since their content comes from hintAdapter and
    // their constructors.
    if (holder instanceof BoardViewHolder) {
      ((BoardViewHolder) holder).bind(((BoardItem) items.get(position - headerCount())).board);
    } else if (holder instanceof LoadingViewHolder) {
      ((LoadingViewHolder) holder).bind();
    } else if (holder instanceof TopMessageViewHolder) {
      ((TopMessageViewHolder) holder).bind(topMessage);
    } else if (holder instanceof CollectionViewHolder) {
      ((CollectionViewHolder) holder).bind(((CollectionItem) items.get(position - headerCount())).collection);
    }
  }

  @Override
  public int getItemViewType(int position) {
    // Order of checks matters: the message claims row 0, any row past the data is the spinner,
    // then the first row after the message is the hint slot. Example with a message, hints and 3
    // items: 0→2, 1→4, 2 to 4→items 0 to 2, 5→1.
    if (position == 0 && topMessage != null) return 2;
    if (position >= getDataSize() + headerCount()) return 1;
    if ((position == 0 && topMessage == null)
        || (position == 1 && topMessage != null)) {
      if (hasHints()) return 4;
    }
    if ((position == 0 && topMessage == null)
        || (position == 1 && topMessage != null)) {
      if (hasCongratulations()) return 5;
    }
    // Reached only for data rows; if the hint slot is empty it falls through here too.
    return items.get(position - headerCount()).getType();
  }

  @Override
  public int getItemCount() {
    // Example: 10 items with spinner, message and hints visible gives 13 rows.
    int size = items.size();
    if (loadingItemVisible) ++size;
    if (topMessage != null) ++size;
    if (hasHints() || hasCongratulations()) ++size;
    return size;
  }

  public void appendItems(List<? extends ListItem> newItems) {
    // An empty list changes nothing and sends no notification.
    if (newItems.size() > 0) {
      // Taken before addAll, because getDataSize() grows with the add. With 1 header row and 10
      // items, start is 11, whether or not the loading row is visible.
      int start = getDataSize() + headerCount();
      items.addAll(newItems);

      logState("insert[0]");
      notifyItemRangeInserted(start, newItems.size());
    }
  }

  /**
   * Takes an index into items, not an adapter position, so convert with toDataIndex first;
   * out-of-range indexes, including -1, return null instead of throwing.
   */
  public ListItem getItem(int position) {
    if (position < 0 || items.size() - 1 < position) return null;

    return items.get(position);
  }

  /**
   * position is an index into items; the insert is reported at position + headerCount(). An index
   * past the end makes addAll throw.
   */
  public void insertItems(int position, List<? extends ListItem> newItems) {
    if (newItems.size() > 0) {
      items.addAll(position, newItems);

      logState("insert[1]");
      notifyItemRangeInserted(position + headerCount(), newItems.size());
    }
  }

  /**
   * Stops scrolling first so no running scroll lays out rows against the list being emptied.
   * Setting this adapter on the RecyclerView again afterwards makes it drop its current views and
   * lay out anew. Header flags and the spinner row are left as they are.
   */
  public void clearBoards() {
    logState("clear");
    recyclerView.stopScroll();
    boundBoardHolders.clear();
    items.clear();
    notifyDataSetChanged();
    recyclerView.setAdapter(this);
  }

  /**
   * index is an index into items. After the removal every following row is also marked changed so
   * shifted rows are rebound: with 5 items, 1 header and index 1, row 2 is removed and rows 2 to 4
   * rebound (4 - 1 = 3 rows).
   */
  public void removeItem(int index) {
    logState("remove");
    items.remove(index);
    notifyItemRemoved(index + headerCount());
    notifyItemRangeChanged(index + headerCount(), items.size() - index);
  }

  /**
   * Scans only board items (type 0) and returns the first with a matching id, or null;
   * Objects.equals lets a null id match a board whose id is null.
   */
  public Board findBoard(String boardId) {
    for (ListItem item : items) {
      if (item.getType() == 0) {
        Board board = ((BoardItem) item).board;
        if (Objects.equals(board.getId(), boardId)) return board;
      }
    }
    return null;
  }

  /**
   * Returns an adapter position, ready for notify calls, not an index into items; -1 when no item
   * matches both type and id.
   */
  public int indexOfItem(int type, String id) {
    for (int i = 0; i < items.size(); ++i) {
      ListItem item = items.get(i);
      if (item.getType() == type && Objects.equals(item.getId(), id)) return i + headerCount();
    }
    return -1;
  }

  /**
   * Matches board rows by id rather than by object, so a fresh Board instance with the same id
   * finds the existing row; returns an adapter position or -1.
   */
  public int indexOfBoard(Board board) {
    for (int i = 0; i < items.size(); ++i) {
      ListItem item = items.get(i);
      if (item.getType() == 0 && Objects.equals(((BoardItem) item).board.getId(), board.getId())) {
        return i + headerCount();
      }
    }
    return -1;
  }

  /**
   * Undoes the header offset: with a message and a hint row, adapter position 2 becomes data index
   * 0. Positions inside the header give negative results.
   */
  public int toDataIndex(int position) {
    if (topMessage != null) --position;
    if (hasHints() || hasCongratulations()) position--;
    return position;
  }

  /**
   * Only the first call after enabling acts: the spinner row right after the last data row is
   * removed and maybeLoadMore stops asking for more.
   */
  public void disableLoading() {
    logState("setLoadingDisabled[0]");
    if (!loadingEnabled) return;

    logState("setLoadingDisabled[1]");

    loadingEnabled = false;
    loadingItemVisible = false;

    // Data size and headers are untouched by the flag change, so this is still the spinner's old
    // position.
    notifyItemRemoved(getDataSize() + headerCount());
  }

  /**
   * Mirror of disableLoading: a repeated call is a no-op, otherwise the spinner row is inserted
   * after the last data row.
   */
  public void enableLoading() {
    logState("setLoadingEnabled[0]");
    if (loadingEnabled) return;

    logState("setLoadingEnabled[1]");

    loadingItemVisible = true;
    loadingEnabled = true;

    notifyItemInserted(getDataSize() + headerCount());
  }

  /**
   * One log line with the tag, the operation and every input to the row count: r items, h hint
   * row, c congratulations row, t top message, l spinner row, then the calling thread's name.
   */
  public void logState(String op) {
    App.log(
        "BoardsListsAdapter: "
            + "o:"
            + logTag
            + " "
            + op
            + " "
            + "r:"
            + items.size()
            + " h:"
            + (hasHints() ? 1 : 0)
            + " c:"
            + (hasCongratulations() ? 1 : 0)
            + " "
            + "t:"
            + (topMessage != null ? 1 : 0)
            + " "
            + "l:"
            + (loadingItemVisible ? 1 : 0)
            + " "
            + Thread.currentThread().getName());
  }

  /**
   * Asks for more once the last visible row is within 10 of the end. Example: 50 rows with last
   * visible position 40 gives 50 <= 50, so it loads; at 39 it does not. With nothing laid out the
   * position is -1, so any list of 9 rows or fewer triggers. Each qualifying call reaches the
   * listener again.
   */
  public void maybeLoadMore() {
    if (gridLayoutManager.getItemCount() <= gridLayoutManager.findLastVisibleItemPosition() + 10
        && loadingEnabled
        && loadMoreListener != null) {
      loadMoreListener.onLoadMore();
    }
  }

  /**
   * Three cases: clearing an existing message removes row 0; setting the first message adds a
   * header that shifts every row, so the whole list is refreshed; replacing a message only redraws
   * row 0. Passing null with no message does nothing.
   */
  public void setTopMessage(String message) {
    if (message == null && topMessage != null) {
      // Cleared before notifying so getItemCount() already counts one row less.
      topMessage = null;
      logState("setTopMessage[0]");
      notifyItemRemoved(0);
    }
    if (message != null) {
      boolean initial = topMessage == null;
      topMessage = message;
      if (initial) {
        logState("setTopMessage[1]");
        notifyDataSetChanged();
      } else {
        logState("setTopMessage[2]");
        notifyItemChanged(0);
      }
    }
  }

  /** The list's top row shows the message (a search with no result). */
  public void showEmptyMessage(String message) {
    setTopMessage(message);
  }

  /** The list's top row shows the text (a search result's header). */
  public void setHeaderText(String text) {
    setTopMessage(text);
  }

  /**
   * 0, 1 or 2 rows ahead of the data. Hints and congratulations share one slot, since hasHints()
   * and hasCongratulations() cannot both be true.
   */
  public int headerCount() {
    return (topMessage == null ? 0 : 1) + (hasHints() || hasCongratulations() ? 1 : 0);
  }

  public int getDataSize() {
    return items.size();
  }

  public boolean hasHints() {
    return hintAdapter != null && hintAdapter.getItemCount() > 0;
  }

  /**
   * True only once hints have a non-zero creation time and the hint adapter has no items left,
   * which rules out hasHints() at the same time.
   */
  public boolean hasCongratulations() {
    return hintAdapter != null
        && hintAdapter.hints != null
        && hintAdapter.hints.getCreationTime() > 0
        && hintAdapter.getItemCount() == 0;
  }

  /**
   * Spinner row; its animation is driven from the attach and detach callbacks, so bind has nothing
   * to do.
   */
  public static final class LoadingViewHolder extends RecyclerView.ViewHolder {
    public ImageView spinner;

    public LoadingViewHolder(View itemView) {
      super(itemView);

      spinner = itemView.findViewById(R.id.progress_heart);
    }

    private void bind() {}
  }

  /**
   * Single text row at position 0 while topMessage is set.
   */
  public static final class TopMessageViewHolder extends RecyclerView.ViewHolder {
    public final TextView messageText;

    public TopMessageViewHolder(View itemView) {
      super(itemView);
      messageText = itemView.findViewById(R.id.top_message_cell);
    }

    private void bind(String message) {
      messageText.setText(message);
    }
  }

  /**
   * Inner class: it stores the strip in the adapter's hintsRecyclerView and shows the adapter's
   * hintAdapter, so that adapter must be set before this row is created.
   */
  public final class HintsViewHolder extends RecyclerView.ViewHolder {

    public HintsViewHolder(View itemView) {
      super(itemView);
      hintsRecyclerView = itemView.findViewById(R.id.hints_list);
      // Lets the strip keep its horizontal drags rather than the outer list taking them.
      RecyclerView.OnItemTouchListener touchListener = new HintsTouchListener();
      hintsRecyclerView.addOnItemTouchListener(touchListener);
      ((SimpleItemAnimator) hintsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
      hintsRecyclerView.setItemViewCacheSize(10);
      hintsRecyclerView.setDrawingCacheEnabled(true);
      ExtraSpaceLinearLayoutManager layoutManager = new ExtraSpaceLinearLayoutManager();
      layoutManager.extraSpace = (int) (5 * activity.getResources().getDimension(R.dimen.hint_layout_width));
      // 0 is LinearLayoutManager's horizontal orientation.
      layoutManager.setOrientation(0);
      hintsRecyclerView.setLayoutManager(layoutManager);
      hintsRecyclerView.setAdapter(hintAdapter);
    }
  }

  /**
   * Fills the hint slot once every hint is gone; only its share button reacts, through
   * ClickDispatcher2.
   */
  public final class CongratulationsViewHolder extends RecyclerView.ViewHolder {

    public CongratulationsViewHolder(View itemView) {
      super(itemView);
      itemView.findViewById(R.id.share).setOnClickListener(new ClickDispatcher2(this, 6));
    }
  }

  /**
   * Board card. The adapter's collectionButtonEnabled, similarEnabled and animationEnabled are
   * read when the holder is created, so holders made earlier keep their listeners after those
   * flags change.
   */
  public final class BoardViewHolder extends RecyclerView.ViewHolder {
    public static final int defaultValue = 0;
    public final ImageView collectionButton;
    public final SimpleDraweeView animationView;
    public final View preloadBackground;
    public final View contentOverlay;
    public final LottieAnimationView secretSpin;
    public final BoardsListAdapter adapter = BoardsListAdapter.this;
    public final BoardPreviewLoader boardPreviewLoader = new BoardPreviewLoader(Picasso.get());
    public final DraweeBinder draweeBinder;
    /**
     * Slow scale pulse of the collection button; the list pauses and resumes it with its other
     * animations.
     */
    public final ObjectAnimator pulseAnimation;
    public ImageView grayScaleImage;
    public ImageView userColoredImage;
    public ConstraintLayout secretLayout;
    public TextView badgeNew;
    public AppCompatImageView badgeSecret;
    public ImageView paidIcon;
    public View root;
    public String boardId;
    public LinearLayout badgeAnimContainer;
    public Button similarButton;
    public LinearLayout badgeHardContainer;

    public BoardViewHolder(View itemView) {
      super(itemView);

      badgeNew = itemView.findViewById(R.id.badge_new);
      badgeSecret = itemView.findViewById(R.id.badge_secret);
      grayScaleImage = itemView.findViewById(R.id.gray_scale_image);
      userColoredImage = itemView.findViewById(R.id.user_colored_image);
      paidIcon = itemView.findViewById(R.id.icon_paid);
      root = itemView;
      similarButton = itemView.findViewById(R.id.similar_button);
      badgeAnimContainer = itemView.findViewById(R.id.badge_anim_container);
      badgeHardContainer = itemView.findViewById(R.id.badge_hard_container);
      collectionButton = itemView.findViewById(R.id.collection_button);
      animationView = itemView.findViewById(R.id.animation);
      preloadBackground = itemView.findViewById(R.id.preload_background);
      secretSpin = itemView.findViewById(R.id.secret_spin);
      secretLayout = itemView.findViewById(R.id.secret_layout);
      // animationEnabled is captured here, once per holder.
      draweeBinder = new DraweeBinder(animationView, animationEnabled);
      contentOverlay = itemView.findViewById(R.id.content_overlay);

      // Scales the button between 100% and 110%; with 800 ms per leg and REVERSE, one full pulse
      // takes 1.6 s and it repeats until stopped.
      pulseAnimation = ObjectAnimator.ofPropertyValuesHolder(collectionButton,
          PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
          PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f));
      pulseAnimation.setDuration(800L);
      pulseAnimation.setRepeatCount(ValueAnimator.INFINITE);
      pulseAnimation.setRepeatMode(ValueAnimator.REVERSE);
      // The click listener is attached only when the flag is on at creation; bind later toggles
      // visibility alone.
      if (collectionButtonEnabled) {
        collectionButton.setOnClickListener(new ClickDispatcher3(this, 7));
        pulseAnimation.start();
      } else {
        collectionButton.setVisibility(View.GONE);
      }

      if (similarEnabled) {
        similarButton.setOnClickListener(
            new NavigationClickListener(1, this, this));
      } else {
        similarButton.setVisibility(View.GONE);
      }

      itemView.setOnLongClickListener(new ItemLongClickListener(this, this));
      itemView.setOnClickListener(new ItemClickListener(this, this));
    }

    /**
     * Puts the failure background on the similar button, then runs an ActionRunnable for this
     * holder 300 ms later.
     */
    public void resetSimilarButton() {
      similarButton.clearAnimation();
      Drawable background =
          activity
              .getResources()
              .getDrawable(R.drawable.button_similar_failure_selector);
      // mutate() gives this button its own drawable state, so changes to it don't reach other
      // drawables loaded from the same resource.
      background.mutate();
      similarButton.setBackground(background);
      similarButton.postDelayed(new ActionRunnable(this, 9), 300L);
    }

    /**
     * Resets every view the previous board may have touched, then fills the card from board; a
     * null board leaves it blank. Holders are reused, so without the reset old badges, images or
     * animations would show on the new card.
     */
    public void bind(Board board) {
      // The overlay survives only when the same board is bound again; a different or null board
      // hides it.
      if (contentOverlay.getVisibility() == View.VISIBLE) {
        boolean toRemove = true;
        if (board != null) {
          boolean sameBoards = Objects.equals(boardId, board.getId());
          toRemove = !sameBoards;
        }
        if (toRemove) {
          contentOverlay.setVisibility(View.GONE);
        }
      }

      // Pending preview requests of the previous board are cancelled before new ones start.
      boardId = null;
      boardPreviewLoader.cancelRequests();
      draweeBinder.view.setController(null);

      similarButton.setVisibility(similarEnabled ? View.VISIBLE : View.GONE);
      animationView.setController(null);
      animationView.getHierarchy().reset();
      animationView.animate().cancel();
      animationView.setVisibility(View.GONE);
      animationView.setAlpha(1f);

      preloadBackground.setAlpha(1f);

      grayScaleImage.setVisibility(View.VISIBLE);
      grayScaleImage.setImageBitmap(null);
      userColoredImage.setVisibility(View.VISIBLE);
      userColoredImage.setImageBitmap(null);

      secretLayout.setVisibility(View.GONE);
      secretSpin.cancelAnimation();

      if (board != null) {
        boardId = board.getId();

        // The new badge needs both the board property and the adapter's newBadgeEnabled.
        badgeNew.setVisibility(
            board.hasProperty(Board.Property.NEW) && newBadgeEnabled
                ? View.VISIBLE
                : View.GONE);
        // A secret board shows this badge only after its first pixel is set; before that the spin
        // layout below stands in for its preview.
        badgeSecret.setVisibility(board.isSecret() && board.getStat().isFirstPixelSet() ? View.VISIBLE : View.GONE);
        paidIcon.setVisibility(
            board.hasProperty(Board.Property.PAID) ? View.VISIBLE : View.GONE);
        // Personal boards with an animation always show the animation badge; other boards show it
        // when animated.
        if (board.isPersonalWithAnimation()) {
          badgeAnimContainer.setVisibility(View.VISIBLE);
        } else {
          badgeAnimContainer.setVisibility(board.isAnimated() ? View.VISIBLE : View.GONE);
        }
        badgeHardContainer.setVisibility(board.isHard() ? View.VISIBLE : View.GONE);
        if (collectionButtonEnabled) {
          collectionButton.setVisibility(View.VISIBLE);
        } else {
          collectionButton.setVisibility(View.GONE);
        }

        boolean isGrayScaleAnimation = board.isAllowedGrayScaleAnimation();
        boolean isColorAnimation = board.isAllowedColorAnimation();

        // A generated animation counts only while it isn't outdated.
        boolean isGeneratedAnimation = board.isPersonalWithAnimation() && !board.isAnimationOutdated();

        if (board.isPersonalWithAnimation()) {
          Uri animationUri = draweeBinder.getAnimationUri(board);
          if (animationUri != null) {
            // Drop any cached copy of the animation so the fresh one is loaded
            Fresco.getImagePipeline().evictFromCache(animationUri);
          }
        }

        // Any allowed kind of animation binds the drawee; only the gray-scale kind gets the
        // zero-saturation filter.
        if (isGrayScaleAnimation || isColorAnimation || isGeneratedAnimation) {
          draweeBinder.bind(board,
              isGrayScaleAnimation ? grayScaleFilter : null,
              false, null);
        } else {
          animationView.setVisibility(View.GONE);
        }

        // show spin if board is secret
        if (board.isSecret() && !board.getStat().isFirstPixelSet()) {
          secretLayout.setVisibility(View.VISIBLE);
          secretSpin.post(new ActionRunnable(secretSpin, 7));
        } else {
          // Preview bitmaps load only for boards not covered by the spin.
          boardPreviewLoader.bind(board, grayScaleImage, userColoredImage, preloadBackground);
        }

        // Sent on every bind with a board, so a card scrolled away and back is counted again.
        StatsTracker.track(board.getId(), BoardEvent.ACTION.BOARD_VIEWED);
      }

      // Added even for a null board, until onViewRecycled or clearBoards removes it.
      boundBoardHolders.add(this);
    }
  }

  /**
   * Collection card with four preview slots, each a gray image layered with a user-colored image.
   */
  public final class CollectionViewHolder extends RecyclerView.ViewHolder {
    public static final int initialValue = 0;
    public final TextView nameText;
    public final CollectionBitmapHolder bitmapHolder = new CollectionBitmapHolder();
    /**
     * One subscription per preview slot from the last bind, disposed at the start of the next bind
     * so an earlier collection's boards are no longer delivered to this card.
     */
    public final Disposable[] observers = new Disposable[4];
    public final BoardsListAdapter adapter = BoardsListAdapter.this;
    public final Picasso picasso = Picasso.get();
    public final RoundedImageView[][] previews;

    public CollectionViewHolder(View itemView) {
      super(itemView);
      nameText = itemView.findViewById(R.id.name);
      // Row i is slot i: [0] the gray image, [1] the user image.
      previews = new RoundedImageView[][] {
          {itemView.findViewById(R.id.gray_image0),
              itemView.findViewById(R.id.user_image0)},
          {itemView.findViewById(R.id.gray_image1),
              itemView.findViewById(R.id.user_image1)},
          {itemView.findViewById(R.id.gray_image2),
              itemView.findViewById(R.id.user_image2)},
          {itemView.findViewById(R.id.gray_image3),
              itemView.findViewById(R.id.user_image3)},
      };

      itemView.setOnLongClickListener(new HeaderLongClickListener(this));
      itemView.setOnClickListener(new MultiActionClickListener2(this, 6));

      // Corners use the collection card radius read in the adapter constructor.
      for (RoundedImageView[] preview : previews) {
        preview[0].setCornerRadius(cardCornerRadius);
        preview[1].setCornerRadius(cardCornerRadius);
      }
    }

    public void bind(BoardCollection boardCollection) {
      nameText.setText(boardCollection.getName());
      List<String> boardIds = boardCollection.getBoardIds();

      // Dispose observers
      for (Disposable disposable : observers) {
        if (disposable != null && !disposable.isDisposed()) {
          disposable.dispose();
        }
      }

      // Also cancels work tagged on the images: a Disposable on the gray image and Picasso Targets
      // on either image. All eight images are hidden; INVISIBLE keeps their space, so the card
      // layout does not shift.
      for (RoundedImageView[] imageView : previews) {
        if (imageView[0].getTag() instanceof Disposable) {
          Disposable disposable = (Disposable) imageView[0].getTag();
          if (!disposable.isDisposed()) {
            disposable.dispose();
          }
        }
        if (imageView[0].getTag() instanceof Target) picasso.cancelRequest((Target) imageView[0].getTag());
        if (imageView[1].getTag() instanceof Target) picasso.cancelRequest((Target) imageView[1].getTag());
        imageView[0].setVisibility(View.INVISIBLE);
        imageView[1].setVisibility(View.INVISIBLE);
      }

      // Example: ids [a, b, c, d, e, f] start the sublist at max(6 - 4, 0) = 2, giving [c, d, e,
      // f], reversed to [f, e, d, c], so slot 0 gets f. With only [a, b], slots 0 and 1 get b and
      // a and slots 2 and 3 stay hidden. An empty collection leaves all slots hidden.
      if (!boardIds.isEmpty()) {
        List<String> previewBoardIds =
            boardCollection.getBoardIds().subList(Math.max(boardIds.size() - 4, 0),
                boardIds.size());
        // Copied because subList is a view of the collection's list; reversing it in place would
        // reorder the collection itself.
        ArrayList<String> previewBoardIds2 = new ArrayList<>(previewBoardIds);
        Collections.reverse(previewBoardIds2);

        for (int i = 0; i < previewBoardIds2.size(); ++i) {
          final String boardIdI = previewBoardIds2.get(i);
          CollectionViewHolder viewHolder = this;
          int index = i;
          // BoardPreviewConsumer receives the holder and slot index for each fetched board; errors
          // go to ReportingConsumer.
          Single<Board> boardS = boardsRepository.getBoard(boardIdI);
          ConsumerSingleObserver<Board> observer =
              new ConsumerSingleObserver<>(new BoardPreviewConsumer(viewHolder, index), new ReportingConsumer(3));
          boardS.subscribe(observer);
          // Kept so the next bind can dispose it; slots not reached here keep an older entry,
          // which the isDisposed check in bind handles.
          observers[i] = observer;
        }
      }
    }

    /**
     * volatile, so a bitmap written on one thread is seen by reads on another.
     */
    public final class CollectionBitmapHolder {
      public volatile Bitmap bitmap;
    }
  }
}

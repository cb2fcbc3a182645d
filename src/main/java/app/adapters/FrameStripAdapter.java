/*
 * Shows a board's animation frames as a RecyclerView strip, followed by one add-button cell.
 * frameIndex holds the order of frame ids and framesById holds frames already in memory. Binding a
 * row either computes its image from a cached frame or loads the frame from the repository, each
 * on a background scheduler with results delivered on the main thread. Selection lives in
 * selectedPosition: selectFrame and FrameViewHolder.selectPosition report old and new positions to
 * the listener and rebind both rows. addFrame appends an id and publishes the frame, which
 * completes any loadFrame call still waiting for that position.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.CallbackDispatcher;
import app.core.TaskDispatcher;
import app.animation.fragments.FrameAnimationFragment;
import app.callbacks.ErrorDispatchConsumer;
import app.callbacks.ResultConsumer2;
import app.events.MultiCallback;
import app.boards.AnimatedFrameStore;
import app.boards.FileLoadCallable;
import app.boards.FrameRepository;
import display.DisplayUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.subjects.PublishSubject;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ClickDispatcher;
import sandbox.art.sandbox.activities.TapActionListener;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;
import sandbox.art.sandbox.repositories.entities.Board;

public final class FrameStripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public final DecimalFormat         durationFormat;
  /**
   * Emits each frame passed to addFrame. A PublishSubject does not replay, so a loadFrame
   * subscriber only sees frames added after it subscribed.
   */
  public final PublishSubject <AnimatedFrame>        frameAddedSubject;
  /**
   * Holds the frame holders that are currently bound: onBindViewHolder adds them and
   * onViewRecycled removes them. Add-button holders are never put in.
   */
  public final HashSet<RecyclerView.ViewHolder>      boundHolders;
  /**
   * Whenever it is non-null it must be a FrameAnimationFragment, because the selection and
   * long-press code cast it to that class.
   */
  public        FrameStripAdapter.FrameSelectionListener          listener;
  public       Board                 board;
  public       FrameRepository             repository;
  /**
   * Ordered frame ids: row i below size() shows the frame with id i, and the row at size() is the
   * add button.
   */
  public       AnimatedFrameIndex              frameIndex;
  /**
   * Frames already in memory, keyed by id; a row whose id is missing here is read from the
   * repository when it is bound.
   */
  public final HashMap<String,AnimatedFrame> framesById;
  /**
   * While this is true, setAddButtonEnabled stores the requested state in deferredAddEnabled
   * instead of applying it and rebinding.
   */
  public       boolean                                   pendingUpdate;
  public       boolean                                   deferredAddEnabled;
  /**
   * Starts at 0, so the first row is drawn as selected until another row is chosen.
   */
  public       int                                    selectedPosition;
  public       boolean                                    addEnabled;
  public final int                                        windowBackgroundColor;
  public final int dragBackgroundColor;
  /**
   * dragMode and longPressLocked each make FrameLongClickListener swallow long presses; dragMode
   * also gives the selected row its drag look on bind.
   */
  public       boolean                                    dragMode;
  public       boolean                                   longPressLocked;
  public        ItemTouchHelper touchHelper;

  public FrameStripAdapter(Context context) {
    // Adding starts enabled, both as the live value and as the deferred one.
    this.addEnabled = true;
    this.deferredAddEnabled = true;
    this.frameAddedSubject = PublishSubject.create();
    this.boundHolders = new HashSet<>();
    this.frameIndex = new AnimatedFrameIndex();
    this.framesById = new HashMap<>();
    this.durationFormat = new DecimalFormat("#.#");
    this.windowBackgroundColor = ContextCompat.getColor(context, R.color.window_background);
    this.dragBackgroundColor = ContextCompat.getColor(context, R.color.frame_editor_drag_mode_background);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Holders are reused, so the state that drag mode and selection change is reset here before it
    // is applied again.
    if (holder instanceof FrameViewHolder) {
      this.boundHolders.add(holder);
      String frameId = this.frameIndex.get(position);
      boolean isSelected = position == this.selectedPosition;
      FrameViewHolder frameHolder = (FrameViewHolder)holder;
      frameHolder.setNormalClickListeners();
      // Running fades are cancelled first, so a fade still in progress can't overwrite the alpha
      // values set here.
      frameHolder.contentLayout.animate().cancel();
      frameHolder.contentLayout.setAlpha(1.0F);
      frameHolder.movingIcon.animate().cancel();
      frameHolder.movingIcon.setAlpha(0.0F);
      frameHolder.cardView.setCardBackgroundColor(this.windowBackgroundColor);
      // Only the selected row can take the drag look. enableDragMode also replaces the click
      // listeners set above with a drag-start touch listener.
      if (this.dragMode && isSelected) {
        frameHolder.enableDragMode();
      }

      if (isSelected) {
        frameHolder.borderView.setBackgroundResource(R.drawable.frame_background_selected);
      } else {
        frameHolder.borderView.setBackgroundResource(R.drawable.frame_background);
      }

      // A load still running from this holder's previous binding is disposed, so its result can't
      // land on the row shown now.
      ConsumerSingleObserver loadObserver = frameHolder.loadObserver;
      if (loadObserver != null && !loadObserver.isDisposed()) {
        loadObserver.dispose();
      }

      AnimatedFrame frame = this.framesById.get(frameId);
      // A cached frame goes with the board palette to a TaskCallable on the computation scheduler.
      // board must be set before any row is bound, because both branches read it.
      if (frame != null) {
        List<Board.PaletteColor> colors = this.board.getPalette();
        TaskCallable callable = new TaskCallable(0, frame, colors);
        Single single = Single.fromCallable(callable).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        loadObserver = new ConsumerSingleObserver<>(new app.dispatch.CallbackDispatcher(frameHolder, 13),
                                                    new ErrorDispatchConsumer(frameHolder, 7));
        single.subscribe(loadObserver);
        frameHolder.loadObserver = loadObserver;
        // Duration is in milliseconds and is shown as seconds with at most one decimal: 1250
        // becomes 1.25, which DecimalFormat's default half-even rounding prints as 1.2.
        frameHolder.durationView.setText(this.durationFormat.format((double)(frame.getDuration()) / 1000.0));
      } else {
        FrameRepository repository = this.repository;
        String boardId = this.board.getId();
        FileLoadCallable fileLoadCallable = new FileLoadCallable((AnimatedFrameStore)repository, boardId, frameId);
        Single single = Single.fromCallable(fileLoadCallable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        Single loaded = single.doOnSuccess(new ResultConsumer2(frameHolder, 9));
        Single flatMapped = loaded.flatMap(new MultiCallback(frameHolder, 15));
        loadObserver = new ConsumerSingleObserver<>(new CallbackDispatcher(frameHolder, 10),
                                                    new TaskDispatcher(frameHolder, 8));
        flatMapped.subscribe(loadObserver);
        frameHolder.loadObserver = loadObserver;
      }
    } else if (holder instanceof AddFrameViewHolder) {
      AddFrameViewHolder addHolder = (AddFrameViewHolder)holder;
      // The add button is hidden with alpha 0 and disabled rather than removed, so the item count
      // stays frameIndex size plus one.
      if (this.addEnabled) {
        addHolder.addButton.setAlpha(1.0F);
        addHolder.addButton.setEnabled(true);
      } else {
        addHolder.addButton.setAlpha(0.0F);
        addHolder.addButton.setEnabled(false);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // View type 0 is a frame row and any other value is the add button, which matches
    // getItemViewType.
    if (viewType == 0) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_view, parent, false);
      return new FrameViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_button, parent, false);
      return new AddFrameViewHolder(view);
    }
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    if (holder instanceof FrameViewHolder) {
      this.boundHolders.remove(holder);
    }
  }

  /**
   * Appends at the end: with 3 frames, the new id gets index 3 and the add button moves to 4. The
   * id is put in frameIndex before onNext, so a FrameIdPredicate for position 3 already sees it.
   */
  public int addFrame(AnimatedFrame frame) {
    this.framesById.put(frame.getId(), frame);
    int index = this.frameIndex.size();
    this.frameIndex.add(index, frame.getId());
    this.frameAddedSubject.onNext(frame);
    this.notifyItemRangeInserted(index, 1);
    return index;
  }

  /**
   * Returns the cached frame at once. Otherwise it waits for the next frame added whose id equals
   * the one at position, and it completes only when addFrame supplies that id.
   */
  public Single<AnimatedFrame> loadFrame(int position) {
    AnimatedFrame frame = this.getFrame(position);
    if (frame != null) {
      return Single.just(frame);
    } else {
      PublishSubject<AnimatedFrame> subject = this.frameAddedSubject;
      FrameIdPredicate frameIdPredicate = new FrameIdPredicate(this, position);
      return subject.filter(frameIdPredicate).firstOrError();
    }
  }

  /**
   * Does nothing if the selected frame isn't cached. Otherwise it changes the content in place and
   * rebinds, and the rebind takes the cached, computed path.
   */
  public void updateSelectedContent(Board.BoardContent content) {
    String frameId = this.frameIndex.get(this.selectedPosition);
    AnimatedFrame frame = this.framesById.get(frameId);
    if (frame != null) {
      frame.setContent(content);
      this.notifyItemChanged(this.selectedPosition);
    }
  }

  public void setAddButtonEnabled(boolean enabled) {
    if (this.pendingUpdate) {
      this.deferredAddEnabled = enabled;
    } else {
      this.addEnabled = enabled;
      // The add button is always the last item, at getItemCount() - 1.
      this.notifyItemChanged(this.getItemCount() - 1);
    }
  }

  /** Every row is bound again, after frameIndex was replaced. */
  public void reset() {
    notifyDataSetChanged();
  }

  /**
   * Unlike FrameViewHolder.selectPosition, this reports to the listener and rebinds even when
   * position equals the current selection.
   */
  public void selectFrame(int position) {
    int prevPosition = this.selectedPosition;
    this.selectedPosition = position;

    FrameStripAdapter.FrameSelectionListener listener = this.listener;
    if (listener != null) {
      FrameAnimationFragment fragment = (FrameAnimationFragment)listener;
      fragment.moveFrame(prevPosition, position);
    }

    this.notifyItemChanged(prevPosition);
    this.notifyItemChanged(this.selectedPosition);
  }

  @Override
  public int getItemCount() {
    return this.frameIndex.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // With 3 frames, positions 0 to 2 give type 0 and position 3 gives type 1, the add button.
    return position < this.frameIndex.size() ? 0 : 1;
  }

  public int getFrameCount() {
    return this.frameIndex.size();
  }

  /**
   * Returns null when the frame at position hasn't been cached yet.
   */
  public AnimatedFrame getFrame(int position) {
    return this.framesById.get(this.frameIndex.get(position));
  }

  /**
   * Declares no methods; callers cast it to FrameAnimationFragment to call moveFrame and
   * showEditFrameDialog.
   */
  public interface FrameSelectionListener {
  }

  public final class AddFrameViewHolder extends RecyclerView.ViewHolder {
    public final FrameStripAdapter adapter = FrameStripAdapter.this;
    public ImageButton addButton;

    public AddFrameViewHolder(View itemView) {
      super(itemView);

      ImageButton addButton = itemView.findViewById(R.id.add_frame);
      TapActionListener listener = new TapActionListener(this, 6);
      addButton.setOnClickListener(listener);
      this.addButton = addButton;
    }
  }

  /**
   * loadObserver keeps the current bind's subscription, so the next bind can dispose it.
   */
  public final class FrameViewHolder extends RecyclerView.ViewHolder {
    public final FrameStripAdapter adapter = FrameStripAdapter.this;
    public ImageView movingIcon;
    public LinearLayout contentLayout;
    public ImageView imageView;
    public CardView cardView;
    public TextView durationView;
    public View borderView;
    public ConsumerSingleObserver loadObserver;

    public FrameViewHolder(View itemView) {
      super(itemView);
      ImageView imageView = itemView.findViewById(R.id.image);
      View borderView = itemView.findViewById(R.id.border);
      CardView cardView = itemView.findViewById(R.id.card_view);
      TextView durationView = itemView.findViewById(R.id.duration);
      LinearLayout contentLayout = itemView.findViewById(R.id.content_layout);
      ImageView movingIcon = itemView.findViewById(R.id.moving);

      // Below API 21, negative content padding of 2 dp on every side pulls the card content
      // outward.
      if (Build.VERSION.SDK_INT < 21) {
        int padding =  (int)DisplayUtils.dpToPx(2.0f);
        cardView.setContentPadding(-padding, -padding, -padding, -padding);
      }

      this.imageView = imageView;
      this.borderView = borderView;
      this.cardView = cardView;
      this.durationView = durationView;
      this.contentLayout = contentLayout;
      this.movingIcon = movingIcon;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void enableDragMode() {
      this.contentLayout.setAlpha(0.1F);
      this.movingIcon.setAlpha(1.0F);
      this.cardView.setCardBackgroundColor(FrameStripAdapter.this.dragBackgroundColor);
      this.itemView.setOnClickListener(null);
      this.itemView.setOnLongClickListener(null);
      this.itemView.setOnTouchListener(new DragStartTouchListener(this, this));
    }

    /**
     * Ignores -1 and a tap on the row that is already selected. Otherwise it reports old and new
     * positions to the listener and rebinds both rows.
     */
    public final void selectPosition(int position) {
      if (position != -1) {
        FrameStripAdapter adapter = FrameStripAdapter.this;
        int oldPosition = adapter.selectedPosition;
        if (position != oldPosition) {
          adapter.selectedPosition = position;
          FrameStripAdapter.FrameSelectionListener listener = adapter.listener;
          if (listener != null) {
            ((FrameAnimationFragment)listener).moveFrame(oldPosition, position);
          }

          FrameStripAdapter.this.notifyItemChanged(oldPosition);
          adapter = FrameStripAdapter.this;
          adapter.notifyItemChanged(adapter.selectedPosition);
        }
      }
    }

    /**
     * Clears the touch listener that enableDragMode may have installed on this reused view.
     */
    public final void setNormalClickListeners() {
      this.itemView.setOnTouchListener(null);
      this.itemView.setOnClickListener(new ClickDispatcher(this, 9));
      this.itemView.setOnLongClickListener(new FrameLongClickListener(this));
    }

    /**
     * Lets FrameLongClickListener reach the adapter's flags and listener.
     */
    final FrameStripAdapter outerAdapter() {
      return FrameStripAdapter.this;
    }
  }
}

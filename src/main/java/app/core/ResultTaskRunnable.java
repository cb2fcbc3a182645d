/*
 * Runs one of several deferred tasks selected by kind, using up to two objects whose types depend
 * on that kind. The branches complete a TaskCompletionSource from a Callable, build the current
 * and previous frame images for a frame animation fragment, attach an item animator to a list, or
 * show a bitmap in a member row. The frame branch loads frames and renders them to bitmaps on the
 * computation scheduler under a timeout. It then delivers them on the main thread only while the
 * fragment is active.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.TaskCompletionSource;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.callbacks.DispatchConsumer;
import app.adapters.BoardsListAdapter;
import app.adapters.FrameStripAdapter;
import app.adapters.SettingsAdapter;
import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.FrameTickConsumer;
import app.mapping.PairMapper;
import app.pairing.PairCombiner;
import app.sandbox.boards.FrameNavigator;

import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public final class ResultTaskRunnable implements Runnable {
    /** How long the frames of the alignment image may take to load and draw. */
    public static final long FRAME_TIMEOUT_MS = 5000L;

    /**
     * Chooses the branch in run, and object1 and object2 must have the types that branch casts
     * them to.
     */
    public final int kind;
    public final Object object1;
    public final Object object2;

    public ResultTaskRunnable(int i, Object object1, Object object2) {
        this.kind = i;
        this.object1 = object1;
        this.object2 = object2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.object1.getClass();
                Collections.emptyList();
                throw null;
            // The callable runs on the calling thread: a returned value completes the source, and
            // any thrown Exception fails it instead of propagating.
            case 1:
                Callable task = (Callable) this.object1;
                TaskCompletionSource completionSource = (TaskCompletionSource) this.object2;
                try {
                    Object result = task.call();
                    completionSource.setResult(result);
                    return;
                } catch (Exception e) {
                    completionSource.setException(e);
                    return;
                }
            // The previous frame is paired in only when there are several frames and one comes
            // before the selection. With selectedPosition 3, frames 3 and 2 are loaded; with
            // selectedPosition 0 the previous position is -1 and only frame 0 is loaded.
            case 2:
                FrameAnimationFragment fragment = ((FrameAnimationFragment) this.object1);
                ConstraintLayout.LayoutParams holder = ((ConstraintLayout.LayoutParams) this.object2);

                FrameNavigator f = fragment.frameNavigator;
                List<Board.PaletteColor> previousColors = fragment.board.getPalette();
                boolean hasMultipleFrames = fragment.hasMultipleFrames();
                FrameStripAdapter dataSource = f.dataSource;

                int previousFramePosition = dataSource.selectedPosition - 1;

                Single frameSingle;
                if (hasMultipleFrames && previousFramePosition >= 0) {

                    Single<AnimatedFrame> loadCurrentFrame = f.dataSource.loadFrame(dataSource.selectedPosition);
                    Single<AnimatedFrame> loadPreviousFrame = f.dataSource.loadFrame(previousFramePosition);

                    frameSingle = Single.zip(loadCurrentFrame, loadPreviousFrame, new PairCombiner(10));
                } else {
                    Single loadFrame = f.dataSource.loadFrame(dataSource.selectedPosition);
                    // The single frame is mapped into the same pair shape the zip produces, so the
                    // next step handles both paths alike.
                    frameSingle = loadFrame.map(new PairMapper(10));
                }

                // Kind 17 reaches the default branch of MultiCallback.apply, which renders the
                // frames with the board's palette.
                MultiCallback flatMapFunction = new MultiCallback(previousColors, 17);
                SingleFlatMap bitmapFrames = new SingleFlatMap<>(frameSingle, flatMapFunction);

                TimeUnit milliseconds = TimeUnit.MILLISECONDS;
                Scheduler scheduler = Schedulers.computation();
                if (milliseconds == null) {
                    throw new NullPointerException("unit is null");
                } else if (scheduler == null) {
                    throw new NullPointerException("scheduler is null");
                }
                // If loading and rendering together take longer than 5000 ms, the Single fails
                // with a timeout error that goes to errorConsumer.
                Single timeout = bitmapFrames.timeout(FRAME_TIMEOUT_MS, milliseconds, scheduler);

                Single toMainScheduler = timeout.observeOn(AndroidSchedulers.mainThread());

                // The subscription is disposed when the fragment reaches ON_PAUSE, so results
                // arriving after pause are dropped.
                AutoDisposeConverter builder = AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment, Lifecycle.Event.ON_PAUSE));

                // display frames from main thread
                DispatchConsumer consumer = new DispatchConsumer(2, fragment, holder);

                FrameTickConsumer errorConsumer = new FrameTickConsumer(fragment, 1);

                SingleSubscribeProxy subscriberBuilder = (SingleSubscribeProxy) toMainScheduler.as(builder);

                ConsumerSingleObserver singleObserver = new ConsumerSingleObserver<>(consumer, errorConsumer);
                subscriberBuilder.subscribe(singleObserver);
                return;
            case 3:
                BoardsListAdapter adapter = (BoardsListAdapter) this.object1;
                ((RecyclerView) this.object2).setItemAnimator(adapter.itemAnimator);
                return;
            // Any kind other than 0 to 3 shows a bitmap, and turning filtering off keeps pixel
            // edges hard when the image is scaled.
            default:
                SettingsAdapter.MemberViewHolder memberHolder = (SettingsAdapter.MemberViewHolder) this.object1;
                Bitmap bitmap = (Bitmap) this.object2;
                BitmapDrawable drawable = new BitmapDrawable(memberHolder.adapter.context.getResources(), bitmap);
                drawable.setFilterBitmap(false);
                memberHolder.qrImageView.setImageDrawable(drawable);
                return;
        }
    }
}

package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.TaskCompletionSource;

import io.reactivex.internal.observers.ConsumerSingleObserver;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleTimeout;
import io.reactivex.internal.operators.single.SingleZipArray;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.callbacks.DispatchConsumer;
import app.adapters.BoardsListAdapter;
import app.adapters.FrameStripAdapter;
import app.adapters.MembersAdapter;
import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.FrameTickConsumer;
import app.mapping.PairMapper;
import app.pairing.PairCombiner;
import app.results.ResultSource;
import app.sandbox.boards.FrameNavigator;

import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;

import v6.s0_2;

/**
 * Runs one of several unrelated actions chosen by kind. What object1 and object2 must be depends
 * on kind, and a wrong pairing fails with ClassCastException when run.
 */
public final class ResultTaskRunnable implements Runnable {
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
                ((androidx.room.b_2) this.object1).getClass();
                Collections.emptyList();
                throw null;
            case 1:
                ResultSource task = (ResultSource) this.object1;
                TaskCompletionSource completionSource = (TaskCompletionSource) this.object2;
                // Any Exception from compute completes the source exceptionally instead of
                // escaping run. Errors still propagate. The source is completed exactly once per
                // run.
                try {
                    Object result = task.compute();
                    completionSource.setResult(result);
                    return;
                } catch (Exception e) {
                    completionSource.setException(e);
                    return;
                }
            case 2:
                FrameAnimationFragment fragment = ((FrameAnimationFragment) this.object1);
                ConstraintLayout.a_2 holder = ((ConstraintLayout.a_2) this.object2);

                FrameNavigator f = fragment.frameNavigator;
                List<Board.PaletteColor> previousColors = fragment.board.getPalette();
                boolean hasMultipleFrames = fragment.hasMultipleFrames();
                FrameStripAdapter dataSource = f.dataSource;

                // Index of the frame before the selected one. If frame 0 is selected this is -1,
                // so only the current frame is loaded.
                int previousFramePosition = dataSource.selectedPosition - 1;

                aa.q_2 frameSingle;
                // Both branches must yield a Pair of current and previous frame, because the
                // flat-map step below casts its input to Pair and renders the previous frame only
                // when second is non-null.
                if (hasMultipleFrames && previousFramePosition >= 0) {

                    aa.q_2<AnimatedFrame> loadCurrentFrame = f.dataSource.loadFrame(dataSource.selectedPosition);
                    aa.q_2<AnimatedFrame> loadPreviousFrame = f.dataSource.loadFrame(previousFramePosition);

                    fa.a_2.b_2 zipper = new fa.a_2.b_2<>(new PairCombiner(10));
                    aa.u_2[] sources = {loadCurrentFrame, loadPreviousFrame};
                    frameSingle = new SingleZipArray<>(zipper, sources);
                } else {
                    // With a single frame or no earlier frame, only the selected frame is loaded,
                    // and there is no zip.
                    aa.q_2 loadFrame = f.dataSource.loadFrame(dataSource.selectedPosition);
                    frameSingle = new io.reactivex.internal.operators.single.a_2<>(loadFrame, new PairMapper(10));
                }

                // Kind 17 reaches the default branch of MultiCallback.apply, which turns the frame
                // pair into bitmaps with the board's palette.
                MultiCallback flatMapFunction = new MultiCallback(previousColors, 17);
                SingleFlatMap bitmapFrames = new SingleFlatMap<>(frameSingle, flatMapFunction);

                TimeUnit milliseconds = TimeUnit.MILLISECONDS;
                aa.p scheduler = ta.a_2.b;
                if (milliseconds == null) {
                    throw new NullPointerException("unit is null");
                } else if (scheduler == null) {
                    throw new NullPointerException("scheduler is null");
                }
                SingleTimeout timeout = new SingleTimeout<>(bitmapFrames, milliseconds, scheduler);

                SingleObserveOn toMainScheduler = timeout.g(ba.a_2.a());

                // The subscription is bound to the fragment lifecycle and ends at ON_PAUSE, so no
                // result is delivered to a paused fragment.
                t9.a_2 builder = s0_2.e(com.uber.autodispose.android.lifecycle.a_2.b(fragment, Lifecycle.Event.ON_PAUSE));

                // display frames from main thread
                DispatchConsumer consumer = new DispatchConsumer(2, fragment, holder);

                // Errors from loading, rendering or the timeout go here rather than to the display
                // consumer.
                FrameTickConsumer errorConsumer = new FrameTickConsumer(fragment, 1);

                t9.c_2 subscriberBuilder = new t9.c_2<>(toMainScheduler, builder.a);

                ConsumerSingleObserver singleObserver = new ConsumerSingleObserver<>(consumer, errorConsumer);
                subscriberBuilder.a(singleObserver);
                return;
            case 3:
                BoardsListAdapter adapter = (BoardsListAdapter) this.object1;
                ((RecyclerView) this.object2).setItemAnimator(adapter.itemAnimator);
                return;
            default:
                MembersAdapter.MemberViewHolder memberHolder = (MembersAdapter.MemberViewHolder) this.object1;
                Bitmap bitmap = (Bitmap) this.object2;
                BitmapDrawable drawable = new BitmapDrawable(memberHolder.adapter.context.getResources(), bitmap);
                // Disables filtering so a scaled bitmap keeps hard pixel edges instead of being
                // smoothed.
                drawable.setFilterBitmap(false);
                memberHolder.imageView.setImageDrawable(drawable);
                return;
        }
    }
}

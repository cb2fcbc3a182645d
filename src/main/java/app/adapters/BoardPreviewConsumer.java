/*
 * Receives a loaded Board for one preview slot of a BoardsListAdapter collection row and fills
 * that slot's two image views. Secret boards with no first pixel set get a placeholder built off
 * the main thread through BackgroundCallable. Other boards get their gray preview and user mask
 * loaded from disk with Picasso into previews[index][0] and previews[index][1].
 */
package app.adapters;

import android.view.View;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.File;

import sandbox.art.sandbox.repositories.entities.Board;
import com.makeramen.roundedimageview.RoundedImageView;

import app.core.CallbackDispatcher;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public final class BoardPreviewConsumer implements Consumer {

    public final BoardsListAdapter.CollectionViewHolder holder;

    public final int index;

    public BoardPreviewConsumer(BoardsListAdapter.CollectionViewHolder collectionViewHolder, int i) {
        this.holder = collectionViewHolder;
        this.index = i;
    }

    @Override
    public final void accept(Object obj) {
        BoardsListAdapter.CollectionViewHolder collectionViewHolder = this.holder;
        int i = this.index;
        Board board = (Board) obj;
        collectionViewHolder.getClass();
        // A secret board with nothing drawn yet shows only a placeholder, and the method returns
        // before any file loading.
        if (board.isSecret() && !board.getStat().isFirstPixelSet()) {
            BoardsListAdapter.CollectionViewHolder.CollectionBitmapHolder collectionBitmapHolder = collectionViewHolder.bitmapHolder;
            View view = collectionViewHolder.previews[i][0];
            collectionBitmapHolder.getClass();
            BackgroundCallable backgroundCallable = new BackgroundCallable(0, collectionBitmapHolder, view);
            // The placeholder is made on the io scheduler and delivered to the dispatcher on the
            // main thread, where views may be touched.
            Single single = Single.fromCallable(backgroundCallable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            CallbackDispatcher callbackDispatcher = new CallbackDispatcher(view, 11);
            Consumer<Throwable> errorHandler = Functions.ERROR_CONSUMER;
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(callbackDispatcher, errorHandler);
            single.subscribe(observer);
            // The observer takes the view's tag, the same slot that the file branches below use
            // for their targets.
            view.setTag(observer);
            return;
        }
        File file = new File(board.getPreviewGrayPath());
        if (file.exists()) {
            BoardsListAdapter.CollectionViewHolder.CollectionBitmapHolder collectionBitmapHolder2 = collectionViewHolder.bitmapHolder;
            RoundedImageView roundedImageView2 = collectionViewHolder.previews[i][0];
            collectionBitmapHolder2.getClass();
            RoundedImageTarget roundedImageTarget = new RoundedImageTarget(roundedImageView2);
            // Picasso holds Targets only weakly, so the tag keeps the target alive until the
            // bitmap arrives.
            roundedImageView2.setTag(roundedImageTarget);
            collectionViewHolder.picasso.load(file).into(roundedImageTarget);
        }
        File file2 = new File(board.getPreviewUserMaskPath());
        // Checked apart from the gray file, so either image may load without the other; a missing
        // file leaves that view as it was.
        if (file2.exists()) {
            BoardsListAdapter.CollectionViewHolder.CollectionBitmapHolder collectionBitmapHolder3 = collectionViewHolder.bitmapHolder;
            RoundedImageView roundedImageView3 = collectionViewHolder.previews[i][1];
            collectionBitmapHolder3.getClass();
            RoundedImageTarget roundedImageTarget2 = new RoundedImageTarget(roundedImageView3);
            roundedImageView3.setTag(roundedImageTarget2);
            collectionViewHolder.picasso.load(file2).into(roundedImageTarget2);
        }
    }
}

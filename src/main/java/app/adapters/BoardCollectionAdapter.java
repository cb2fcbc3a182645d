/*
 * Shows a paged list of board collections, one row each, with a thumbnail of the collection's last
 * board and a marker on collections that hold the current board. Pages arrive through
 * appendCollections, and a scroll listener set up in the constructor asks loadMoreListener for the
 * next page near the end of the list. loadingMore blocks further requests until that page is
 * appended. Each bind cancels the row's earlier thumbnail work before starting its own, because
 * holders are recycled, and taps go to clickListener with the bound position.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.boards.AppServices;
import app.boards.PagedResult;
import app.callbacks.MultiActionListener;
import app.animation.fragments.ResultConsumer;

import com.airbnb.lottie.LottieAnimationView;
import com.squareup.picasso.Picasso;

import listeners.Listener;
import app.listeners.LoadMoreListener;

import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.List;

import io.reactivex.Single;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.BoardCollection;

public final class BoardCollectionAdapter extends RecyclerView.Adapter {
    public final String currentBoardId;
    public final PagedResult<BoardCollection> collections;
    public Listener clickListener;
    public final RecyclerView recyclerView;
    /**
     * Set to false once a page arrives with a null cursor; the scroll listener asks for more only
     * while it is true.
     */
    public boolean hasMore;
    public LoadMoreListener loadMoreListener;
    public boolean loadingMore;
    /**
     * -1 means no selection; getItemViewType compares positions against it.
     */
    public int selectedPosition = -1;

    public final class CollectionViewHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_TYPE = 0;
        /**
         * Captures the enclosing adapter so code holding only a holder can reach currentBoardId
         * and clickListener.
         */
        public final BoardCollectionAdapter adapter = BoardCollectionAdapter.this;
        public final TextView nameView;
        public final View rootView;
        public final ImageView grayImageView;
        public final ImageView userImageView;
        public final LottieAnimationView secretSpinner;
        public final ConstraintLayout secretLayout;
        public final ImageView markerView;
        /**
         * Subscription for the thumbnail board lookup of the collection currently bound; kept so
         * the next bind can dispose it.
         */
        public ConsumerSingleObserver thumbnailObserver;
        public final BoardPreviewLoader imageLoader;

        public CollectionViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.nameView = (TextView) view.findViewById(R.id.name);
            this.grayImageView = (ImageView) view.findViewById(R.id.gray_scale_image);
            this.userImageView = (ImageView) view.findViewById(R.id.user_colored_image);
            this.secretLayout = (ConstraintLayout) view.findViewById(R.id.secret_layout);
            this.secretSpinner = (LottieAnimationView) view.findViewById(R.id.secret_spin);
            this.markerView = (ImageView) view.findViewById(R.id.marker);
            // Each holder owns its own loader, so cancelRequests on a rebind touches only this
            // row's requests; Picasso.get() hands back the shared instance.
            this.imageLoader = new BoardPreviewLoader(Picasso.get());
        }
    }

    public BoardCollectionAdapter(PagedResult<BoardCollection> pagedResult, RecyclerView recyclerView, String str) {
        this.collections = pagedResult;
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView recyclerView2, int dx, int dy) {
                BoardCollectionAdapter boardCollectionAdapter = BoardCollectionAdapter.this;
                int itemCount = boardCollectionAdapter.getItemCount();
                // Assumes a LinearLayoutManager; any other layout manager makes this cast throw.
                int lastVisiblePosition = ((LinearLayoutManager) boardCollectionAdapter.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Request the next page once the last visible item is within two of the end
                if (!boardCollectionAdapter.loadingMore && itemCount <= lastVisiblePosition + 2 && boardCollectionAdapter.hasMore) {
                    // Example: 20 items with last visible index 18 gives 20 <= 20, so a page is
                    // requested; setting loadingMore first keeps further scroll events from asking
                    // again before appendCollections clears it.
                    boardCollectionAdapter.loadingMore = true;
                    LoadMoreListener loadMoreListener = boardCollectionAdapter.loadMoreListener;
                    // loadingMore is already true here, so with no listener set no later scroll
                    // asks again until a page is appended.
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
        this.currentBoardId = str;
    }

    public final void appendCollections(PagedResult<BoardCollection> pagedResult) {
        // Clears the in-flight flag first so the scroll listener may ask for the page after this
        // one.
        this.loadingMore = false;
        List<BoardCollection> list = pagedResult.items;
        // The old size is taken before addAll so the insert notice starts at the first new row: 20
        // existing rows plus 10 new ones notifies positions 20 to 29.
        int iSize = this.collections.items.size();
        this.collections.items.addAll(list);
        // The stored cursor moves to this page's cursor, even when it is null.
        this.collections.cursor = pagedResult.cursor;
        if (this.collections.items.size() > 0) {
            notifyItemRangeInserted(iSize, list.size());
        }
        // A null cursor marks the last page; nothing here sets hasMore back to true.
        if (pagedResult.cursor == null) {
            this.hasMore = false;
        }
    }

    @Override
    public final int getItemCount() {
        return this.collections.items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        int selected = this.selectedPosition;
        // Positions 0 through selectedPosition get type 0 and later ones type 1: with
        // selectedPosition 3, position 2 is type 0 and position 5 is type 1. With no selection
        // every row is type 1.
        return (selected != -1 && selected >= i) ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CollectionViewHolder collectionViewHolder = (CollectionViewHolder) viewHolder;
        BoardCollection boardCollection = this.collections.items.get(i);
        collectionViewHolder.nameView.setText("");
        ConsumerSingleObserver consumerSingleObserver = collectionViewHolder.thumbnailObserver;
        // A recycled holder may still have a lookup running for its previous collection; disposing
        // it keeps that late result from reaching this row.
        if (consumerSingleObserver != null && !consumerSingleObserver.isDisposed()) {
            ConsumerSingleObserver consumerSingleObserver2 = collectionViewHolder.thumbnailObserver;
            consumerSingleObserver2.getClass();
            consumerSingleObserver2.dispose();
        }
        // Also drops any Picasso loads this holder's loader started for an earlier bind.
        collectionViewHolder.imageLoader.cancelRequests();
        // All optional views are hidden and then shown again only as the data requires.
        collectionViewHolder.grayImageView.setVisibility(View.GONE);
        collectionViewHolder.userImageView.setVisibility(View.GONE);
        collectionViewHolder.markerView.setVisibility(View.GONE);
        collectionViewHolder.secretLayout.setVisibility(View.GONE);
        collectionViewHolder.secretSpinner.setVisibility(View.GONE);
        collectionViewHolder.nameView.setText(boardCollection.getName());
        BoardsRepository boardsRepository = AppServices.getBoardsRepository(collectionViewHolder.grayImageView.getContext().getApplicationContext());
        // Collections with no boards start no thumbnail lookup, so this bind leaves their image
        // views hidden.
        if (!boardCollection.getBoardIds().isEmpty()) {
            // The thumbnail comes from the collection's last board id, fetched from the repository
            // as a Single.
            Single single = boardsRepository.getBoard(boardCollection.getLastBoardId());
            MultiActionListener onSuccess = new MultiActionListener(collectionViewHolder, 7);
            ResultConsumer onError = new ResultConsumer(2);
            ConsumerSingleObserver observer = new ConsumerSingleObserver<>(onSuccess, onError);
            single.subscribe(observer);
            // Stored so the next bind of this holder can dispose it.
            collectionViewHolder.thumbnailObserver = observer;
        }
        // The marker shows when the board this adapter was created for belongs to the collection.
        if (boardCollection.getBoardIds().contains(collectionViewHolder.adapter.currentBoardId)) {
            collectionViewHolder.markerView.setVisibility(View.VISIBLE);
        }
        // The listener keeps the position passed to this bind, not the holder's live adapter
        // position.
        collectionViewHolder.rootView.setOnClickListener(new CollectionClickListener(this, collectionViewHolder, i));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        // attachToRoot is false because RecyclerView adds the item view itself, and the parent is
        // passed only for layout params. The view type is not read, so both types inflate the same
        // layout.
        View viewInflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.collections_choice_list_item, recyclerView, false);
        return new CollectionViewHolder(viewInflate);
    }
}

/*
 * Base fragment for a grid of board cards. It binds its layout by hand and sets up the
 * RecyclerView in onViewCreated. In onActivityCreated it fetches the repositories from
 * AppServices, builds a BoardsListAdapter whose features depend on the concrete subclass, and
 * calls the subclass's loadBoards. Storage events patch or remove single rows and fall back to a
 * full reload, while game start and stop events resume or pause card animations. Card actions go
 * through the listener from createCardListener, which opens boards through the ColoringCallbacks
 * host attached in onAttach, shows menus and requests similar boards.
 */
package app.boards3;

import app.ui.BaseFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BoardsListAdapter;
import app.adapters.CollectionSpanSizeLookup;
import app.adapters.HintAdapter;
import app.animation.fragments.ColoringCallbacks;
import app.animators.NoChangeItemAnimator;
import app.boards.AccountRepository;
import app.boards.AppServices;
import app.boards.BoardsManager;
import app.boards.CollectionRepository;
import app.boards.DeviceStateRepository;
import app.boards.RecordStore;
import app.boards.SimilarBoardsRequest;
import app.core.EmptyStateAction;
import app.core.MultiCallback;
import app.databinding.FragmentBoardsListBinding;
import app.decoration.SpanAwareSpacingDecoration;
import app.dialog.ItemMenu;
import app.dispatch.CallbackDispatcher;
import text.TextSizeUtils;
import app.items.BoardItem;
import app.items.ListItem;
import app.listeners.CardActionListener;
import app.menu.DeleteMenuAction;
import app.menu.DuplicateMenuAction;
import app.menu.ExportMenuAction;
import app.menu.ShareMenuAction;
import promo.CampaignLoader;

import com.microsoft.appcenter.analytics.Analytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.bootstrap.App;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.adapters.managers.NpaGridLayoutManager;
import sandbox.art.sandbox.api.models.BoardsLiteResponseModel;
import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.events.GameEvent;
import sandbox.art.sandbox.events.StorageEvent;
import sandbox.art.sandbox.events.StorageEventData;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.services.UserEventIntentService;
import sandbox.art.sandbox.user_events.UserEventType;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import userevent.UserEventTracker;

public abstract class BoardsListFragment extends BaseFragment {
    public static final int DEFAULT_POSITION = 0;
    /**
     * Column count, read from the ITEMS_PER_ROW argument in onCreate and changed later only
     * through setItemsPerRow, which also rebuilds the layout manager.
     */
    public int itemsPerRow;
    public BoardsManager loader;
    /**
     * Card spacing in pixels from the board_list_card_padding dimension, set in onViewCreated and
     * reused whenever the spacing decoration is rebuilt.
     */
    public int padding;
    /**
     * Cleared by reloadBoards; reloadAdapterData shows the adapter's loading row only while this
     * is non-null.
     */
    public String pendingQuery;
    public CollectionRepository mediaRepository;
    public RecordStore sourceRepository;
    public RecordStore secondaryRepository;
    public FragmentBoardsListBinding binding;
    public BoardsRepository repository;
    public BoardsListAdapter adapter;
    public RecyclerView recyclerView;
    public AccountRepository dialogHelper;
    public ColoringCallbacks gameFragmentOpener;
    public DeviceStateRepository eventRepository;
    /**
     * While true, reloadBoards does not reload but reschedules itself every 100 ms until it turns
     * false.
     */
    public boolean retryPending = false;
    /**
     * Bound to the main looper, so the delayed reloadBoards attempts run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Per board id, extra board ids that onSimilarClicked appends to the ids it sends with a
     * similar-boards request.
     */
    public static final class PendingUpdates {
        public final HashMap<String, HashSet<String>> pendingByBoard;

        public PendingUpdates() {
            this.pendingByBoard = new HashMap();
        }
    }

    public PendingUpdates pendingUpdates = new PendingUpdates();

    /**
     * This list's card listener; the similar-boards callbacks reach the fragment through it.
     */
    public abstract class Holder extends CardActionListener {
        public final BoardsListFragment fragment = BoardsListFragment.this;
        /** The same fragment, under the name the similar-boards insert (SettingsLoadRunnable) reads. */
        public final BoardsListFragment outer = fragment;
    }

    public abstract void loadBoards();

    public void addMenuItems(ItemMenu menu, Board board) {
    }

    public int getColumnCount() {
        return 0;
    }

    public void clearQuery() {
        this.pendingQuery = null;
    }

    public ChannelType channelType = null;

    /**
     * Wraps every board of the repository in a BoardItem, in the repository's order, passing the
     * repository's source as the second constructor argument, the same slot updateBoard fills from
     * an item's trackingInfo.
     */
    public static ArrayList toBoardItems(BoardRepository repository) {
        ArrayList items = new ArrayList();
        Iterator it = repository.boards.iterator();
        while (it.hasNext()) {
            items.add(new BoardItem((Board) it.next(), repository.source));
        }
        return items;
    }

    /** The header of a search page: how many boards it found. */
    public static String totalBoardsText(BoardRepository repository) {
        // Reads the string through App.getContext(), so it needs no attached fragment; the format
        // argument is the number of boards in the repository.
        return App.getContext().getString(R.string.boards_list_search_result_count, repository.boards.size());
    }

    /**
     * Replaces the whole arguments bundle with one holding only ITEMS_PER_ROW; it has to run
     * before onCreate, which reads the value from getArguments().
     */
    public final void saveItemsPerRow(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("ITEMS_PER_ROW", value);
        setArguments(bundle);
    }

    /**
     * Swaps the board's row in place: indexOfItem gives the adapter position, toDataIndex maps it
     * into the items list, and the new BoardItem keeps the old item's trackingInfo. Returns true
     * whenever the id was found, even if no old item came back, so callers reload only for ids not
     * in the list.
     */
    public final boolean updateBoard(Board board) {
        int index = this.adapter.indexOfItem(0, board.getId());
        if (index >= 0) {
            int dataIndex = this.adapter.toDataIndex(index);
            BoardItem item = (BoardItem) this.adapter.getItem(dataIndex);
            if (item != null) {
                this.adapter.items.set(dataIndex, new BoardItem(board, item.trackingInfo));
                if (board.getPreviewUserMaskPath() != null) {
                    // Evicts Picasso's cached image for the preview mask file so the rebound row
                    // loads the new drawing instead of the cached bitmap.
                    Picasso.get().invalidate(new File(board.getPreviewUserMaskPath()));
                } else {
                    Analytics.trackEvent("USER_MASK_PATH_NOT_FOUND");
                }
                // Notifies by adapter position, not data index, since notifyItemChanged works on
                // adapter positions.
                this.adapter.notifyItemChanged(index);
            } else {
                Analytics.trackEvent("ADAPTER_OLD_ITEM_NOT_FOUND2");
            }
            return true;
        }
        return false;
    }

    public final BoardsListAdapter.BoardViewHolder findViewHolderById(String id) {
        // Returns null when the id is not in the adapter or its row currently has no view holder.
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderForAdapterPosition(this.adapter.indexOfItem(0, id));
        return holder instanceof BoardsListAdapter.BoardViewHolder ? (BoardsListAdapter.BoardViewHolder) holder : null;
    }

    /** findVisibleViewHolder under the name the card transition calls it by. */
    public final BoardsListAdapter.BoardViewHolder findHolder(String id) {
        return findVisibleViewHolder(id);
    }

    /**
     * Unlike findViewHolderById, returns a holder only when the board's position lies between the
     * first and last visible positions; the cast assumes the installed layout manager is a
     * GridLayoutManager.
     */
    public final BoardsListAdapter.BoardViewHolder findVisibleViewHolder(String id) {
        int index = this.adapter.indexOfItem(0, id);
        GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
        boolean visible = index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition();
        if (visible) {
            return (BoardsListAdapter.BoardViewHolder) this.recyclerView.findViewHolderForAdapterPosition(index);
        }
        return null;
    }

    /**
     * UPDATE and UPDATE_ANIMATION both patch the board's row, REMOVE drops it by event.boardId,
     * and any other action is ignored.
     */
    public final void onStorageEvent(StorageEventData event) {
        StorageEvent.Action action = event.action;
        if (action == StorageEvent.Action.UPDATE || action == StorageEvent.Action.UPDATE_ANIMATION) {
            updateBoardInList(event.board);
        } else if (action == StorageEvent.Action.REMOVE) {
            removeBoard(event);
        }
    }

    /**
     * Does nothing without an activity; otherwise the work is posted to the UI thread, so callers
     * on other threads may use it.
     */
    public final void refreshOnUiThread() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Data has arrived, so the empty-state caption goes and every row is rebound.
            if (this.binding != null) {
                this.binding.captionLayout.setVisibility(View.GONE);
            }
            this.adapter.notifyDataSetChanged();
        });
    }

    public void updateBoardInList(Board board) {
        // When the board is not in the list, a full reload picks it up.
        if (!updateBoard(board)) {
            reloadBoards();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate and onViewCreated, so itemsPerRow, recyclerView and padding are
        // already set; the adapter built below needs all three.
        this.repository = AppServices.getBoardsRepository(getActivity().getApplicationContext());
        this.sourceRepository = AppServices.getDefaultRecordStore(getActivity().getApplicationContext());
        this.loader = AppServices.getRawStore(getActivity().getApplicationContext());
        this.secondaryRepository = AppServices.getUserRecordStore(getActivity().getApplicationContext());
        this.mediaRepository = AppServices.getDataStore(getActivity().getApplicationContext());
        this.eventRepository = AppServices.getCacheStore(getActivity().getApplicationContext());
        this.adapter = new BoardsListAdapter(getActivity(), this.recyclerView, this.itemsPerRow);
        boolean z = true;
        // Feature flags follow the concrete subclass: similar boards for BoardListFragment2 and
        // SearchFragment, the collection button for those two plus ColoredBoardsFragment and
        // BoardListFragment, the new badge for BoardListFragment2 only, and search mode for
        // SearchFragment only.
        this.adapter.similarEnabled = (this instanceof BoardListFragment2) || (this instanceof SearchFragment);
        BoardsListAdapter boardsListAdapter = this.adapter;
        if (!(this instanceof BoardListFragment2) && !(this instanceof SearchFragment) && !(this instanceof ColoredBoardsFragment) && !(this instanceof BoardListFragment)) {
            z = false;
        }
        boardsListAdapter.collectionButtonEnabled = z;
        this.adapter.newBadgeEnabled = this instanceof BoardListFragment2;
        this.adapter.searchMode = this instanceof SearchFragment;
        // The adapter calls back into loadBoards when it wants more rows, so the subclass's
        // loadBoards serves both the first load below and later load-more requests.
        this.adapter.loadMoreListener = this::loadBoards;
        this.adapter.listener = createCardListener();
        this.adapter.logTag = getClass().getName();
        this.recyclerView.setAdapter(this.adapter);
        this.dialogHelper = new AccountRepository(getActivity());
        // This is the only decoration added, so it sits at index 0, the one setItemsPerRow
        // replaces.
        this.recyclerView.addItemDecoration(new SpanAwareSpacingDecoration(this.padding));
        loadBoards();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; the result is used only for request code 702 with data
        // attached.
        if (requestCode == 702 && resultCode == -1 && data != null) {
            String targetBoardId = data.getStringExtra("target_board_id");
            Board finusd = this.adapter.findBoard(targetBoardId);
            if (finusd != null) {
                int finusdIndex = this.adapter.indexOfBoard(finusd);
                // The board is reopened only if it is still in the adapter and its row currently
                // has a view holder.
                if (!(finusdIndex == -1 || (BoardsListAdapter.BoardViewHolder) this.recyclerView.findViewHolderForAdapterPosition(finusdIndex) == null)) {
                    openBoard(finusd, false);
                }
            }
            // channelType starts null, so no purchase event is sent unless it has been assigned;
            // the event also needs a board id and a PURCHASE_MODEL extra.
            if (this.channelType != null && targetBoardId != null && data.hasExtra("PURCHASE_MODEL")) {
                String boardId = data.getStringExtra("target_board_id");
                ChannelType type = this.channelType;
                UserEventModel.Purchase purchase = (UserEventModel.Purchase) data.getSerializableExtra("PURCHASE_MODEL");
                UserEventModel model = new UserEventModel();
                model.purchase = purchase;
                UserEventTracker.sendEvent(boardId, model, UserEventType.COLORING_PURCHASED, type);
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ColoringCallbacks, since openBoard goes through it; any
        // other host fails attachment with a RuntimeException.
        if (context instanceof ColoringCallbacks) {
            this.gameFragmentOpener = (ColoringCallbacks) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must implement GameFragmentOpener");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless saveItemsPerRow or another caller set a bundle first; a
        // bundle without ITEMS_PER_ROW yields 0.
        this.itemsPerRow = getArguments().getInt("ITEMS_PER_ROW");
    }

    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching and binds each view by hand; i always holds the id being
        // looked up, so the exception names the first missing view.
        View view = inflater.inflate(R.layout.fragment_boards_list, container, false);
        int i = R.id.caption_layout;
        RelativeLayout relativeLayout = (RelativeLayout) TextSizeUtils.findChildViewById(view, R.id.caption_layout);
        if (relativeLayout != null) {
            i = R.id.caption_text;
            TextView textView = (TextView) TextSizeUtils.findChildViewById(view, R.id.caption_text);
            if (textView != null) {
                i = R.id.filled_background;
                View l = TextSizeUtils.findChildViewById(view, R.id.filled_background);
                if (l != null) {
                    i = R.id.my_recycler_view;
                    RecyclerView recyclerView = (RecyclerView) TextSizeUtils.findChildViewById(view, R.id.my_recycler_view);
                    if (recyclerView != null) {
                        i = R.id.tap_to_retry_view;
                        RelativeLayout relativeLayout2 = (RelativeLayout) TextSizeUtils.findChildViewById(view, R.id.tap_to_retry_view);
                        if (relativeLayout2 != null) {
                            i = R.id.textView4;
                            TextView textView2 = (TextView) TextSizeUtils.findChildViewById(view, R.id.textView4);
                            if (textView2 != null) {
                                i = R.id.textView5;
                                TextView textView3 = (TextView) TextSizeUtils.findChildViewById(view, R.id.textView5);
                                if (textView3 != null) {
                                    // The root of fragment_boards_list must be a RelativeLayout,
                                    // or this cast throws.
                                    RelativeLayout root = (RelativeLayout) view;
                                    this.binding = new FragmentBoardsListBinding(root, relativeLayout, textView, l, recyclerView, relativeLayout2, textView2, textView3);
                                    return root;
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Code that may run after this point, such as refreshOnUiThread, checks binding for null.
        this.binding = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // openBoard checks this for null, so taps arriving after detach open nothing.
        this.gameFragmentOpener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameEvent(GameEvent event) {
        GameEvent.Action action = event.action;
        // The adapter is null before onActivityCreated, so earlier events are ignored; START turns
        // animation on for every bound card and hint, STOP turns it off.
        if (action == GameEvent.Action.START && this.adapter != null) {
            Iterator it = this.adapter.boundBoardHolders.iterator();
            while (it.hasNext()) {
                BoardsListAdapter.BoardViewHolder holder = (BoardsListAdapter.BoardViewHolder) it.next();
                holder.draweeBinder.setAnimating(true);
                // 0 is View.VISIBLE: the pulse on a card's collection button is resumed only when
                // that button is shown.
                if (holder.collectionButton.getVisibility() == 0 && holder.collectionButton.getVisibility() == 0) {
                    holder.pulseAnimation.resume();
                }
            }
            HintAdapter hintAdapter = this.adapter.hintAdapter;
            if (hintAdapter != null) {
                Iterator it2 = hintAdapter.boundHolders.iterator();
                while (it2.hasNext()) {
                    ((HintAdapter.HintViewHolder) it2.next()).animationController.setAnimating(true);
                }
            }
        } else if (action == GameEvent.Action.STOP && this.adapter != null) {
            Iterator it3 = this.adapter.boundBoardHolders.iterator();
            while (it3.hasNext()) {
                BoardsListAdapter.BoardViewHolder holder2 = (BoardsListAdapter.BoardViewHolder) it3.next();
                holder2.draweeBinder.setAnimating(false);
                // Mirrors START: the pulse is paused only where the collection button is visible.
                if (holder2.collectionButton.getVisibility() == 0 && holder2.collectionButton.getVisibility() == 0) {
                    holder2.pulseAnimation.pause();
                }
            }
            HintAdapter hintAdapter2 = this.adapter.hintAdapter;
            if (hintAdapter2 != null) {
                Iterator it4 = hintAdapter2.boundHolders.iterator();
                while (it4.hasNext()) {
                    ((HintAdapter.HintViewHolder) it4.next()).animationController.setAnimating(false);
                }
            }
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, which builds the adapter and adds the spacing decoration
        // using this padding.
        this.padding = (int) getResources().getDimension(R.dimen.board_list_card_padding);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        getActivity();
        this.recyclerView.setLayoutManager(new NpaGridLayoutManager(this.itemsPerRow));
        this.recyclerView.setHasFixedSize(true);
        // Keeps at most two off-screen item views in the cache before they go to the recycled
        // pool.
        this.recyclerView.setItemViewCacheSize(2);
        // Any change of scroll state cancels the repository's in-flight similar-boards call.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                retrofit2.Call<BoardsLiteResponseModel> call = BoardsListFragment.this.repository.similarBoardsCall;
                if (call != null) {
                    call.cancel();
                }
            }
        });
        this.binding.retryLayout.setVisibility(View.GONE);
        // With change animations off, in-place updates such as updateBoard's notifyItemChanged
        // rebind rows without a change animation.
        DefaultItemAnimator noChangeItemAnimator = new NoChangeItemAnimator();
        noChangeItemAnimator.setSupportsChangeAnimations(false);
        this.recyclerView.setItemAnimator(noChangeItemAnimator);
    }

    public final void openBoard(Board board, boolean replace) {
        if (this.gameFragmentOpener != null) {
            // Looks the board up again by id in the adapter to read its row's trackingInfo; the
            // channel passed on is SEARCH or FEED only when that info exists, and null otherwise.
            ListItem item = this.adapter.getItem(this.adapter.toDataIndex(this.adapter.indexOfBoard(this.adapter.findBoard(board.getId()))));
            ChannelType channelType = null;
            if ((item instanceof BoardItem) && ((BoardItem) item).trackingInfo != null) {
                if (this instanceof SearchFragment) {
                    channelType = ChannelType.SEARCH;
                } else if (this instanceof BoardListFragment2) {
                    channelType = ChannelType.FEED;
                }
            }
            // Passes this fragment and the replace flag to the host; the last argument is always
            // false here.
            this.gameFragmentOpener.openBoard(board, channelType, this, replace, false);
        }
    }

    public void reloadBoards() {
        // With retryPending set, every callback and message on handler is removed, not only
        // earlier reload attempts, and one new attempt is posted 100 ms later; otherwise the query
        // is cleared, the adapter emptied and loading starts over.
        if (this.retryPending) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler.postDelayed(this::reloadBoards, 100);
            return;
        }
        clearQuery();
        this.adapter.clearBoards();
        loadBoards();
    }

    public void removeBoard(StorageEventData event) {
        int index = this.adapter.indexOfItem(0, event.boardId);
        if (index >= 0) {
            this.adapter.removeItem(this.adapter.toDataIndex(index));
            // Removing the last board, taking the data size from 1 to 0, switches to the empty
            // state.
            if (this.adapter.getDataSize() == 0) {
                showEmptyState();
            }
        }
    }

    public final void setItemsPerRow(int value) {
        // No-op when the count is unchanged; otherwise a new layout manager is installed and the
        // spacing decoration is rebuilt if one exists.
        if (this.itemsPerRow != value) {
            this.itemsPerRow = value;
            if (this.recyclerView != null) {
                getActivity();
                this.recyclerView.setLayoutManager(new NpaGridLayoutManager(value));
                if (this.recyclerView.getItemDecorationCount() > 0) {
                    RecyclerView recyclerView = this.recyclerView;
                    recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
                    this.recyclerView.addItemDecoration(new SpanAwareSpacingDecoration(this.padding));
                }
            }
            if (this.adapter != null) {
                this.adapter.logState("setItemsPerRow");
                BoardsListAdapter boardsListAdapter = this.adapter;
                boardsListAdapter.spanCount = value;
                // The adapter takes the new layout manager from the RecyclerView, because the one
                // it held was replaced above, and sets its span lookup on it.
                boardsListAdapter.gridLayoutManager = (GridLayoutManager) boardsListAdapter.recyclerView.getLayoutManager();
                boardsListAdapter.gridLayoutManager.setSpanSizeLookup(new CollectionSpanSizeLookup(boardsListAdapter));
                RecyclerView.RecycledViewPool pool = boardsListAdapter.recyclerView.getRecycledViewPool();
                // Pooled holders and the bound-holder set belong to the old grid and are dropped
                // before notifyDataSetChanged rebinds every row at the new span count; onGameEvent
                // then reaches only holders bound after this.
                pool.clear();
                boardsListAdapter.boundBoardHolders.clear();
                boardsListAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void reloadAdapterData() {
        if (this.pendingQuery == null) {
            this.adapter.disableLoading();
        } else {
            this.adapter.enableLoading();
        }
    }

    /**
     * Shows the message as the list's top row.
     */
    public void showError(String message) {
        this.adapter.setTopMessage(message);
    }

    public final void showEmptyState() {
        if (getActivity() != null) {
            // Posted to the UI thread so background work may call it; nothing happens without an
            // activity.
            getActivity().runOnUiThread(new EmptyStateAction(this, 2));
        }
    }

    public final void showBoardMenu(Board board) {
        // Share is always offered; Duplicate when the board is not shared content, or is shared
        // common content, and is not an image-editor board; Delete once the stats count a colored
        // non-zero pixel; Export only in ColoredBoardsFragment for shared, editor or imported
        // boards. A shared imported board with nothing colored there gets Share and Export, plus
        // whatever addMenuItems adds.
        ItemMenu menu = new ItemMenu(getActivity());
        menu.addItem(new ShareMenuAction(getActivity(), board));
        if ((!board.hasProperty(Board.Property.SHARED_CONTENT) || board.hasProperty(Board.Property.SHARED_COMMON_CONTENT)) && !board.hasProperty(Board.Property.IMAGE_EDITOR)) {
            menu.addItem(new DuplicateMenuAction(getActivity(), board, this.repository));
        }
        if (board.getStat() != null && board.getStat().getNonZeroPixelsColored() > 0) {
            menu.addItem(new DeleteMenuAction(getActivity(), board, this.repository));
        }
        if ((board.hasProperty(Board.Property.SHARED_CONTENT) || board.hasProperty(Board.Property.IMAGE_EDITOR) || board.hasProperty(Board.Property.ANDROID_IMPORTED)) && (this instanceof ColoredBoardsFragment)) {
            menu.addItem(new ExportMenuAction(getActivity(), board, this.repository, this.secondaryRepository));
        }
        addMenuItems(menu, board);
        menu.show();
    }

    public CardActionListener createCardListener() {
        return new Holder() {
            @Override
            public final void onItemClick(BoardsListAdapter.BoardViewHolder boardViewHolder, Integer num) {
                // num is used directly as an index into the adapter's data.
                ListItem item = BoardsListFragment.this.adapter.getItem(num);
                if (item instanceof BoardItem) {
                    final Board board = ((BoardItem) item).board;
                    BoardsListFragment boardsListFragment = BoardsListFragment.this;
                    // Open events are logged only for rows with tracking info and only in the feed
                    // or search fragment; the preview-tap event below needs no tracking info.
                    if (((BoardItem) item).trackingInfo != null) {
                        if (boardsListFragment instanceof BoardListFragment2) {
                            UserEventIntentService.logOpen(boardsListFragment.getContext().getApplicationContext(), Collections.singletonList(((BoardItem) item).getId()), ChannelType.FEED, ((BoardItem) item).trackingInfo);
                        } else if (boardsListFragment instanceof SearchFragment) {
                            UserEventIntentService.logOpen(boardsListFragment.getContext().getApplicationContext(), Collections.singletonList(((BoardItem) item).getId()), ChannelType.SEARCH, ((BoardItem) item).trackingInfo);
                        }
                    }
                    BoardsListFragment boardsListFragment2 = BoardsListFragment.this;
                    String boardId = board.getId();
                    boardsListFragment2.getClass();
                    if (boardsListFragment2 instanceof BoardListFragment2) {
                        UserEventTracker.sendColoringPreviewTapped(boardId, ChannelType.FEED);
                    } else if (boardsListFragment2 instanceof SearchFragment) {
                        UserEventTracker.sendColoringPreviewTapped(boardId, ChannelType.SEARCH);
                    }
                    // Opening continues through requestAccount with a CampaignLoader built from
                    // this fragment and the board.
                    BoardsListFragment.this.dialogHelper.requestAccount(new CampaignLoader(1, BoardsListFragment.this, board));
                }
            }

            @Override
            public final void onItemLongClick(BoardsListAdapter.BoardViewHolder boardViewHolder, Integer num) {
                ListItem item = BoardsListFragment.this.adapter.getItem(num);
                if (item instanceof BoardItem) {
                    BoardsListFragment.this.showBoardMenu(((BoardItem) item).board);
                }
            }

            @Override
            public final void onSimilarClicked(BoardsListAdapter.BoardViewHolder boardViewHolder, Integer num) {
                ListItem item = BoardsListFragment.this.adapter.getItem(num);
                if (item instanceof BoardItem) {
                    Board board = ((BoardItem) item).board;
                    // The similar button runs its loading animation while the request is in
                    // flight.
                    boardViewHolder.similarButton.startAnimation(AnimationUtils.loadAnimation(boardViewHolder.adapter.activity, R.anim.scale_similar_loading));
                    BoardsListFragment boardsListFragment = BoardsListFragment.this;
                    // The ids sent are those of boards up to four rows either side of the tapped
                    // one: with 3 columns and num 20, indices 8 through 31, clamped to 0 and the
                    // data size.
                    int itemsAround = boardsListFragment.adapter.spanCount * 4;
                    final ArrayList<String> items = new ArrayList<>();
                    int fromPosition = Math.max(0, num - itemsAround);
                    int toPosition = Math.min(num + itemsAround, boardsListFragment.adapter.getDataSize());
                    // Collect ids of the boards around the tapped one
                    for (int i = fromPosition; i < toPosition; i++) {
                        ListItem boardAt = boardsListFragment.adapter.items.get(i);
                        if (boardAt instanceof BoardItem) {
                            Board boardAtPosition = ((BoardItem) boardAt).board;
                            if (boardAtPosition.getId() != null) {
                                items.add(boardAtPosition.getId());
                            }
                        }
                    }
                    PendingUpdates pendingUpdates = BoardsListFragment.this.pendingUpdates;
                    String boardId = board.getId();
                    pendingUpdates.getClass();
                    ArrayList<String> pendingBoardIds = new ArrayList<>();
                    // Extra ids recorded for this board in pendingUpdates are appended after the
                    // window's ids and also handed to the callback.
                    HashSet<String> pendingItems = pendingUpdates.pendingByBoard.get(boardId);
                    if (pendingItems != null) {
                        pendingBoardIds.addAll(pendingItems);
                    }
                    if (!pendingBoardIds.isEmpty()) {
                        items.addAll(pendingBoardIds);
                    }
                    BoardsRepository boardsRepository = BoardsListFragment.this.repository;
                    String id = board.getId();
                    BoardLoadCallback boardLoadCallback = new BoardLoadCallback(this, pendingBoardIds, items, board, num, boardViewHolder);
                    MultiCallback errorCallback = new MultiCallback(this, 6);
                    // Only one similar-boards call is kept running: the previous one is cancelled
                    // before the new request is queued through requestRestrictedApi.
                    retrofit2.Call<BoardsLiteResponseModel> call = boardsRepository.similarBoardsCall;
                    if (call != null) {
                        call.cancel();
                    }
                    boardsRepository.boardStorage.requestRestrictedApi(new SimilarBoardsRequest(boardsRepository, id, items, boardLoadCallback, errorCallback));
                }
            }

            @Override
            public final void onItemBound(Integer num) {
            }
        };
    }
}

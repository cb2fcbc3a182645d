/*
 * Turns the board detail screen into a secret-board variant: it inflates the secret layout, wires
 * a ColorSearchController to the game view and search button, and keeps the game view transparent
 * until hidePlaceholder fades it in. With a boards loader and arguments, onViewCreated runs a
 * SecretCardHolder transition merged with loading the board. Without them, it loads the board at
 * once and shows the controls. boardController is paused when the fragment is dismissed or the
 * sound fragment is hidden, and resumed when the sound panel is shown.
 */
package app.animation.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.analytics.Analytics;
import app.boards3.HideViewListener;
import app.board.transition.SecretCardHolder;
import app.callbacks.ClickDispatcher3;
import app.core.CallbackDispatcher;
import app.events.MultiCallback;
import io.reactivex.Completable;
import app.sandbox.boards.BoardEditor;
import app.sandbox.boards.NewBoardEditor;
import app.search.ColorSearchController;
import app.tasks.ResultHandler;
import io.reactivex.internal.observers.CallbackCompletableObserver;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ClickDispatcher;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public class GameBoardFragment extends BoardDetailFragment {

    // Controls
    public RelativeLayout controlsLayout;
    public ImageButton searchButton;
    /**
     * Set true in initSoundPanel once the board service reports completion; nothing here sets it
     * back to false.
     */
    public boolean isCompleted;

    @Override public final void prepareBoard() {
        super.prepareBoard();

        // onBoardReady, onDismissed, hideSoundFragment and showSoundPanel all use boardController,
        // so they rely on this having run first.
        boardController = new ColorSearchController(gameView, searchButton);
        boardController.zoomFactor = 1.7F;
    }

    @Override public final void setupPanel() {
        // Alpha 0 keeps the game view invisible until hidePlaceholder sets it back to 1, and a
        // panel height of 0 collapses the sliding panel.
        gameView.setAlpha(0f);
        slidingLayout.setPanelHeight(0);
        notifyHostReady();
    }

    @SuppressLint("ClickableViewAccessibility") @Override public final void onBoardReady() {
        // The board service is handed to the view and the controller before bind is called.
        gameView.setBoardService(boardService);
        boardController.boardService = boardService;
        boardController.bind();
        boardService.listeners.add(new BoardUpdateCallback(this, 0));
        dragArea.setOnClickListener(new ClickDispatcher(this, 7));

        gameView.setOnTouchListener(new GameTouchListener(this));
        updateLayoutSize();
        setupColorPicker();

        // Any earlier adapter is removed first, so a repeated onBoardReady leaves exactly one
        // adapter forwarding scale events.
        gameView.surfaceListeners.removeIf(GameSurfaceAdapter.class::isInstance);
        gameView.surfaceListeners.add(new GameSurfaceAdapter(this));

        // A board that already has its first pixel set counts as revealed; initSoundPanel makes
        // the same check.
        if (boardService.board.getStat().isFirstPixelSet() && previewHelper instanceof SecretCardHolder) {
            ((SecretCardHolder) previewHelper).secretShown = true;
        }
    }

    @Override public final void setupPaletteLayout() {
        // No op
    }

    @Override public final void initSoundPanel() {
        super.initSoundPanel();
        if (board.getStat().isStarted()) {
            Analytics.logEvent("s_board_start", board.getId());
        }
        if (boardService.isComplete()) {
            Analytics.logEvent("s_board_end", board.getId());
            isCompleted = true;
        }

        // Secret
        if (boardService.board.getStat().isFirstPixelSet() && previewHelper instanceof SecretCardHolder) {
            ((SecretCardHolder) previewHelper).secretShown = true;
        }
    }

    @SuppressLint("AutoDispose")
    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Secret
        setupPanel();
        if (boardsLoader != null && getArguments() != null) {
            SecretCardHolder cardHolder = new SecretCardHolder(
                    view, getArguments().getString("BOARD_ID"), boardsLoader);
            previewHelper = cardHolder;

            // mergeArray subscribes to the transition and the board load together and completes
            // only when both have completed.
            Completable operation = Completable.mergeArray(cardHolder.createDelayedTransition(), getBoardSingle());
            CallbackCompletableObserver observer = new CallbackCompletableObserver(
                    new CallbackDispatcher(this, 9), new MultiCallback(this, 12));
            operation.subscribe(observer);
            pendingObserver = observer;
        } else {
            // With no transition to wait for, the sliding layout and controls are made fully
            // opaque straight away.
            loadPlaceholderOrBoard();
            slidingLayout.setAlpha(1f);
            controlsLayout.setAlpha(1f);
            loadBoard();
        }
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secret, container, false);
        final RelativeLayout viewContainer = view.findViewById(R.id.root_container);
        // The game layout is inserted at index 0, so RelativeLayout draws it beneath the other
        // children of root_container.
        viewContainer.addView(this.getLayoutInflater().inflate(R.layout.game_layout_secret, null), 0);

        bindViews(view);
        controlsLayout = view.findViewById(R.id.controls);
        searchButton = view.findViewById(R.id.search_color);
        // The search button is looked up again only to attach a click listener that routes through
        // ClickDispatcher3 with code 6.
        view.findViewById(R.id.search_color).setOnClickListener(new ClickDispatcher3(this, 6));
        return view;
    }

    @Override public final void onDestroyView() {
        // The placeholder's running animations are stopped before the views are torn down.
        if (placeholder != null) {
            placeholder.imageView.clearAnimation();
            placeholder.imageView.animate().cancel();
        }
        super.onDestroyView();
        super.clearViews();

        controlsLayout = null;
        searchButton = null;
    }

    @Override public final void onDismissed() {
        super.onDismissed();
        boardController.pause();
    }

    // Color Picker
    @Override public final void setupColorPicker() {
        // putPixelMode toggles previewHelper2 and is also copied to the game controller's
        // pixelPending below.
        if (putPixelMode) {
            previewHelper2.show();
        } else {
            previewHelper2.hide();
        }
        if (isSoundLoading) {
            // The draw listener is installed only while sound is loading, and only if the game
            // view exists.
            ResultHandler drawListener = new ResultHandler(6, this, board.getId());
            if (gameView != null) {
                gameView.setOnDrawListener(drawListener);
            }
        }

        gameView.getGameController().pixelPending = putPixelMode;
        if (board.canUseUIEffect()) {
            loadPurchaseInfo();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The offer handler runs at most once, because it is cleared after it runs and later
        // resumes find it null.
        if (offerHandler != null) {
            offerHandler.run();
            offerHandler = null;
        }
    }

    @Override public final RecordFragment createRecordFragment() {
        return RecordFragment.newInstance(
                boardService.board.getId(), false, boardService.board.isAnimated(), null, channelType);
    }

    @Override public final void hideSoundFragment() {
        super.hideSoundFragment();
        boardController.pause();
    }

    @Override public final void hidePlaceholder() {
        gameView.setAlpha(1f);
        // A visible placeholder fades out over 300 ms and HideViewListener handles it afterwards;
        // otherwise previewHelper is hidden.
        if (placeholder != null && placeholder.imageView.getVisibility() == View.VISIBLE) {
            placeholder.imageView.clearAnimation();
            placeholder.imageView.animate().alpha(0f).setDuration(300).setListener(new HideViewListener(placeholder)).start();
        } else if (previewHelper != null) {
            previewHelper.hide();
        }
    }

    @Override public final void showSoundPanel() {
        super.showSoundPanel();
        boardController.resume();
    }

    @Override public final BoardEditor createEditor() {
        return new NewBoardEditor(board, boardsRepository, boardDataSource);
    }
}

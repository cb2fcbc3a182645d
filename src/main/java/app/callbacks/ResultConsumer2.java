/*
 * Receives one result value and applies it to a target chosen by the type code; each code fixes
 * both the class of the stored source and the expected type of the value. The cases cover a
 * collection picker's selection, settings and session account updates, board list paging, preset
 * delivery, recovery of the animation screen after an error, a countdown label, new animation
 * frames, and filling in missing board previews.
 */
package app.callbacks;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.time.DurationFormatUtils;

import app.adapters.BoardCollectionAdapter;
import app.adapters.FrameStripAdapter;
import app.animation.fragments.ColoringBoardFragment;
import app.animation.fragments.FrameAnimationFragment;
import app.boards3.BoardListFragment;
import app.core.ResponseParser;
import sandbox.art.sandbox.repositories.entities.BoardCollection;
import app.functions.PurchaseCallback;
import app.logging.Logger2.ErrorLogger;
import app.sandbox.client.SandboxClient;
import app.sync2.CollectionStore;
import app.timers.CountdownBinder;
import app.viewmodel.MainViewModel;

import sandbox.art.sandbox.activities.CollectionChoiceActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import app.boards.PagedResult;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

public final class ResultConsumer2 implements PurchaseCallback {
    public final int type;
    public final Object source;

    public ResultConsumer2(Object source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final void accept(final Object obj) throws Exception {
        switch (this.type) {
            case 0: {
                final CollectionChoiceActivity collectionChoiceActivity = (CollectionChoiceActivity) this.source;
                // The new collection is appended last, so getItemCount() - 1 selects it as long as
                // the adapter counts exactly these items. For example, with 3 items before the
                // append, the new one sits at index 3.
                collectionChoiceActivity.adapter.collections.items.add((BoardCollection) obj);
                final BoardCollectionAdapter adapter = collectionChoiceActivity.adapter;
                adapter.selectedPosition = adapter.getItemCount() - 1;
                return;
            }
            case 1: {
                final SettingsActivity settingsActivity = (SettingsActivity) this.source;
                settingsActivity.refreshAccount();
                return;
            }
            case 2: {
                final SandboxClient sandboxClient = (SandboxClient) this.source;
                final Account account = (Account) obj;
                // Locking on the client keeps the session null check and the assignment together
                // for code that locks the same object. With no session, the account is dropped.
                synchronized (sandboxClient) {
                    if (sandboxClient.session != null) {
                        sandboxClient.session.account = account;
                    }
                    return;
                }
            }
            case 3: {
                ((ResponseParser) this.source).showPopup(0);
                return;
            }
            case 4: {
                final BoardListFragment boardListFragment = (BoardListFragment) this.source;
                final BoardRepository pagedResult = (BoardRepository) obj;
                // An empty page with no next cursor means the query has no results at all, so the
                // cursor is cleared and the empty state shown. Otherwise the next cursor is kept
                // for the following page and the boards are appended.
                if (pagedResult.boards.size() == 0 && pagedResult.nextCursor == null) {
                    boardListFragment.pendingQuery = null;
                    boardListFragment.adapter.clearBoards();
                    boardListFragment.showEmptyState();
                    boardListFragment.reloadAdapterData();
                }
                else {
                    boardListFragment.refreshOnUiThread();
                    boardListFragment.pendingQuery = pagedResult.nextCursor;
                    boardListFragment.reloadAdapterData();
                    boardListFragment.adapter.appendItems(BoardListFragment.toBoardItems(pagedResult));
                }
                return;
            }
            case 5: {
                final MainViewModel mainViewModel = (MainViewModel) this.source;
                final List list = (List) obj;
                mainViewModel.presets.setValue(list);
                return;
            }
            case 6: {
                final ColoringBoardFragment coloringBoardFragment = (ColoringBoardFragment) this.source;
                coloringBoardFragment.presets = (BoardRepository) obj;
                // Presets are always stored here, but the "also like" section is built only once
                // the board service reports completion.
                if (coloringBoardFragment.boardService.isComplete()) {
                    coloringBoardFragment.setupAlsoLike();
                }
                return;
            }
            case 7: {
                final FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) this.source;
                final Throwable t = (Throwable) obj;
                // The error path restores full opacity on the three layouts, hides loading and
                // logs the throwable, so the screen stays usable.
                frameAnimationFragment.slidingLayout.setAlpha(1.0f);
                frameAnimationFragment.animationLayout.setAlpha(1.0f);
                frameAnimationFragment.controlsLayout.setAlpha(1.0f);
                frameAnimationFragment.hideLoading();
                ErrorLogger.log(t);
                return;
            }
            case 8: {
                final CountdownBinder countdown = (CountdownBinder) this.source;
                long n2;
                // Remaining time is endTime minus now, clamped to zero once the end has passed.
                long n = n2 = countdown.endTime - System.currentTimeMillis();
                if (n < 0L) {
                    n2 = 0L;
                }
                long n3 = n2;
                // anything under a minute still shows as one minute
                if (n2 > 0L) {
                    n3 = n2;
                    if (n2 < 60000L) {
                        n3 = 60000L;
                    }
                }
                // For example, 30000 ms left is raised to 60000 ms and shown as 00d:00h:01m. 90000
                // ms also shows 00d:00h:01m, because leftover seconds are dropped.
                countdown.textView.setText(DurationFormatUtils.formatDuration(n3, "dd'd':HH'h':mm'm'"));
                if (countdown.pendingAnimation == null) {
                    // n is reused as a flag: 1 when the countdown has ended, 0 while it runs. A
                    // new animation is queued only when none is pending. The finished animation is
                    // queued unless the view's current animation lasts 250 ms, and the running
                    // animation unless it lasts 450 ms.
                    if (n3 == 0L) {
                        n = 1L;
                    }
                    else {
                        n = 0L;
                    }
                    if (n != 0L && countdown.textView.getAnimation().getDuration() != 250L) {
                        countdown.pendingAnimation = countdown.finishedAnimation;
                    }
                    if (n == 0L && countdown.textView.getAnimation().getDuration() != 450L) {
                        countdown.pendingAnimation = countdown.runningAnimation;
                    }
                }
                return;
            }
            case 9: {
                final FrameStripAdapter.FrameViewHolder frameViewHolder = (FrameStripAdapter.FrameViewHolder) this.source;
                final AnimatedFrame animatedFrame = (AnimatedFrame) obj;
                // The frame is indexed by id and announced on the adapter's subject. Its duration
                // is divided by 1000 before durationFormat is applied, so 1500 becomes 1.5.
                frameViewHolder.adapter.framesById.put(animatedFrame.getId(), animatedFrame);
                frameViewHolder.adapter.frameAddedSubject.onNext(animatedFrame);
                frameViewHolder.durationView.setText(frameViewHolder.adapter.durationFormat.format(animatedFrame.getDuration() / 1000.0));
                return;
            }
            default: {
                final CollectionStore collectionStore = (CollectionStore) this.source;
                final Board board = (Board) obj;
                boolean update = false;
                // Gray and user-mask previews are generated separately, only when missing. The
                // board is saved once if at least one was generated, so a board that already has
                // both is not written again.
                if (board.getPreviewGray() == null) {
                    BoardPreviewGenerator.generate(board, Collections.singletonList(BoardPreviewGenerator.Type.GRAY));
                    update = true;
                }
                if (board.getPreviewUserMask() == null) {
                    BoardPreviewGenerator.generate(board, Collections.singletonList(BoardPreviewGenerator.Type.MASK));
                    update = true;
                }
                if (update) {
                    collectionStore.boardsRepository.saveBoard(board);
                }
                return;
            }
        }
    }
}

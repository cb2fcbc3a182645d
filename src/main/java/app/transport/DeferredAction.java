/*
 * Packs three untyped values and runs one of four unrelated actions on them, chosen by which
 * interface method the caller invokes. Each method casts the fields to its own types, so values
 * built for one action and passed to another throw ClassCastException. subscribe animates a board
 * card from its preview back to its place in the list and passes the emitter to the animation
 * listener. execute persists a transport event and records it as processed. apply submits a
 * tapped-notification event through the restricted API, and run saves an animated frame index to a
 * file.
 */
package app.transport;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;

import app.adapters.BoardsListAdapter;
import app.boards.AnimatedFrameStore;
import app.board.transition.BoardCard;
import app.board.transition.ViewAnimatorListener;
import app.board.transition.PreviewUpdateListener;
import app.callbacks.AnimatorUpdateDispatcher;
import app.functions.ActionTask;
import app.functions.Consumer;
import display.DisplayUtils;
import app.scene.FloatPoint;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.gson.Gson;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.io.IOException;

import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.entities.AnimatedFrameIndex;
import sandbox.art.sandbox.repositories.entities.Board;

public final class DeferredAction implements SynchronizationGuard.CriticalSection, ActionTask, CompletableOnSubscribe, Consumer {
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void subscribe(CompletableEmitter callback) {
        BoardCard card = (BoardCard) first;
        Board board = (Board) second;
        Bitmap preview = (Bitmap) third;
        // Running animations are cancelled first so they do not compete with the ones started
        // below.
        card.cancelAnimations();
        card.setPreview(board, preview);
        if (card.gameView != null) {
            FloatPoint cardSize = card.gameView.getGameController().state.scrollOffset;
            float width = cardSize.pointX;
            float height = cardSize.pointY;
            // Scaling is skipped unless both dimensions are positive, which keeps the card from
            // being scaled to zero.
            if (width > 0.0F && height > 0.0F) {
                // Example: a 400x600 area with a 200x200 card layout gives size 400, scale 2 and
                // translation (0, 100), which centres the square card in the area.
                float size = Math.min(width, height);
                float scaleX = size / card.rootCardView.getLayoutParams().width;
                float scaleY = size / card.rootCardView.getLayoutParams().height;
                card.rootCardView.setScaleX(scaleX);
                card.rootCardView.setScaleY(scaleY);
                card.rootCardView.setTranslationX((width - size) / 2.0F);
                card.rootCardView.setTranslationY((height - size) / 2.0F);
            }
        }
        card.rootCardView.setVisibility(View.VISIBLE);
        BoardsListAdapter.BoardViewHolder cardViewHolder = card.dataSource.findVisibleViewHolder(card.boardId);
        int[] animationStartCoords = card.computeLocation(cardViewHolder);
        // Over 300 ms the card moves to its list slot at scale 1. The listener receives the
        // emitter, so completion is signalled from there.
        card.rootCardView.animate()
                .setInterpolator(card.decelerateInterpolator)
                .setDuration(300L)
                .translationX(animationStartCoords[0])
                .translationY(animationStartCoords[1])
                .scaleX(1.0F)
                .scaleY(1.0F)
                .setUpdateListener(new AnimatorUpdateDispatcher(card, 2))
                .setListener(new ViewAnimatorListener(cardViewHolder, callback))
                .start();
        // Starts 200 ms in and lasts 100 ms, so it ends together with the 300 ms card move.
        card.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        card.animator.setStartDelay(200L);
        card.animator.setDuration(100L);
        card.animator.setInterpolator(card.decelerateInterpolator);
        card.animator.addUpdateListener(new PreviewUpdateListener(card, 0));
        card.animator.start();
        if (card.animationLayout != null) {
            // The overlay layers fade out quickly, within 75 ms; animationLayout is faded only
            // when it exists.
            card.animationLayout.animate()
                    .setInterpolator(card.decelerateInterpolator)
                    .alpha(0.0F)
                    .setDuration(75L)
                    .start();
        }
        card.slidingLayout.animate()
                .setInterpolator(card.decelerateInterpolator)
                .alpha(0.0F)
                .setDuration(75L)
                .start();
        card.controlsLayout.animate()
                .setInterpolator(card.decelerateInterpolator)
                .alpha(0.0F)
                .setDuration(75L)
                .start();
    }

    @Override
    public final Object execute() {
        EventScheduler scheduler = (EventScheduler) first;
        TransportContext transportContext = (TransportContext) second;
        EventInternal event = (EventInternal) third;
        // The event is persisted before it is counted as processed. Both steps run inside the
        // guard's critical section.
        scheduler.synchronizer.persist(transportContext, event);
        scheduler.eventStore.onItemProcessed(transportContext, 1);
        return null;
    }

    public DeferredAction(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object apply(Object service) {
        String appId = (String) first;
        Gson gson = (Gson) second;
        DisplayUtils campaignData = (DisplayUtils) third;
        SandboxRestrictedAPI api = (SandboxRestrictedAPI) service;
        int i = MainScreenActivity.screenId;
        // The campaign data is sent as a JSON string produced by Gson.
        return api.submitCampaignEvent(appId, "PUSH_NOTIFICATION_TAPPED", gson.toJson(campaignData));
    }

    @Override
    public final void run() throws IOException {
        AnimatedFrameStore queueStore = (AnimatedFrameStore) first;
        String fileToWrite = (String) second;
        AnimatedFrameIndex frameIndex = (AnimatedFrameIndex) third;
        queueStore.fileStore.saveIndex(fileToWrite, frameIndex);
    }
}

/*
 * Routes a click to one of several activities, fragments, view holders or views, chosen by the
 * integer kind fixed at construction, and casts target to the type that kind expects. Kinds 0 to 8
 * each have their own branch, and any other value falls through to the dragging-panel branch,
 * which opens the promo screen. Because target is held as Object, a kind paired with the wrong
 * target type fails with a ClassCastException only when the view is clicked. The branches for view
 * holders read the adapter position first and ignore the click when it is -1.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import listeners.SettingsCallback;
import settings.ListItem;
import promo.PanelListener;
import promo.PromoBannerController;
import app.animation.fragments.BaseGameFragment;
import app.animation.fragments.ColoringBoardFragment;
import app.animation.fragments.EditFrameDialog;
import app.animation.fragments.TaskCallable;
import app.animation.fragments.FrameAnimationFragment;
import app.adapters.AlsoLikeAdapter;
import app.adapters.BoardsListAdapter;
import app.adapters.SettingsAdapter;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.PromoActivity;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.adapters.models.Settings;
import sandbox.art.sandbox.views.DraggingPanel;

/**
 * Each instance binds one kind to one target, and nothing checks that the pair matches, so whoever
 * creates it must choose the target type the kind casts to.
 */
public final class ClickDispatcher2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 to 8 are handled one by one, and every other value behaves
     * like the dragging-panel case.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        // Kind 1 is handled by the final else at the bottom, because the first test after 0 is i
        // != 1.
        int i = this.kind;
        if (i == 0) {
            InAppActivity inAppActivity = (InAppActivity) this.target;
            inAppActivity.startPurchase();
        } else if (i != 1) {
            if (i == 2) {
                BaseGameFragment baseGameFragment = (BaseGameFragment) this.target;
                // The sound panel toggles only when the sound fragment exists and the board
                // controller is ready; otherwise the click does nothing.
                if (baseGameFragment.soundFragment != null && baseGameFragment.boardController.ready) {
                    if (!baseGameFragment.soundPanelVisible) {
                        baseGameFragment.showSoundPanel();
                    } else {
                        baseGameFragment.hideSoundFragment();
                    }
                }
            } else if (i == 3) {
                EditFrameDialog editFrameDialog = (EditFrameDialog) this.target;
                EditFrameDialog.FrameEditCallback frameEditCallback = editFrameDialog.callback;
                if (frameEditCallback != null) {
                    // The edit callback must be a FrameAnimationFragment, since it is cast
                    // directly to that type.
                    FrameAnimationFragment fragment = (FrameAnimationFragment) frameEditCallback;
                    FragmentActivity activity = fragment.getActivity();
                    // A detached fragment returns a null activity, so the null check below skips
                    // the confirmation dialog and only the edit dialog is dismissed.
                    Reference<FragmentActivity> reference = new WeakReference<>(activity);
                    TaskCallable frameAction = new TaskCallable(fragment, 1);
                    if (reference.get() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(reference.get());
                        builder.setMessage(R.string.confirmation_dialog_text);
                        // The positive button hands a TaskCallable of kind 1 for the fragment to
                        // MultiActionClickListener, and the negative button only dismisses the
                        // dialog.
                        builder.setPositiveButton(R.string.confirmation_dialog_positive, new MultiActionClickListener(frameAction, 1));
                        builder.setNegativeButton(R.string.confirmation_dialog_negative, new DismissDialogListener(3));
                        builder.show();
                    }
                }
                // The edit dialog is dismissed in every case, so a confirmation shown above stays
                // open on its own after it.
                editFrameDialog.dismiss();
            } else if (i == 4) {
                FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) this.target;
                frameAnimationFragment.togglePlayback();
            } else if (i == 5) {
                AlsoLikeAdapter.AlsoLikeViewHolder alsoLikeViewHolder = (AlsoLikeAdapter.AlsoLikeViewHolder) this.target;
                // -1 means the holder is not bound to an adapter position, for example while it is
                // being removed, so the click is dropped.
                int position = alsoLikeViewHolder.getAdapterPosition();
                if (position != -1) {
                    AlsoLikeAdapter alsoLikeAdapter = (AlsoLikeAdapter) alsoLikeViewHolder.getBindingAdapter();
                    AlsoLikeAdapter.AlsoLikeListener alsoLikeListener = alsoLikeAdapter.listener;
                    // The listener is cast to ColoringBoardFragment, which opens the board at the
                    // clicked position.
                    if (alsoLikeListener != null) {
                        ((ColoringBoardFragment) alsoLikeListener).openBoard(position);
                    }
                }
            } else if (i == 6) {
                // The activity is taken from the BoardsListAdapter that currently binds this
                // holder.
                Activity activity = ((BoardsListAdapter) ((BoardsListAdapter.CongratulationsViewHolder) this.target).getBindingAdapter()).activity;
                activity.startActivity(new Intent(activity, CongratulationsActivity.class));
                // The fade pair replaces the default transition for the new congratulations
                // screen.
                activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            } else if (i == 7) {
                PaletteViewAdapter.ColorViewHolder colorViewHolder = (PaletteViewAdapter.ColorViewHolder) this.target;
                // Marks the clicked colour's holder as checked.
                colorViewHolder.setChecked(true);
            } else if (i != 8) {
                DraggingPanel draggingPanel = (DraggingPanel) this.target;
                // The click walks a chain of casts: panel callback to PanelListener, then its
                // owner's PromoCallback to MainScreenListener. A null at either level ends the
                // click.
                DraggingPanel.Listener panelCallback = draggingPanel.callback;
                if (panelCallback != null) {
                    PanelListener panelListener = (PanelListener) panelCallback;
                    PromoBannerController.PromoCallback promoCallback = panelListener.owner.listener;
                    if (promoCallback != null) {
                        MainScreenListener mainScreenListener = (MainScreenListener) promoCallback;
                        // Both cases start the promo screen with the main activity's current
                        // banner campaign.
                        switch (mainScreenListener.kind) {
                            case 0: {
                                MainScreenActivity mainScreenActivity = mainScreenListener.activity;
                                PromoActivity.start(mainScreenActivity, mainScreenActivity.promoBanner.campaign);
                                break;
                            }
                            default: {
                                MainScreenActivity mainScreenActivity = mainScreenListener.activity;
                                PromoActivity.start(mainScreenActivity, mainScreenActivity.promoBanner.campaign);
                                break;
                            }
                        }
                    }
                }
            } else {
                SettingsAdapter.TitleWithIconViewHolder titleWithIconViewHolder = (SettingsAdapter.TitleWithIconViewHolder) this.target;
                SettingsAdapter settingsAdapter = (SettingsAdapter) titleWithIconViewHolder.getBindingAdapter();
                SettingsCallback settingsAdapterListener = settingsAdapter.listener;
                // The click is forwarded only when a listener is set and the holder has a
                // position.
                int position = titleWithIconViewHolder.getAdapterPosition();
                if (settingsAdapterListener != null && position != -1) {
                    ListItem listItem = settingsAdapter.items.get(position);
                    // Only title-with-icon items forward a click, and the item's key tells the
                    // listener which setting was chosen.
                    if (listItem instanceof Settings.TitleWithIconItem) {
                        settingsAdapterListener.onItemClick(titleWithIconViewHolder.getAdapterPosition(), ((Settings.TitleWithIconItem) listItem).key, titleWithIconViewHolder);
                    }
                }
            }
        } else {
            PopupDone popupDone = (PopupDone) this.target;
            // Finishes the done popup with the result it already holds.
            popupDone.finish(popupDone.result);
        }
    }
}

/*
 * Routes a view click according to the action code given at construction, casting target to the
 * type that code expects. Codes 0 to 5 open a help web page, toggle recording, submit a login,
 * confirm a frame edit, close frame alignment or open a tapped hint. Any other code handles a
 * settings list row. A target of the wrong type for its code fails with a ClassCastException on
 * click.
 */
package app.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapters.HintAdapter;
import app.adapters.SettingsAdapter;
import app.animation.fragments.EditFrameDialog;
import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.ContentLoadCallable;
import app.boards3.BoardListFragment2;

import auth.LoginFragment;
import settings.OptionsItem;

import java.lang.ref.WeakReference;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.InAppActivity;
import sandbox.art.sandbox.activities.WebViewActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.Hints;
import sandbox.art.sandbox.user_events.entety.ChannelType;

import userevent.UserEventTracker;

public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Picks the branch in onClick, so the caller must pair it with a matching target.
     */
    public final int action;
    public final Object target;

    public ClickDispatcher(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                final InAppActivity activity = (InAppActivity)target;

                // Opens the help page in WebViewActivity through the url_for_open extra, then
                // applies the fade in and fade out animations.
                final Intent showWeb = new Intent(activity, WebViewActivity.class);
                showWeb.putExtra("url_for_open", "https://app.example/help-gplay.html");
                activity.startActivity(showWeb);
                activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                break;

            case 1:
                 ((RecordFragment)target).toggleRecording();
                 break;
            case 2:
                ((LoginFragment)target).submit();
                break;
            case 3:
                EditFrameDialog ef = (EditFrameDialog)target;
                EditFrameDialog.FrameEditCallback cb = ef.callback;
                // With no callback the confirmation is skipped, but the edit dialog is still
                // dismissed below.
                if (cb != null) {
                    final Fragment callback = (FrameAnimationFragment)cb;
                    FragmentActivity a = callback.getActivity();
                    WeakReference<FragmentActivity> weakReference = new WeakReference<>(a);
                    ContentLoadCallable callable = new ContentLoadCallable(callback, 0);
                    // The confirmation is built only while the fragment has an activity, since
                    // getActivity returns null once it is detached.
                    if (weakReference.get() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder((Context) weakReference.get());
                        builder.setMessage(R.string.confirmation_dialog_text);
                        // The positive button is wired to a ContentLoadCallable built on the
                        // animation fragment.
                        builder.setPositiveButton(R.string.confirmation_dialog_positive, new MultiActionClickListener(callable, 1));
                        builder.setNegativeButton(R.string.confirmation_dialog_negative, new DismissDialogListener(3));
                        builder.show();
                    }
                }
                ef.dismiss();
                break;
            case 4:
                ((FrameAnimationFragment)target).closeAlignment();
                break;

            case 5:
                final HintAdapter.HintViewHolder h = (HintAdapter.HintViewHolder) target;
                    final int position = h.getAdapterPosition();
                    // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer bound,
                    // so taps on stale rows are ignored.
                    if (position != -1) {
                        if (((HintAdapter) h.getBindingAdapter()).listener != null) {
                            BoardListFragment2 fr = (BoardListFragment2) ((HintAdapter) h.getBindingAdapter()).listener;

                            // The hint is looked up through the list fragment's adapter and
                            // tracked as a preview tap on the hint channel. It is then passed on
                            // only if the activity implements ScrollListener.
                            Hints.Hint hint = fr.adapter2.getHint(position);
                            if (hint != null) {
                                UserEventTracker.sendColoringPreviewTapped(hint.getBoard().id, ChannelType.HINT);
                                FragmentActivity ac = fr.getActivity();
                                if (ac instanceof BoardListFragment2.ScrollListener) {
                                    ((BoardListFragment2.ScrollListener)ac).onHintSelected(position);
                                }
                            }
                    }
                }
                break;
            default:
                // Every action outside 0 to 5 lands here and treats target as a settings row
                // holder.
                final SettingsAdapter.ListViewHolder ld = (SettingsAdapter.ListViewHolder)target;
                    SettingsAdapter settingsAdapter = (SettingsAdapter) ld.getBindingAdapter();
                    // The click is forwarded only when a listener is set and the row is still
                    // bound, passing the position, the item's key and the holder.
                    if (settingsAdapter.listener != null && ld.getAdapterPosition() != -1) {
                        OptionsItem item = (OptionsItem) settingsAdapter.items.get(ld.getAdapterPosition());
                        settingsAdapter.listener.onItemClick(ld.getAdapterPosition(), item.key, ld);
                    }
        }

    }
}

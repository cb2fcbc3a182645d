/*
 * Handles a click in a dialog about one family member on the settings screen. It animates the
 * row's button, puts the row holder into its waiting state and asks the activity's family manager
 * service for the account. It hands the service a CollectionSyncCallback for that member, which
 * reports to a SettingsResultCallback. Neither the dialog nor the pressed button index is
 * consulted.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import app.adapters.SettingsAdapter;
import app.sandbox.boards.ContextHolder;
import app.sync2.CollectionSyncCallback;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.repositories.entities.Account;

public final class FamilyMemberClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;
    public final ImageButton button;
    public final SettingsAdapter.BaseViewHolder holder;
    public final Account.FamilyMember member;
    public final int position;

    /**
     * The constructor accepts the narrower HostMemberViewHolder but stores it as a BaseViewHolder,
     * since only startWaiting and the result callback need it.
     */
    public FamilyMemberClickListener(final SettingsActivity activity, final ImageButton button,
                                     final SettingsAdapter.HostMemberViewHolder holder, final Account.FamilyMember member,
                                     final int position) {
        this.activity = activity;
        this.button = button;
        this.holder = holder;
        this.member = member;
        this.position = position;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final SettingsActivity activity = this.activity;
        final View button = this.button;
        final SettingsAdapter.BaseViewHolder holder = this.holder;
        final Account.FamilyMember member = this.member;
        final int position = this.position;
        button.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_wait_buttons_anim));
        holder.startWaiting();
        final ContextHolder familyManager = activity.familyManager;
        // Position, activity and holder are handed to the result callback, so the outcome reaches
        // the same row that started waiting.
        final SettingsResultCallback resultCallback = new SettingsResultCallback(position, activity, holder);
        // The removal is requested once the account is loaded. Position and holder were captured
        // when the listener was created and are passed on to the result callback.
        familyManager.service.requestAccount(new CollectionSyncCallback(familyManager, member, resultCallback));
    }
}

/*
 * Dispatches a View click to one of three actions by the constructor's kind. Kind 0 shares to
 * Instagram from the congratulations screen, kind 1 toggles the frame-animation eraser panel, and
 * any other value reports a settings action row. target must have the type its kind expects, or
 * the cast throws at click time.
 */
package sandbox.art.sandbox.activities;

import android.view.View;

import app.adapters.SettingsAdapter;
import app.animation.fragments.FrameAnimationFragment;

import sandbox.art.sandbox.adapters.models.Settings.SettingsActionCellModel;

// Click listener shared by several screens; kind selects the action run on target.
public final class OptionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                CongratulationsActivity activity = (CongratulationsActivity) target;
                activity.share(view, CongratulationsActivity.SHARE_TARGET.INSTAGRAM);

                break;
            }
            case 1: {
                FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) target;
                frameAnimationFragment.toggleEraserPanel();
                break;
            }
            default: {
                SettingsAdapter.ActionViewHolder holder = (SettingsAdapter.ActionViewHolder) target;
                SettingsAdapter settingsAdapter = holder.adapter;
                // Reported only when a listener is set and the holder still has a position. The
                // item at that position is cast to SettingsActionCellModel, so this kind suits
                // action rows only. The listener receives the position, the action's type and the
                // holder.
                if (settingsAdapter.listener != null && holder.getAdapterPosition() != -1) {
                    SettingsActionCellModel action = (SettingsActionCellModel) settingsAdapter.items.get(holder.getAdapterPosition());
                    holder.adapter.listener.onSettingsAction(holder.getAdapterPosition(), action.type, holder);
                }
            }
        }
    }

    public OptionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}

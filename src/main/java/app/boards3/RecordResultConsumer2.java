/*
 * Result callback for a RecordFragment with three behaviours picked by kind: open the system
 * live-wallpaper picker, attach a loaded UI effect to the record view, or share a submission link
 * through a chooser. Launches use distinct request codes, 1001 for the wallpaper picker and 101
 * for sharing, so their results can be told apart.
 */
package app.boards3;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import app.bootstrap.App;
import app.functions.PurchaseCallback;
import app.util.ShareIntents;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.api.models.SubmissionResponseModel;
import sandbox.art.sandbox.repositories.entities.UIEffect;
import sandbox.art.sandbox.wallpaper.LiveWallpaperService;

public final class RecordResultConsumer2 implements PurchaseCallback {

    public final RecordFragment fragment;
    public final int kind;


    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                try {
                    // These are the platform's ACTION_CHANGE_LIVE_WALLPAPER and
                    // EXTRA_LIVE_WALLPAPER_COMPONENT, preselecting LiveWallpaperService; a device
                    // without a handler throws ActivityNotFoundException, shown as a chooser
                    // error.
                    Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                            new ComponentName(App.getContext(), LiveWallpaperService.class));
                    fragment.startActivityForResult(intent, 1001);
                    fragment.getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
                } catch (ActivityNotFoundException e) {
                    fragment.showWallpaperChooserError();
                }
                break;
            }

            case 1: {
                UIEffect effect = (UIEffect) value;
                // The effect is set before the board, and playback starts only when autoPlay is
                // on.
                fragment.binding.recordView.setUIEffect(effect);
                fragment.binding.recordView.setBoard(fragment.board);
                if (fragment.autoPlay) {
                    fragment.binding.recordView.play();
                }
                break;
            }

            default: {
                SubmissionResponseModel model = (SubmissionResponseModel) value;
                String shareUrl = model.getShareUrl();
                fragment.startActivityForResult(Intent.createChooser(ShareIntents.create(fragment.getContext(), shareUrl),
                        fragment.getContext().getString(R.string.invite_to_color)), 101);
                break;
            }

        }
    }


    public RecordResultConsumer2(RecordFragment fragment,
                                 int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}

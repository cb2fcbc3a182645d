/*
 * Lists coloring presets as rounded cover thumbnails, loaded from local files with Picasso, and
 * marks the selected preset and the paid ones. Selection lives in selectedId and previousId.
 * selectPreset updates them, asks RecyclerView to rebind the old and new rows, then hands the
 * chosen preset to the SoundPresetsFragment listener. A paid preset first goes through an account
 * request. A free preset, or null when the selection is cleared, is written straight to the game
 * fragment's view model preset.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.bootstrap.App;
import app.animation.fragments.BaseGameFragment;
import app.boards3.SoundPresetsFragment;
import app.callbacks.MultiActionClickListener2;
import app.callbacks.MultiTaskCallback;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.Objects;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.utils.RoundedCornersTransformation;

import app.boards.AppServices;
import display.DisplayUtils;

public final class ColoringPresetAdapter extends RecyclerView.Adapter {
    // Width and height of image thumbnail, measured in pixels.
    public final int thumbWidth = (int) DisplayUtils.dpToPx(100.0F);
    public final int thumbHeight = (int) DisplayUtils.dpToPx(150.0F);
    public final RoundedCornersTransformation cornerTransformation =
            new RoundedCornersTransformation((int) DisplayUtils.dpToPx(6.0F));
    public List<ColoringPreset> presets;
    public PresetSelectionListener listener;
    /**
     * Set to false while the controller handles a selection, so taps are ignored. selectPreset
     * sets it back to true only on the free path.
     */
    public boolean selectable = true;
    /**
     * Id of the highlighted preset, or null when nothing is selected. Rows are matched by id, so
     * any preset whose id equals this value shows the check.
     */
    @Nullable
    public String selectedId;
    @Nullable
    public String previousId;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        final View contactView = LayoutInflater.from(context).inflate(R.layout.coloring_preset_view, parent, false);
        return new PresetViewHolder(contactView);
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final PresetViewHolder presetViewHolder = (PresetViewHolder) holder;
        final ColoringPreset preset = getPreset(position);
        if (preset == null) {
            return;
        }

        // Reset view visibility.
        presetViewHolder.image.setImageBitmap(null);
        presetViewHolder.premiumIcon.setVisibility(View.GONE);
        presetViewHolder.selectedIcon.setVisibility(View.GONE);

        // Set icon.
        final File coverFile = AppServices.getFrameStore(App.getContext()).getPresetFile(preset, preset.getCoverUrl());
        // Cancelling before loading stops an older request for this recycled ImageView from
        // overwriting the new cover. A null cover file leaves the image empty.
        presetViewHolder.picasso.cancelRequest(presetViewHolder.image);
        if (coverFile != null) {
            presetViewHolder.picasso.load(coverFile)
                    .resize(thumbWidth, thumbHeight)
                    .transform(cornerTransformation)
                    .into(presetViewHolder.image);
        }

        if (Objects.equals(preset.getId(), selectedId)) {
            presetViewHolder.selectedIcon.setVisibility(View.VISIBLE);
        }

        if (preset.isPaid()) {
            presetViewHolder.premiumIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getItemCount() {
        if (presets == null) {
            return 0;
        } else {
            return presets.size();
        }
    }

    @Nullable
    public final ColoringPreset getPreset(final int position) {
        // Returns null for any position outside 0..size-1, for example position 5 with 5 presets,
        // so callers need no bounds check.
        if (presets == null || position < 0 || presets.size() - 1 < position) {
            return null;
        } else {
            return presets.get(position);
        }
    }

    /**
     * Linear search by id. Returns -1 for a null id, a null list, or no match.
     */
    public final int indexOfPreset(@Nullable final String presetId) {
        if (presetId != null && presets != null) {
            for (int i = 0; i < presets.size(); ++i) {
                if (Objects.equals(presets.get(i).getId(), presetId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Select preset at given position. Selecting the selected preset again clears the selection.
     * Does nothing while selection is disabled or if position is -1.
     */
    public final void selectPreset(final int position) {
        if (!selectable || position == -1) {
            return;
        }
        // The old selection is kept so its row can be redrawn without the check and a repeated tap
        // can be detected.
        previousId = selectedId;
        ColoringPreset selectedPreset = getPreset(position);
        if (selectedPreset != null) {
            selectedId = selectedPreset.getId();
        }

        if (previousId != null) {
            final int pos = indexOfPreset(previousId);
            if (pos != -1) {
                notifyItemChanged(pos);
            }
        }

        // A repeated tap clears the selection. For example, with selectedId "a", tapping "a" makes
        // previousId equal selectedId, so both are reset and null is passed on as the chosen
        // preset.
        if (Objects.equals(previousId, selectedId)) {
            selectedId = null;
            previousId = null;
            selectedPreset = null;
        }

        // The tapped row is redrawn in every case, so the check appears or disappears to match the
        // state above.
        notifyItemChanged(position);
        if (listener != null) {
            // The listener must be a SoundPresetsFragment; any other listener type makes this
            // cast throw.
            final SoundPresetsFragment controller = (SoundPresetsFragment) listener;
            if (controller.listener != null) {
                // Selection stays disabled while the controller handles the preset.
                controller.presetAdapter.selectable = false;
                // The controller and preset travel into the account request inside
                // MultiTaskCallback. selectable is not reset on this path.
                if (selectedPreset != null && selectedPreset.isPaid()) {
                    controller.presenter.requestAccount(new MultiTaskCallback(2, controller, selectedPreset));
                } else {
                    ((BaseGameFragment) controller.listener).viewModel.preset.setValue(selectedPreset);
                    controller.presetAdapter.selectable = true;
                }
            }
        }
    }

    // Define the listener interface
    public interface PresetSelectionListener {
    }

    public final class PresetViewHolder extends RecyclerView.ViewHolder {
        public final ColoringPresetAdapter adapter = ColoringPresetAdapter.this;
        public ImageView image;
        public ImageView premiumIcon;
        public ImageView selectedIcon;
        public final Picasso picasso;

        public PresetViewHolder(@NonNull final View view) {
            super(view);

            image = view.findViewById(R.id.image);
            premiumIcon = view.findViewById(R.id.premium);
            selectedIcon = view.findViewById(R.id.selected);

            picasso = Picasso.get();

            view.setOnClickListener(new MultiActionClickListener2(this, 7));
        }
    }
}

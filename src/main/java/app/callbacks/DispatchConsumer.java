/*
 * Handles Rx emissions for four unrelated screens, picked by caseIndex, with target and payload
 * cast to the types each case needs. Cases 0 and 1 react to a subscription starting: one schedules
 * a popup dismissal, the other disables recording controls and plays the sound button. Case 2
 * loads a pair of bitmaps into the alignment view, measures the first bitmap's content and slides
 * the alignment panel into place. Any other index prunes preset storage on disk against the
 * presets in payload: it re-points the stored selection, deletes unreferenced media files, then
 * deletes folders of presets no longer listed.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.MultiAnimationListener;
import app.boards.ColoringPresetsRepository;
import app.boards.FileKindFilter;
import app.logging.Logger2;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.ColoringPreset;
import sandbox.art.sandbox.views.LottieButton;
import sandbox.art.sandbox.views.alignment_image.AlignmentImageView;

public final class DispatchConsumer implements Consumer {
    public final int caseIndex;
    public final Object target;
    public final Object payload;

    public DispatchConsumer(int caseIndex, Object target, Object payload) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void accept(Object object) {
        switch (caseIndex) {
            case 0:
                Handler handler = (Handler) target;
                PopupDone dialog = (PopupDone) payload;
                Disposable disposable = (Disposable) object;
                // The dismissal runs on the handler's thread 300 ms after the subscription starts.
                handler.postDelayed(new PopupDismissRunnable2(dialog, 0), 300);
                break;
            case 1:
                RecordFragment recordFragment = (RecordFragment) target;
                LottieButton soundButton = (LottieButton) payload;
                disposable = (Disposable) object;
                // Controls are disabled before the sound button plays, while the subscribed work
                // is under way.
                recordFragment.setControlsEnabled(false);
                recordFragment.buttonAnimator.play(soundButton);
                break;
            case 2:
                FrameAnimationFragment frameAnimationFragment = (FrameAnimationFragment) target;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) payload;
                Pair<Bitmap, Bitmap> pair = (Pair<Bitmap, Bitmap>) object;
                frameAnimationFragment.alignmentLayout.setVisibility(View.VISIBLE);
                frameAnimationFragment.alignmentImageView.setGridAlpha(0);
                AlignmentImageView imageView = frameAnimationFragment.alignmentImageView;
                Bitmap first = pair.first;
                Bitmap second = pair.second;
                imageView.firstBitmap = first;
                imageView.secondBitmap = second;
                // Both matrices start as identity for the new bitmap pair.
                imageView.transformMatrix = new Matrix();
                imageView.secondMatrix = new Matrix();
                imageView.resetMatrices = true;
                // Whether the first bitmap has any non-transparent pixel.
                boolean hasContent = false;
                // The labeled break leaves both loops at the first non-zero pixel. getPixel
                // returns packed ARGB, so 0 is transparent black. A fully transparent bitmap, or
                // one with zero width or height, leaves hasContent false.
                search:
                for (int x = 0; x < first.getWidth(); x++) {
                    for (int y = 0; y < first.getHeight(); y++) {
                        if (first.getPixel(x, y) != 0) {
                            hasContent = true;
                            break search;
                        }
                    }
                }
                imageView.hasContent = hasContent;
                // Bounds of the pixels that are neither transparent nor white.
                imageView.contentBounds = new Rect(imageView.firstBitmap.getWidth(), imageView.firstBitmap.getHeight(), 0, 0);
                for (int x = 0; x < imageView.firstBitmap.getWidth(); x++) {
                    for (int y = 0; y < imageView.firstBitmap.getHeight(); y++) {
                        int pixel = imageView.firstBitmap.getPixel(x, y);
                        // As an int, -1 is 0xFFFFFFFF, opaque white, and 0 is fully transparent,
                        // so both count as background here.
                        if (pixel != -1 && pixel != 0) {
                            Rect bounds = imageView.contentBounds;
                            if (bounds.right < x) {
                                bounds.right = x;
                            }
                            if (bounds.bottom < y) {
                                bounds.bottom = y;
                            }
                            if (bounds.left > x) {
                                bounds.left = x;
                            }
                            if (bounds.top > y) {
                                bounds.top = y;
                            }
                        }
                    }
                }
                // Layout and redraw are requested only after both bitmaps and the bounds are set.
                imageView.requestLayout();
                imageView.invalidate();
                frameAnimationFragment.alignmentImageView.setGridLineWidth(frameAnimationFragment.getResources().getDimension(R.dimen.alignment_grid_line_width));
                frameAnimationFragment.alignmentImageView.setGridHighlightLineWidth(frameAnimationFragment.getResources().getDimension(R.dimen.alignment_grid_highlight_line_width));
                frameAnimationFragment.alignmentImageView.setGridCircleRadius(frameAnimationFragment.getResources().getDimension(R.dimen.alignment_grid_circle_radius));
                frameAnimationFragment.alignmentImageView.setCentralGridLineWidth(frameAnimationFragment.getResources().getDimension(R.dimen.alignment_grid_central_line_width));
                // Animates from the panel's current bottom margin down to 0 over 200 ms; the
                // fragment and these same layout params go to the update listener.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, 0);
                valueAnimator.addUpdateListener(new MultiAnimationListener(0, frameAnimationFragment, layoutParams));
                valueAnimator.setDuration(200);
                valueAnimator.start();
                break;
            default: {
                ColoringPresetsRepository self = (ColoringPresetsRepository) target;
                // The cleanup below is driven only by this list, given at construction.
                List<ColoringPreset> remotePresets = (List<ColoringPreset>) payload;
                List<ColoringPreset> localPresets = (List<ColoringPreset>) object;

                // Point the selected preset at its new instance.
                try {
                    // Presets are matched by id, and the stored selection is replaced by the
                    // remote object with the same id. With Objects.equals, a selection with a null
                    // id matches the first remote preset whose id is also null. A failed read or
                    // write is logged and the cleanup goes on.
                    ColoringPreset selected = (ColoringPreset) self.selectedPresetStore.readJson();
                    if (selected != null) {
                        for (ColoringPreset preset : remotePresets) {
                            if (Objects.equals(preset.getId(), selected.getId())) {
                                self.selectedPresetStore.writeJson(preset);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.log(e);
                }

                // Remove media files that the presets no longer reference.
                for (ColoringPreset preset : remotePresets) {
                    // For each remote preset, files in its folder that pass FileKindFilter(1) and
                    // are not among its media files get deleted. File.equals compares paths, so
                    // presetFile must build paths in the same form as listFiles does from
                    // presetFolder. Otherwise files still in use are deleted.
                    ArrayList<String> urls = ColoringPresetsRepository.filterValidUrls(preset.getMediaUrls());
                    ArrayList<File> usedFiles = new ArrayList<>();
                    for (String url : urls) {
                        File file = self.presetFiles.presetFile(preset.getId(), url);
                        if (file != null) {
                            usedFiles.add(file);
                        }
                    }
                    String id = preset.getId();
                    File presetFolder = null;
                    // A null or empty id gives no folder, so that preset's files are left alone.
                    if (!TextUtils.isEmpty(id)) {
                        presetFolder = new File(self.presetFiles.dir, id);
                    }
                    ArrayList<File> existingFiles = new ArrayList<>();
                    if (presetFolder != null) {
                        File[] files = presetFolder.listFiles(new FileKindFilter(1));
                        // listFiles returns null when the folder is missing or unreadable, and the
                        // preset then has nothing to delete.
                        if (files != null) {
                            existingFiles.addAll(Arrays.asList(files));
                        }
                    }
                    for (File file : existingFiles) {
                        if (usedFiles.contains(file)) {
                            continue;
                        }
                        file.delete();
                    }
                }

                // Remove folders of presets that are gone, keeping the selected one.
                ArrayList<File> keptFolders = new ArrayList<>();
                // Each listed preset keeps its folder, built the same way as presetFolder above,
                // so the contains check in the sweep below compares like paths.
                for (ColoringPreset preset : remotePresets) {
                    String id = preset.getId();
                    File folder;
                    if (TextUtils.isEmpty(id)) {
                        folder = null;
                    } else {
                        folder = new File(self.presetFiles.dir, id);
                    }
                    if (folder != null) {
                        keptFolders.add(folder);
                    }
                }
                ColoringPreset selectedPreset;
                try {
                    // The selection is read again, after the first step may have rewritten it. A
                    // failed read only prints the trace and keeps no extra folder.
                    selectedPreset = (ColoringPreset) self.selectedPresetStore.readJson();
                } catch (Exception e) {
                    e.printStackTrace();
                    selectedPreset = null;
                }
                if (selectedPreset != null) {
                    String id = selectedPreset.getId();
                    if (!TextUtils.isEmpty(id)) {
                        // The selected preset's folder is kept even when its id is not in the
                        // remote list, so its files survive the sweep.
                        keptFolders.add(new File(self.presetFiles.dir, id));
                    }
                }
                ArrayList<File> folders = new ArrayList<>();
                // Only direct subdirectories of the presets folder are considered. When listFiles returns
                // null, no folder is removed.
                File[] directories = self.presetFiles.dir.listFiles(File::isDirectory);
                if (directories != null) {
                    folders.addAll(Arrays.asList(directories));
                }
                for (File folder : folders) {
                    if (keptFolders.contains(folder)) {
                        continue;
                    }
                    if (folder != null && folder.exists()) {
                        // Only direct children are deleted before the folder itself, and
                        // File.delete removes a directory only once it is empty.
                        File[] children = folder.listFiles();
                        for (File child : children) {
                            child.delete();
                        }
                        folder.delete();
                    }
                }
                break;
            }
        }
    }
}

/*
 * One click listener class serves many views: the kind given at construction selects a branch in
 * onClick, and the stored target is cast to that branch's type. The branches reset and focus the
 * main search field, close the promo screen, retry the board list, pass on an overlay click and
 * confirm a dialog. Others open the password-reset dialog, switch the frame strip into drag mode,
 * apply and animate a frame alignment, select the empty palette color and choose a filter. Kinds 0
 * to 8 have their own branches; any other kind treats the target as a filter view holder.
 */
package app.callbacks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.ImageEditorActivity;
import sandbox.art.sandbox.activities.MainScreenActivity;
import sandbox.art.sandbox.activities.PromoActivity;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.image_processing.FilterSuite;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;
import sandbox.art.sandbox.stats.StatsTracker;
import sandbox.art.sandbox.stats.PresetEvent;

import app.adapters.FilterAdapter;
import app.adapters.FrameStripAdapter;
import app.animation.fragments.ActionShiftTask;
import app.animation.fragments.DragResetListener;
import app.animation.fragments.EditFrameDialog;
import app.animation.fragments.FrameAnimationFragment;
import app.animation.fragments.DragCallback;
import app.animation.fragments.MarginAnimationListener;
import app.boards3.BoardListFragment2;
import app.boards3.DismissDialogListener;
import sandbox.art.sandbox.adapters.PaletteViewAdapter.ColorListener;
import app.palette.PaletteSwatch;
import text.TextSizeUtils;
import auth.ButtonEnablingWatcher;
import auth.ConfirmDialog;
import auth.LoginFragment;
import auth.ResetPasswordListener;

public final class ClickDispatcher4 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View v) {
        // Color value 0, which the palette branch selects and looks for in the locked list; as an
        // Integer it is compared by value in List.contains.
        Integer noColor = 0;
        switch (kind) {
            case 0: {
                MainScreenActivity activity = (MainScreenActivity) target;
                // The pending query is dropped and the text emptied; false makes setQuery not
                // submit the empty query.
                activity.boardsFragment.pendingQuery = null;
                activity.searchView.setQuery("", false);
                // The keyboard is toggled and focus requested only when the field is not already
                // focused, since toggling could otherwise hide a keyboard that is showing.
                if (!activity.searchField.isFocused()) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }
                    activity.searchField.requestFocus();
                }
                return;
            }
            case 1: {
                PromoActivity activity = (PromoActivity) target;
                activity.finish();
                return;
            }
            case 2: {
                BoardListFragment2 fragment = (BoardListFragment2) target;
                // The keyboard is hidden and the reload started before the retry layout is hidden.
                fragment.hideKeyboard();
                fragment.reloadBoards();
                fragment.binding.retryLayout.setVisibility(View.GONE);
                return;
            }
            case 3:
                RecordFragment.onOverlayClick((RecordFragment) target, v);
                return;
            case 4: {
                ConfirmDialog dialog = (ConfirmDialog) target;
                // The listener is called before dismissing, while the dialog still exists.
                dialog.listener.onConfirm();
                dialog.dismiss();
                return;
            }
            case 5: {
                LoginFragment fragment = (LoginFragment) target;
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                // A null root inflates the layout without attaching it anywhere; the builder then
                // takes it as the dialog's content.
                View dialogView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.dialog_reset_password, null);
                builder.setView(dialogView);
                String title = fragment.getString(R.string.dialog_password_reset_title);
                builder.setTitle(title);
                // The reset listener receives the inflated view along with the fragment; the
                // cancel button uses a DismissDialogListener of kind 3.
                builder.setPositiveButton(R.string.dialog_password_reset_positive_button, new ResetPasswordListener(fragment, dialogView));
                builder.setNegativeButton(R.string.dialog_password_reset_negative_button, new DismissDialogListener(3));
                AlertDialog dialog = builder.create();
                // The window resizes for the keyboard and asks for it to show as soon as the
                // dialog appears.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                AppCompatEditText emailField = (AppCompatEditText) dialogView.findViewById(R.id.email);
                emailField.addTextChangedListener(new ButtonEnablingWatcher(dialog, emailField));
                // AlertDialog creates its buttons when shown, so the getButton calls below come
                // only after show.
                dialog.show();
                // prefill with the e-mail typed on the login screen
                String email = fragment.binding.emailField.getText().toString().trim();
                // Only a valid address is copied in, with the cursor placed at its end, and only
                // then is the positive button (id -1, BUTTON_POSITIVE) enabled; otherwise the
                // field stays empty and the button starts disabled.
                if (TextSizeUtils.isValidEmail(email)) {
                    emailField.setText(email);
                    emailField.setSelection(email.length());
                    dialog.getButton(-1).setEnabled(true);
                } else {
                    dialog.getButton(-1).setEnabled(false);
                }
                return;
            }
            case 6: {
                EditFrameDialog dialog = (EditFrameDialog) target;
                EditFrameDialog.FrameEditCallback listener = dialog.callback;
                // A null callback skips drag mode, but the dialog is still dismissed.
                if (listener != null) {
                    // The callback is cast to the FrameAnimationFragment, whose frame strip is
                    // changed below.
                    FrameAnimationFragment fragment = (FrameAnimationFragment) listener;
                    int position = fragment.framesAdapter.selectedPosition;
                    RecyclerView.ViewHolder holder = fragment.framesRecyclerView.findViewHolderForAdapterPosition(position);
                    // findViewHolderForAdapterPosition returns null when the selected frame is not
                    // laid out, so drag mode starts only for a selected frame that has a view.
                    if (holder instanceof FrameStripAdapter.FrameViewHolder) {
                        // A new DragCallback and ItemTouchHelper are created and attached to the
                        // frame list on each use, and the adapter stores the same helper.
                        DragCallback callback = fragment.dragCallback = new DragCallback(fragment);
                        (fragment.itemTouchHelper = new ItemTouchHelper(callback)).attachToRecyclerView(fragment.framesRecyclerView);
                        fragment.framesAdapter.touchHelper = fragment.itemTouchHelper;
                        ((FrameStripAdapter.FrameViewHolder) holder).enableDragMode();
                        FrameStripAdapter adapter = fragment.framesAdapter;
                        // While drag mode is on, the add button is disabled and the eraser panel
                        // toggled.
                        adapter.dragMode = true;
                        adapter.setAddButtonEnabled(false);
                        fragment.toggleEraserPanel();
                    }
                }
                dialog.dismiss();
                return;
            }
            case 7: {
                FrameAnimationFragment fragment = (FrameAnimationFragment) target;
                ValueAnimator animator = fragment.alignmentAnimator;
                // Runs only when no alignment animator exists or the existing one is neither
                // running nor started, so taps during the 200 ms animation are ignored.
                if (animator == null || !animator.isRunning() && !fragment.alignmentAnimator.isStarted()) {
                    int[] draggedContentOffsets = fragment.alignmentImageView.getDraggedContentOffsets();
                    int dx = draggedContentOffsets[0];
                    int dy = draggedContentOffsets[1];
                    // A zero offset on both axes skips the content change and the save, but the
                    // margin animation below still runs.
                    if (dx != 0 || dy != 0) {
                        // Example: offsets {3, -2} shift the board content 3 in x and -2 in y. The
                        // adapter's selected content is updated, and the frame is shown with the
                        // one before it.
                        fragment.board.setContent(fragment.board.getContent().shift(dx, dy));
                        fragment.framesAdapter.updateSelectedContent(fragment.board.getContent());
                        FrameStripAdapter adapter = fragment.framesAdapter;
                        int position = adapter.selectedPosition;
                        AnimatedFrame frame = adapter.getFrame(position);
                        // When getFrame returns null for the selected position, the frame is not
                        // redrawn and animationChanged is left as it was, but the save still
                        // happens.
                        if (frame != null) {
                            fragment.showFrame(frame, fragment.framesAdapter.getFrame(position - 1));
                            fragment.animationChanged = true;
                        }
                        // needsSave is set before save receives an ActionShiftTask carrying the
                        // same dx and dy.
                        fragment.boardService.needsSave = true;
                        fragment.boardService.save(new ActionShiftTask(fragment, dx, dy));
                    }
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fragment.alignmentImageView.getLayoutParams();
                    int[] values = new int[2];
                    values[0] = 0;
                    int height = fragment.headerLayout.getHeight();
                    int offset = fragment.framesLayout.getHeight() + height;
                    // The animated value runs from 0 to panel height plus frames height plus
                    // header height; for example, header 120, frames 200 and panel 300 give {0,
                    // 620}. MarginAnimationListener gets the image view's layout params, and
                    // DragResetListener is attached as a lifecycle listener.
                    values[1] = fragment.slidingLayout.getPanelHeight() + offset;
                    (fragment.alignmentAnimator = ValueAnimator.ofInt(values)).addUpdateListener(new MarginAnimationListener(fragment, layoutParams));
                    fragment.alignmentAnimator.addListener(new DragResetListener(fragment));
                    fragment.alignmentAnimator.setDuration(200L);
                    fragment.alignmentAnimator.start();
                }
                return;
            }
            case 8: {
                PaletteSwatch swatch = (PaletteSwatch) target;
                // A swatch that is already selected ignores clicks.
                if (!swatch.selected) {
                    PaletteViewAdapter adapter = swatch.adapter;
                    if (adapter != null) {
                        boolean changed = false;
                        List<Integer> lockedColors = adapter.lockedColors;
                        // Color 0 can be selected only when it is absent from the locked list (a
                        // null list counts as nothing locked) and the adapter allows selection;
                        // otherwise nothing changes.
                        if (!(lockedColors != null && lockedColors.contains(noColor)) && adapter.selectionEnabled) {
                            int previous = adapter.selectedPosition;
                            // -1 leaves no adapter position selected; the previously selected item
                            // is redrawn, and the listener is told that color 0 was chosen.
                            adapter.selectedPosition = -1;
                            adapter.notifyItemChanged(previous);
                            ColorListener listener = adapter.clickListener;
                            if (listener != null) {
                                listener.onColorSelected(noColor);
                            }
                            changed = true;
                        }
                        if (changed) {
                            // The swatch marks itself selected and scales its view to 1.2 times on
                            // both axes.
                            swatch.selected = true;
                            swatch.swatchView.setScaleY(1.2F);
                            swatch.swatchView.setScaleX(1.2F);
                        }
                    }
                }
                return;
            }
            // Any kind other than 0 to 8 lands here and expects a filter view holder.
            default: {
                FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) target;
                int position = holder.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, returned while the holder has no adapter
                // position, such as after removal; such clicks do nothing.
                if (position != -1) {
                    FilterAdapter adapter = holder.adapter;
                    int previous = adapter.selectedPosition;
                    adapter.selectedPosition = position;
                    FilterAdapter.FilterSelectionListener listener = adapter.listener;
                    if (listener != null) {
                        // The selection listener is cast to the ImageEditorActivity, which records
                        // the position and applies the filter.
                        ImageEditorActivity activity = (ImageEditorActivity) listener;
                        activity.selectedFilter = position;
                        activity.applyFilter();
                    }
                    // Both the old and new positions are redrawn; if they are equal, the same item
                    // is notified twice.
                    adapter.notifyItemChanged(previous);
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    FilterSuite suite = adapter.getFilterSuite(adapter.selectedPosition);
                    if (suite != null) {
                        // Logs a preview, while ActionConsumer kind 1 logs PRESET_USED when the
                        // edit is finished.
                        StatsTracker.logPresetEvent(suite.id, PresetEvent.ACTION.PRESET_PREVIEWED);
                    }
                }
            }
        }
    }

    /**
     * Argument order is target first, kind second.
     */
    public ClickDispatcher4(Object target, int i) {
        kind = i;
        this.target = target;
    }
}

/*
 * Bottom sheet for editing one animation frame. A seek bar picks the frame duration from four
 * fixed ticks, and the reorder, remove and clean buttons go to click dispatchers. The chosen
 * duration is held in currentDuration and written to the selected frame of the host
 * FrameAnimationFragment's strip only when the dialog pauses; the animation is then flagged as
 * changed. The DURATION argument sets the starting position, SINGLE_FRAME disables reorder and
 * remove, and on tablets the sheet is limited to 480 dp.
 */
package app.animation.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.text.DecimalFormat;

import app.adapters.FrameStripAdapter;
import app.callbacks.ClickDispatcher;
import app.callbacks.ClickDispatcher2;
import app.callbacks.ClickDispatcher4;

import bindings.FragmentEditFrameBinding;

import display.DisplayUtils;

import seekbar.SeekChangeListener;

import text.TextSizeUtils;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.AnimatedFrame;

public class EditFrameDialog extends BottomSheetDialogFragment {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Cleared in onDetach. onPause casts it to FrameAnimationFragment, so the host must be one.
     */
    public FrameEditCallback callback;
    public FragmentEditFrameBinding binding;
    /**
     * Stays 0 until the thumb moves; at 0, onPause leaves the frame alone.
     */
    public int currentDuration;
    public DecimalFormat durationFormat;
    /**
     * Tick values in milliseconds: 100, 200, 500 and 1000. The seek bar's thumb position indexes
     * this array directly.
     */
    public int[] durations;

    @Override
    public final void dismiss() {
        super.dismiss();
        // The view binding is released after dismissal.
        binding = null;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        durationFormat = new DecimalFormat("#.#");
        durations = new int[]{100, 200, 500, 1000};
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            int width = (int) DisplayUtils.dpToPx(480.0F);
            dialog.setOnShowListener(new DialogWidthListener((BottomSheetDialog) dialog, width));
        }
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_frame, container, false);
        // id is updated before each lookup, so the exception below names the first required view
        // that is missing.
        int id = R.id.clean;
        Button button = (Button) TextSizeUtils.findChildView(view, id);
        if (button != null) {
            id = R.id.duration;
            IndicatorSeekBar indicatorSeekBar = (IndicatorSeekBar) TextSizeUtils.findChildView(view, id);
            if (indicatorSeekBar != null) {
                id = R.id.remove;
                Button button2 = (Button) TextSizeUtils.findChildView(view, id);
                if (button2 != null) {
                    id = R.id.reorder;
                    Button button3 = (Button) TextSizeUtils.findChildView(view, id);
                    if (button3 != null) {
                        // The inflated root is cast to LinearLayout, so the layout's root must be
                        // one.
                        binding = new FragmentEditFrameBinding((LinearLayout) view, button,
                                indicatorSeekBar, button2,
                                button3);
                        button3.setOnClickListener(new ClickDispatcher4(this, 6));
                        this.binding.remove.setOnClickListener(new ClickDispatcher2(this, 3));
                        this.binding.clean.setOnClickListener(new ClickDispatcher(this, 3));
                        return this.binding.root;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public final void onPause() {
        // Skipped when no tick was picked. If no frame exists at the selected position, nothing is
        // updated, but animationChanged is still set.
        if (currentDuration != 0) {
            FrameEditCallback fragment = callback;
            if (fragment != null) {
                FrameAnimationFragment frag = (FrameAnimationFragment) fragment;
                FrameStripAdapter adapter = frag.framesAdapter;
                int pos = adapter.selectedPosition;
                AnimatedFrame frame = adapter.getFrame(pos);
                if (frame != null) {
                    frame.setDuration(currentDuration);
                    frag.framesAdapter.notifyItemChanged(pos);
                }
                frag.animationChanged = true;
            }
        }
        super.onPause();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.duration.setTickCount(durations.length);
        IndicatorSeekBar seekBar = binding.duration;
        int durlen = durations.length;
        String[] s = new String[durlen];
        // Each label is the tick duration in seconds, formatted with #.# (1000 ms shows as 1) and
        // inserted into the frame_editor_duration_tick string.
        for (int i = 0; i < durations.length; i++) {
            int duration = durations[i];
            Object[] objArr = new Object[1];
            double d = (double) duration;
            Double.isNaN(d);
            Double.isNaN(d);
            Double.isNaN(d);
            objArr[0] = durationFormat.format(d / 1000.0d);
            s[i] = getString(R.string.frame_editor_duration_tick, objArr);
        }
        seekBar.customTickTexts(s);

        IndicatorSeekBar durationBar = binding.duration;
        int durationArg = getArguments().getInt("DURATION", 0);
        double durationDouble = (double) durationArg;
        Double.isNaN(durationDouble);
        Double.isNaN(durationDouble);
        // The DURATION argument in milliseconds is divided by 10: 500 ms gives progress 50, and a
        // missing argument gives 0.
        durationBar.setProgress((int) (durationDouble / 10.0d));
        // Moving the thumb only records the value. The tick count was set to durations.length
        // above, so thumbPosition stays a valid index.
        binding.duration.setOnSeekChangeListener(new SeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The picked tick's duration is applied to the frame in onPause.
                currentDuration = durations[seekParams.thumbPosition];
            }
        });
        // With a single frame, reorder and remove are disabled, while clean stays enabled.
        boolean argbool = getArguments().getBoolean("SINGLE_FRAME", false);
        binding.reorder.setEnabled(!argbool);
        binding.remove.setEnabled(!argbool);
    }

    /**
     * Has no methods; onPause reaches the host by casting.
     */
    public interface FrameEditCallback {
    }
}

/*
 * Binds the shared touching-screen layout (game surface, palette lists, sliding panel, color
 * picker gradients, palette slider, sound area and buttons) and attaches debounced handlers to the
 * close-picker and sound buttons. DrawingActivity_ViewBinding extends this class, so this
 * constructor and unbind also run for that subclass. unbind is not final, so a subclass binder can
 * override it and reach this version through super.
 */
package sandbox.art.sandbox.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.scurab.android.colorpicker.GradientView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.game.GameSurfaceView;

public class TouchingActivity_ViewBinding implements Unbinder {
  private TouchingActivity target;

  private View closePickerButtonView;

  private View soundButtonView;

  public TouchingActivity_ViewBinding(final TouchingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, naming the field in
    // the message. Fields set before a failure remain set.
    target.gameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coloring_GameSurfaceView, "field 'gameView'", GameSurfaceView.class);
    target.paletteView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.palette_view, "field 'paletteView'", RecyclerView.class);
    // to_record_button is only stored here; this binder attaches no click handler to it.
    target.toRecordButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.to_record_button, "field 'toRecordButton'", Button.class);
    target.backButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coloring_back_button, "field 'backButton'", Button.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.close_picker_button, "field 'closePickerButton' and method 'closePickerButton'");
    target.closePickerButton = butterknife.internal.Utils.castView(view, R.id.close_picker_button, "field 'closePickerButton'", Button.class);
    closePickerButtonView = view;
    // The listener captures the final target parameter. Its debouncing ignores other debounced
    // clicks until a runnable posted to the clicked view runs.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.closePickerButton();
      }
    });
    target.palettesList = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.palettes_list, "field 'palettesList'", RecyclerView.class);
    target.slidingUpPanelLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingUpPanelLayout'", SlidingUpPanelLayout.class);
    target.rootContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.root_container, "field 'rootContainer'", RelativeLayout.class);
    target.paletteContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.palette_container, "field 'paletteContainer'", RelativeLayout.class);
    target.colorPicker = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.color_picker, "field 'colorPicker'", RelativeLayout.class);
    target.colorPickerTop = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.color_picker_top, "field 'colorPickerTop'", GradientView.class);
    target.colorPickerBottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.color_picker_bottom, "field 'colorPickerBottom'", GradientView.class);
    target.paletteSliderLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.palette_slider_layout, "field 'paletteSliderLayout'", LinearLayout.class);
    // paletteSlider and dragArea use the untyped lookup, so any View subclass is accepted and only
    // a missing id can fail.
    target.paletteSlider = butterknife.internal.Utils.findRequiredView(source, R.id.palette_slider, "field 'paletteSlider'");
    target.dragArea = butterknife.internal.Utils.findRequiredView(source, R.id.drag_area, "field 'dragArea'");
    target.soundFragmentLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sound_fragment, "field 'soundFragmentLayout'", FrameLayout.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.sound_button, "field 'soundButton' and method 'onClickSound'");
    target.soundButton = butterknife.internal.Utils.castView(view, R.id.sound_button, "field 'soundButton'", ImageButton.class);
    soundButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickSound();
      }
    });
  }

  /**
   * DrawingActivity_ViewBinding overrides this method and calls it last, after clearing its own
   * button.
   */
  @Override
  public void unbind() {
    TouchingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind, whether direct or from a subclass through super, throws
    // instead of running twice.
    this.target = null;

    target.gameView = null;
    target.paletteView = null;
    target.toRecordButton = null;
    target.backButton = null;
    target.closePickerButton = null;
    target.palettesList = null;
    target.slidingUpPanelLayout = null;
    target.rootContainer = null;
    target.paletteContainer = null;
    target.colorPicker = null;
    target.colorPickerTop = null;
    target.colorPickerBottom = null;
    target.paletteSliderLayout = null;
    target.paletteSlider = null;
    target.dragArea = null;
    target.soundFragmentLayout = null;
    target.soundButton = null;

    // The binder's own view references are used because target's fields were nulled above.
    // Removing the listeners drops the views' references to target.
    closePickerButtonView.setOnClickListener(null);
    closePickerButtonView = null;
    soundButtonView.setOnClickListener(null);
    soundButtonView = null;
  }
}

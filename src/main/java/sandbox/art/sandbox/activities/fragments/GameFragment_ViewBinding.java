/*
 * Binds a game fragment's views from a source view into the target's fields and wires debounced
 * click handlers on six buttons (buy, record, close picker, next, back, sound) to the target's
 * handler methods. Many ids match the touching-screen binder, but this one also binds a
 * placeholder image, buy and auto-draw wave views, an animated drawee image and a root layout.
 * Each clickable view is also held in a binder field, so unbind can detach its handler after the
 * target's fields are nulled. Binding happens once in the constructor, and a second unbind throws.
 */
package sandbox.art.sandbox.activities.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scurab.android.colorpicker.GradientView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.game.GameSurfaceView;
import sandbox.art.sandbox.views.Waves;

public class GameFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. The null check in unbind relies on it to detect a
   * repeated call.
   */
  private GameFragment target;

  private View buyButtonView;

  private View recordButtonView;

  private View closePickerButtonView;

  private View nextButtonView;

  private View backButtonView;

  private View soundButtonView;

  public GameFragment_ViewBinding(final GameFragment target, View source) {
    this.target = target;

    View view;
    // Lookups run in order and throw on a missing id or wrong type, naming the field. Earlier
    // fields stay assigned, while later ones and their listeners are never set.
    target.gameView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.coloring_GameSurfaceView, "field 'gameView'", GameSurfaceView.class);
    target.paletteView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.palette_view, "field 'paletteView'", RecyclerView.class);
    target.slidingUpPanelLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingUpPanelLayout'", SlidingUpPanelLayout.class);
    target.rootContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.root_container, "field 'rootContainer'", RelativeLayout.class);
    target.paletteContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.palette_container, "field 'paletteContainer'", RelativeLayout.class);
    target.colorPicker = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.color_picker, "field 'colorPicker'", RelativeLayout.class);
    target.colorPickerTop = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.color_picker_top, "field 'colorPickerTop'", GradientView.class);
    target.colorPickerBottom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.color_picker_bottom, "field 'colorPickerBottom'", GradientView.class);
    target.paletteSliderLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.palette_slider_layout, "field 'paletteSliderLayout'", LinearLayout.class);
    // These are untyped lookups, so any View type is accepted and only a missing id fails.
    target.paletteSlider = butterknife.internal.Utils.findRequiredView(source, R.id.palette_slider, "field 'paletteSlider'");
    target.dragArea = butterknife.internal.Utils.findRequiredView(source, R.id.drag_area, "field 'dragArea'");
    target.placeholderImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.placeholder_image_view, "field 'placeholderImageView'", ImageView.class);
    // The message names both the field and the method because this one view feeds the buyButton
    // field and the onClickBuyButton handler.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_buy, "field 'buyButton' and method 'onClickBuyButton'");
    target.buyButton = butterknife.internal.Utils.castView(view, R.id.button_buy, "field 'buyButton'", Button.class);
    buyButtonView = view;
    // The anonymous listener captures target, so the button keeps the fragment reachable until
    // unbind sets the listener to null. With debouncing, a rapid second tap is ignored until a
    // runnable posted to the view runs, so onClickBuyButton runs once per burst.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickBuyButton();
      }
    });
    // buyWaves and autoDrawWaves are only stored; no click handler is attached to them here.
    target.buyWaves = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_buy_waves, "field 'buyWaves'", Waves.class);
    // to_record_button is wired to onClickRecord in this binder, whereas the touching-screen
    // binder stores the same id without a handler.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.to_record_button, "field 'recordButton' and method 'onClickRecord'");
    target.recordButton = butterknife.internal.Utils.castView(view, R.id.to_record_button, "field 'recordButton'", Button.class);
    recordButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickRecord();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.close_picker_button, "field 'closePickerButton' and method 'closePickerButton'");
    target.closePickerButton = butterknife.internal.Utils.castView(view, R.id.close_picker_button, "field 'closePickerButton'", Button.class);
    closePickerButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.closePickerButton();
      }
    });
    // autoDrawButton is bound without a click listener, so any handling of its taps must be set up
    // by the fragment itself.
    target.autoDrawButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.auto_draw, "field 'autoDrawButton'", ImageButton.class);
    target.animatedImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.animated_image, "field 'animatedImage'", SimpleDraweeView.class);
    target.autoDrawWaves = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.auto_draw_waves, "field 'autoDrawWaves'", Waves.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.next_button, "field 'nextButton' and method 'onClickNext'");
    target.nextButton = butterknife.internal.Utils.castView(view, R.id.next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickNext();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onClickBack'");
    target.backButton = butterknife.internal.Utils.castView(view, R.id.back_button, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickBack();
      }
    });
    target.rootLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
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
   * Final, so no subclass binder can extend this release step.
   */
  @Override
  public final void unbind() {
    GameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so any later call fails at the check above rather than clearing fields twice.
    this.target = null;

    // Every view field set by the constructor is cleared, so the fragment no longer references
    // these views after unbind.
    target.gameView = null;
    target.paletteView = null;
    target.slidingUpPanelLayout = null;
    target.rootContainer = null;
    target.paletteContainer = null;
    target.colorPicker = null;
    target.colorPickerTop = null;
    target.colorPickerBottom = null;
    target.paletteSliderLayout = null;
    target.paletteSlider = null;
    target.dragArea = null;
    target.placeholderImageView = null;
    target.buyButton = null;
    target.buyWaves = null;
    target.recordButton = null;
    target.closePickerButton = null;
    target.autoDrawButton = null;
    target.animatedImage = null;
    target.autoDrawWaves = null;
    target.nextButton = null;
    target.backButton = null;
    target.rootLayout = null;
    target.soundFragmentLayout = null;
    target.soundButton = null;

    // Uses the binder's own view fields because the matching target fields are already null.
    // Removing each listener also drops that view's reference to target.
    buyButtonView.setOnClickListener(null);
    buyButtonView = null;
    recordButtonView.setOnClickListener(null);
    recordButtonView = null;
    closePickerButtonView.setOnClickListener(null);
    closePickerButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    soundButtonView.setOnClickListener(null);
    soundButtonView = null;
  }
}

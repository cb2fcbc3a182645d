/*
 * Finds views under a source view, stores them in the target's fields and attaches debounced click
 * handlers to six buttons, each forwarding to a method on the target. The binder keeps its own
 * reference to every clickable view, so unbind can detach those handlers after the target's fields
 * are nulled. Calling unbind a second time finds target already null and throws.
 */
package sandbox.art.sandbox.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.views.RecordView;

public class RecordActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the binding as released.
   */
  private RecordActivity target;

  private View moreButtonView;

  private View submitButtonView;

  private View shareButtonView;

  private View wallpaperButtonView;

  private View personalInstagramButtonView;

  private View personalWallpaperButtonView;

  public RecordActivity_ViewBinding(final RecordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, when the id is absent or the view has
    // another type. Fields assigned before the failing lookup stay set, and later ones and their
    // listeners are never assigned.
    target.recordView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.record_view, "field 'recordView'", RecordView.class);
    target.backButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.record_back_button, "field 'backButton'", Button.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.more_button, "field 'moreButton' and method 'more'");
    target.moreButton = butterknife.internal.Utils.castView(view, R.id.more_button, "field 'moreButton'", Button.class);
    moreButtonView = view;
    // The anonymous listener captures target, so the button keeps the activity reachable until
    // unbind removes the listener. Debouncing ignores further debounced clicks until a runnable
    // posted to the clicked view runs, so a fast double tap calls more only once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.more(v);
      }
    });
    target.copyrightText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.copyright_textview, "field 'copyrightText'", TextView.class);
    target.defaultShareButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_default, "field 'defaultShareButton'", Button.class);
    // The field named shareToInstagram holds the button_inst button and gets no click listener
    // here. The method of the same name is wired to button_personal_instagram below.
    target.shareToInstagram = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_inst, "field 'shareToInstagram'", Button.class);
    target.saveToGalleryButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.button_save, "field 'saveToGalleryButton'", Button.class);
    target.shareLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.share_layout, "field 'shareLayout'", LinearLayout.class);
    target.submitLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.submit_layout, "field 'submitLayout'", LinearLayout.class);
    // The untyped lookup is used because the same view is both cast into the field and kept for
    // listener removal.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_submit, "field 'submitButton' and method 'submit'");
    target.submitButton = butterknife.internal.Utils.castView(view, R.id.button_submit, "field 'submitButton'", Button.class);
    submitButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.submit(v);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_share, "field 'shareButton' and method 'shareBoard'");
    target.shareButton = butterknife.internal.Utils.castView(view, R.id.button_share, "field 'shareButton'", Button.class);
    shareButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.shareBoard(v);
      }
    });
    // This button and button_personal_wallpaper below both call setWallpaper with no argument, so
    // that method cannot tell which one was pressed.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_wallpaper, "field 'buttonWallpaper' and method 'setWallpaper'");
    target.buttonWallpaper = butterknife.internal.Utils.castView(view, R.id.button_wallpaper, "field 'buttonWallpaper'", Button.class);
    wallpaperButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.setWallpaper();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_personal_instagram, "field 'buttonPersonalInstagram' and method 'shareToInstagram'");
    target.buttonPersonalInstagram = butterknife.internal.Utils.castView(view, R.id.button_personal_instagram, "field 'buttonPersonalInstagram'", Button.class);
    personalInstagramButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.shareToInstagram(v);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.button_personal_wallpaper, "field 'buttonPersonalWallpaper' and method 'setWallpaper'");
    target.buttonPersonalWallpaper = butterknife.internal.Utils.castView(view, R.id.button_personal_wallpaper, "field 'buttonPersonalWallpaper'", Button.class);
    personalWallpaperButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.setWallpaper();
      }
    });
    target.placeholderImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.placeholder_image, "field 'placeholderImage'", ImageView.class);
  }

  @Override
  public final void unbind() {
    RecordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later unbind hits the null check and throws instead of
    // clearing twice.
    this.target = null;

    target.recordView = null;
    target.backButton = null;
    target.moreButton = null;
    target.copyrightText = null;
    target.defaultShareButton = null;
    target.shareToInstagram = null;
    target.saveToGalleryButton = null;
    target.shareLayout = null;
    target.submitLayout = null;
    target.submitButton = null;
    target.shareButton = null;
    target.buttonWallpaper = null;
    target.buttonPersonalInstagram = null;
    target.buttonPersonalWallpaper = null;
    target.placeholderImage = null;

    // The binder's own view fields are used because the target's fields were already nulled above.
    // Removing each listener drops that view's reference to the captured target.
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    wallpaperButtonView.setOnClickListener(null);
    wallpaperButtonView = null;
    personalInstagramButtonView.setOnClickListener(null);
    personalInstagramButtonView = null;
    personalWallpaperButtonView.setOnClickListener(null);
    personalWallpaperButtonView = null;
  }
}

/*
 * Binds the alignment button on top of the views bound by the parent binder and sends debounced
 * clicks to align(). Calling unbind clears this layer and then calls the parent, so one call
 * releases both.
 */
package sandbox.art.sandbox.activities;

import android.view.View;
import android.widget.ImageButton;

import sandbox.art.sandbox.R;

public class DrawingActivity_ViewBinding extends TouchingActivity_ViewBinding {
  private DrawingActivity target;

  private View alignmentButtonView;

  public DrawingActivity_ViewBinding(final DrawingActivity target, View source) {
    // Parent views are bound first. If any required parent view is missing, the constructor throws
    // before the alignment button is looked up.
    super(target, source);

    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.alignment_button, "field 'alignmentButton' and method 'align'");
    target.alignmentButton = butterknife.internal.Utils.castView(view, R.id.alignment_button, "field 'alignmentButton'", ImageButton.class);
    alignmentButtonView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.align();
      }
    });
  }

  @Override
  public final void unbind() {
    DrawingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alignmentButton = null;

    alignmentButtonView.setOnClickListener(null);
    alignmentButtonView = null;

    super.unbind();
  }
}

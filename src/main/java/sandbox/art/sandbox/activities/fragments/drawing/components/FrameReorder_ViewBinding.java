/*
 * Fills the view fields of a FrameReorder target from a source view when the binding is
 * constructed, and clears them again in unbind. Each field is assigned from helper calls that
 * receive the source view, its resource id and a text naming the field. The binding holds the
 * target so that unbind knows what to clear, and unbind may run only once.
 */
package sandbox.art.sandbox.activities.fragments.drawing.components;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import d.b.c_2;

import sandbox.art.sandbox.R;

public class FrameReorder_ViewBinding implements Unbinder {
  public FrameReorder target;

  public FrameReorder_ViewBinding(FrameReorder target, View source) {
    this.target = target;

    target.framesLayout = c_2.a(c_2.b(source, R.id.frames_layout, "field 'framesLayout'"), R.id.frames_layout, "field 'framesLayout'", ConstraintLayout.class);
    target.animFrames = c_2.a(c_2.b(source, R.id.anim_frames, "field 'animFrames'"), R.id.anim_frames, "field 'animFrames'", RecyclerView.class);
    target.playButton = c_2.a(c_2.b(source, R.id.play_button, "field 'playButton'"), R.id.play_button, "field 'playButton'", ImageButton.class);
    // The overlay is kept as a plain View, so it gets only the first helper call and not the
    // second one, which takes a class.
    target.overlay = c_2.b(source, R.id.animation_overlay, "field 'overlay'");
    target.slidingUpPanelLayout = c_2.a(c_2.b(source, R.id.sliding_layout, "field 'slidingUpPanelLayout'"), R.id.sliding_layout, "field 'slidingUpPanelLayout'", SlidingUpPanelLayout.class);
  }

  @Override
  public void unbind() {
    FrameReorder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before the fields are cleared means any later unbind finds null and
    // throws instead of clearing the target again.
    this.target = null;

    target.framesLayout = null;
    target.animFrames = null;
    target.playButton = null;
    target.overlay = null;
    target.slidingUpPanelLayout = null;
  }
}

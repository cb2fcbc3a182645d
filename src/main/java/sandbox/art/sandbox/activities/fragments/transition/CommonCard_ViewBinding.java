/*
 * Fills the view fields of a CommonCard target from a source view when the binding is constructed,
 * and sets them back to null in unbind. Most fields pass through two helper calls with the source,
 * resource id and a text naming the field, and the second call also receives the expected view
 * class. The layout must therefore hold views for these ids, in these types, before CommonCard's
 * constructor reads cardView. The binding keeps the target so unbind knows what to clear, and a
 * second unbind throws. CommonCard calls unbind from its onDestroy, which marks it as unbound for
 * updateAlpha.
 */
package sandbox.art.sandbox.activities.fragments.transition;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import d.b.c_2;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.game.GameView;

public class CommonCard_ViewBinding implements Unbinder {
  public CommonCard target;

  public CommonCard_ViewBinding(CommonCard target, View source) {
    this.target = target;

    // Order of assignment does not matter to CommonCard, which reads its fields only after the
    // whole constructor has run.
    target.controls = c_2.a(c_2.b(source, R.id.controls, "field 'controls'"), R.id.controls, "field 'controls'", RelativeLayout.class);
    target.rootCardView = c_2.a(c_2.b(source, R.id.root_card_view, "field 'rootCardView'"), R.id.root_card_view, "field 'rootCardView'", RelativeLayout.class);
    target.grayScaleImage = c_2.a(c_2.b(source, R.id.gray_scale_image, "field 'grayScaleImage'"), R.id.gray_scale_image, "field 'grayScaleImage'", ImageView.class);
    target.animCurrentFrameImage = c_2.a(c_2.b(source, R.id.animation_current_frame_image, "field 'animCurrentFrameImage'"), R.id.animation_current_frame_image, "field 'animCurrentFrameImage'", ImageView.class);
    target.userColoredImage = c_2.a(c_2.b(source, R.id.user_colored_image, "field 'userColoredImage'"), R.id.user_colored_image, "field 'userColoredImage'", ImageView.class);
    target.cardView = c_2.a(c_2.b(source, R.id.card_view, "field 'cardView'"), R.id.card_view, "field 'cardView'", CardView.class);
    target.similarButton = c_2.a(c_2.b(source, R.id.similar_button, "field 'similarButton'"), R.id.similar_button, "field 'similarButton'", Button.class);
    target.badgeNew = c_2.a(c_2.b(source, R.id.badge_new, "field 'badgeNew'"), R.id.badge_new, "field 'badgeNew'", TextView.class);
    target.iconPaid = c_2.a(c_2.b(source, R.id.icon_paid, "field 'iconPaid'"), R.id.icon_paid, "field 'iconPaid'", ImageView.class);
    target.badgeAnimation = c_2.a(c_2.b(source, R.id.badge_anim_container, "field 'badgeAnimation'"), R.id.badge_anim_container, "field 'badgeAnimation'", LinearLayout.class);
    target.badgeHard = c_2.a(c_2.b(source, R.id.badge_hard_container, "field 'badgeHard'"), R.id.badge_hard_container, "field 'badgeHard'", LinearLayout.class);
    TextView view = c_2.a(c_2.b(source, R.id.badge_anim, "field 'badgeAnim'"), R.id.badge_anim, "field 'badgeAnim'", TextView.class);
    target.cardBorder = c_2.a(c_2.b(source, R.id.card_boarder, "field 'cardBorder'"), R.id.card_boarder, "field 'cardBorder'", LinearLayout.class);
    target.slidingUpPanelLayout = c_2.a(c_2.b(source, R.id.sliding_layout, "field 'slidingUpPanelLayout'"), R.id.sliding_layout, "field 'slidingUpPanelLayout'", SlidingUpPanelLayout.class);
    target.rootLayout = c_2.a(c_2.b(source, R.id.root_layout, "field 'rootLayout'"), R.id.root_layout, "field 'rootLayout'", RelativeLayout.class);
    // animationLayout is looked up with findViewById directly instead of the first helper call
    // used for the other fields. This matches the null check CommonCard makes before cancelling
    // its animation.
    target.animationLayout = c_2.a(source.findViewById(R.id.animation_layout), R.id.animation_layout, "field 'animationLayout'", LinearLayout.class);
    target.gameView = c_2.a(c_2.b(source, R.id.game_view, "field 'gameView'"), R.id.game_view, "field 'gameView'", GameView.class);
  }

  @Override
  public void unbind() {
    CommonCard target = this.target;
    // Guards against a second unbind, since the target reference is dropped on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set here matches one set in the constructor, so the card holds no views after
    // unbinding.
    target.controls = null;
    target.rootCardView = null;
    target.grayScaleImage = null;
    target.animCurrentFrameImage = null;
    target.userColoredImage = null;
    target.cardView = null;
    target.similarButton = null;
    target.badgeNew = null;
    target.iconPaid = null;
    target.badgeAnimation = null;
    target.badgeHard = null;
    target.cardBorder = null;
    target.slidingUpPanelLayout = null;
    target.rootLayout = null;
    target.animationLayout = null;
    target.gameView = null;
  }
}

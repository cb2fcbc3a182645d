/*
 * Runnable posted by the hint fragment that loads the board's animated preview into its image
 * view. It exits unless the fragment is attached and the image, service and board all exist, and
 * unless the board allows animation. It clears the image, starts it fully transparent, sizes it
 * and sets a gray placeholder. It then binds the board through a PreviewBinder with an optional
 * grayscale filter and the current night-mode flag, and the preview becomes visible only when
 * showPreview applies previewAlpha.
 */
package app.animation.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

import app.bootstrap.App;
import app.preview.PreviewBinder;
import app.base.NightModeState;

public final class HintPreviewTask implements Runnable {
  public final HintFragment fragment;
  public final boolean visible;

  public HintPreviewTask(HintFragment fragment, boolean visible) {
    this.fragment = fragment;
    this.visible = visible;
  }

  @Override
  public final void run() {
    HintFragment fragment = this.fragment;
    boolean visible = this.visible;
    if (fragment.isAdded() && fragment.animatedImage != null && fragment.boardService != null && fragment.boardService.board != null) {
      if (!fragment.boardService.board.isAllowedAnimation()) {
        return;
      }
      // true gives 1.0 and false gives 0.5. showPreview applies this value later, since the image
      // starts at alpha 0 here.
      fragment.previewAlpha = visible ? 1.0f : 0.5f;
      fragment.animatedImage.setController(null);
      fragment.animatedImage
          .getHierarchy()
          .reset();
      fragment.animatedImage.setAlpha(0.0f);
      // The height becomes the shorter side of the container, so a 1080x1600 container gives 1080.
      fragment.animatedImage.getLayoutParams().height = Math.min(fragment.rootContainer.getWidth(), fragment.rootContainer.getHeight());
      if (fragment.board.getPreviewGray() != null) {
        BitmapDrawable bitmap = new BitmapDrawable(fragment.getResources(), fragment.board.getPreviewGray());
        fragment.animatedImage
            .getHierarchy()
            .setPlaceholderImage(bitmap);
      }
      PreviewBinder bindCallback = new PreviewBinder(fragment.animatedImage, false);
      ColorMatrixColorFilter colorFilter = null;
      if (fragment.boardService.board.isAllowedGrayScaleAnimation()) {
        // A saturation of 0 removes all color. The filter is kept on the fragment so it is built
        // only once.
        if (fragment.endTouch == null) {
          ColorMatrix colorMatrix = new ColorMatrix();
          colorMatrix.setSaturation(0.0F);
          fragment.endTouch = new ColorMatrixColorFilter(colorMatrix);
        }
        colorFilter = fragment.endTouch;
      }
      App.init(fragment.getActivity()
          .getApplication());
      Context activity = fragment.getActivity();
      // Dark mode counts as on when the stored default mode is 2 or the system configuration
      // reports night.
      boolean darkMode = NightModeState.defaultMode == 2
          || (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
              == Configuration.UI_MODE_NIGHT_YES;
      bindCallback.bind(fragment.boardService.board, colorFilter, darkMode, new DelayedCleanup(fragment, 1));
    }
  }
}

/*
 * Builds a screen-sized bitmap from a board image and sets it as the system wallpaper. It first
 * clears the current wallpaper and then builds a backdrop: either a plain fill with the board
 * colour, or a copy of the image scaled to the screen and passed through prepareBitmap. It then
 * draws the image, scaled to fit the screen, centred over that backdrop. The merged bitmap goes to
 * WallpaperManager, through WallpaperCompat on API 24 and later.
 */
package app.boards3;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;

import java.io.IOException;
import java.util.concurrent.Callable;

import app.compat.WallpaperCompat;
import app.util.CoroutineUtils;
import display.DisplayUtils;
import app.images.BoardImage;
import app.ui.BitmapUtils;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class WallpaperImageTask implements Callable {

  public final RecordFragment fragment;
  public final WallpaperManager wallpaperManager;
  public final BoardImage boardImage;

  public WallpaperImageTask(RecordFragment fragment, WallpaperManager wallpaperManager, BoardImage boardImage) {
    this.fragment = fragment;
    this.wallpaperManager = wallpaperManager;
    this.boardImage = boardImage;
  }

  @Override
  public Object call() throws IOException {
    // The wallpaper is cleared before any drawing, so a failure below leaves the default wallpaper
    // in place.
    wallpaperManager.clear();
    int screenWidth = fragment.getResources().getDisplayMetrics().widthPixels;
    int screenHeight = fragment.getResources().getDisplayMetrics().heightPixels;
    // The smaller ratio makes the whole image fit on screen. For example, a 1080x1920 screen and a
    // 100x100 image give min(10.8, 19.2) = 10.8.
    float scaleFactor = Math.min((float) screenWidth / boardImage.image.getWidth(), (float) screenHeight / boardImage.image.getHeight());
    Bitmap screenBitmap;
    int margin = 0;
    if (BitmapUtils.hasEdgeBackground(boardImage.image)) {
      screenBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(screenBitmap);
      int backgroundColor = boardImage.color;
      canvas.drawColor(backgroundColor);
      // Leave a margin when the left or right edge of the image has transparent or white pixels
      Bitmap image = boardImage.image;
      boolean transparency = false;
      if (image != null) {
        // Only the first and last pixel columns are checked, and the labelled break stops at the
        // first fully transparent or pure white pixel.
        int[] edgeColumns = {0, image.getWidth() - 1};
        edges:
        for (int column : edgeColumns) {
          for (int y = 0; y < image.getHeight(); y++) {
            int pixel = image.getPixel(column, y);
            if (pixel == Color.TRANSPARENT || pixel == Color.WHITE) {
              transparency = true;
              break edges;
            }
          }
        }
      }
      if (transparency) {
        // The margin is taken from both scaled sizes below, so after centring, the image sits 15
        // dp further in on each side.
        margin = (int) DisplayUtils.dpToPx(30.0F);
      }
    } else {
      // Without an edge background, the backdrop is the image scaled to the screen and then
      // combined with the board by prepareBitmap.
      Bitmap scaledImage = BitmapUtils.scaleBitmap(boardImage.image, screenWidth, screenHeight, false,true);
      screenBitmap = CoroutineUtils.prepareBitmap(boardImage.board, scaledImage);
    }
    // Continuing the example, 100 * 10.8 rounds up to 1080 on both sides. With no margin, the
    // image is 1080x1080, offsetX is 0 and offsetY is (1920 - 1080) / 2 = 420.
    int scaledWidth = (int) Math.ceil(boardImage.image.getWidth() * scaleFactor);
    int scaledHeight = (int) Math.ceil(boardImage.image.getHeight() * scaleFactor);
    Bitmap boardImageScaled = BitmapUtils.scaleBitmap(boardImage.image, scaledWidth - margin, scaledHeight - margin, true, false);
    // The backdrop is copied into a new bitmap of the same size and config, and the image is then
    // drawn over it.
    Bitmap mergedBitmap = Bitmap.createBitmap(screenBitmap.getWidth(), screenBitmap.getHeight(), screenBitmap.getConfig());
    Canvas mergedCanvas = new Canvas(mergedBitmap);
    int offsetX = (screenBitmap.getWidth() - boardImageScaled.getWidth()) / 2;
    int offsetY = (screenBitmap.getHeight() - boardImageScaled.getHeight()) / 2;
    mergedCanvas.drawBitmap(screenBitmap, 0.0F, 0.0F, null);
    mergedCanvas.drawBitmap(boardImageScaled, offsetX, offsetY, null);

    // API 24 and later set the bitmap through WallpaperCompat, while older versions call setBitmap
    // directly; the task always returns null.
    if (Build.VERSION.SDK_INT >= 24) {
      WallpaperCompat.setBitmap(wallpaperManager, mergedBitmap);
    } else {
      wallpaperManager.setBitmap(mergedBitmap);
    }
    return null;
  }
}

/*
 * Loads a board's two preview layers, a gray image and a user-colored mask, into two image views
 * and reveals them together. bind resets the counters, hides both views and picks in-memory or
 * on-disk previews for personal, secret or locally cached boards, and URLs otherwise.
 * expectedCount records how many images will arrive, each arrival bumps loadedCount, and
 * revealIfComplete shows the views once the two match, fading them in if loading took long.
 * GrayImageTarget, UserMaskImageTarget and the anonymous remote target all write this shared
 * state, so cancelRequests keeps earlier callbacks from bumping the counts of a later bind.
 */
package app.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import sandbox.art.sandbox.repositories.entities.Board;

public final class BoardPreviewLoader {
    /**
     * How many images the current bind waits for; counted in loadLocalPreviews or
     * loadRemotePreviews.
     */
    public int expectedCount;
    public ImageView grayImageTarget;
    public View overlayView;
    public Target grayTarget;
    public int loadedCount;
    public final Picasso picasso;
    /**
     * Time of the bind, used by revealIfComplete to tell fast loads from slow ones.
     */
    public long startTime;
    public ImageView userColoredImageTarget;
    public UserMaskImageTarget userMaskTextureTarget;
    /**
     * When false, the views appear at once with no fade.
     */
    public boolean animateEnabled = true;

    public BoardPreviewLoader(Picasso picasso) {
        this.picasso = picasso;
    }

    public final void bind(Board board, ImageView imageView, ImageView imageView2, View view) {
        this.expectedCount = 0;
        this.loadedCount = 0;
        // INVISIBLE keeps the views' layout space while they wait.
        imageView.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.INVISIBLE);
        imageView.setImageBitmap(null);
        imageView2.setImageBitmap(null);
        this.userColoredImageTarget = imageView2;
        this.grayImageTarget = imageView;
        this.overlayView = view;
        this.startTime = System.currentTimeMillis();
        // Personal and secret boards always use local previews; other boards use them only when
        // the gray file exists on disk, and fall back to URLs otherwise.
        if (board.isPersonal() || board.isSecret()) {
            loadLocalPreviews(board);
        } else if (board.getPreviewGrayPath() != null) {
            if (new File(board.getPreviewGrayPath()).exists()) {
                loadLocalPreviews(board);
            } else {
                loadRemotePreviews(board);
            }
        } else {
            loadRemotePreviews(board);
        }
    }

    public final void cancelRequests() {
        Target target = this.grayTarget;
        if (target != null) {
            this.picasso.cancelRequest(target);
        }
        this.grayTarget = null;
        UserMaskImageTarget userMaskImageTarget = this.userMaskTextureTarget;
        if (userMaskImageTarget != null) {
            this.picasso.cancelRequest(userMaskImageTarget);
        }
        this.userMaskTextureTarget = null;
    }

    public final void loadLocalPreviews(Board board) {
        if (board.getPreviewGrayPath() != null) {
            // All counting happens before any image is set, so revealIfComplete cannot fire after
            // the first image while a second is still due.
            this.expectedCount++;
        }
        if (board.getPreviewUserMaskPath() != null) {
            // An in-memory mask counts even if its file is gone; a mask known only by path counts
            // only if the file exists, matching the load below.
            if (board.getPreviewUserMask() != null) {
                this.expectedCount++;
            } else if (new File(board.getPreviewUserMaskPath()).exists()) {
                this.expectedCount++;
            }
        }
        // Example: a gray bitmap in memory and a mask only on disk give expectedCount 2; the gray
        // sets loadedCount to 1 with no reveal, and the mask target's callback brings it to 2 and
        // reveals.
        Bitmap previewGray = board.getPreviewGray();
        if (previewGray != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(this.grayImageTarget.getContext().getResources(), previewGray);
            // Filtering off keeps the preview's pixels sharp when the view scales it up.
            bitmapDrawable.setFilterBitmap(false);
            this.grayImageTarget.setImageDrawable(bitmapDrawable);
            this.loadedCount++;
            revealIfComplete();
        } else if (board.getPreviewGrayPath() != null) {
            File file = new File(board.getPreviewGrayPath());
            this.grayTarget = new GrayImageTarget(this);
            this.picasso.load(file).into(this.grayTarget);
        }
        if (board.getPreviewUserMask() != null) {
            BitmapDrawable bitmapDrawable2 = new BitmapDrawable(this.userColoredImageTarget.getContext().getResources(), board.getPreviewUserMask());
            bitmapDrawable2.setFilterBitmap(false);
            this.userColoredImageTarget.setImageDrawable(bitmapDrawable2);
            this.loadedCount++;
            revealIfComplete();
        } else if (board.getPreviewUserMaskPath() != null) {
            File file2 = new File(board.getPreviewUserMaskPath());
            if (file2.exists()) {
                this.userMaskTextureTarget = new UserMaskImageTarget(this);
                this.picasso.load(file2).into(this.userMaskTextureTarget);
            }
        }
    }

    public final void loadRemotePreviews(Board board) {
        // The transparent gray URL is preferred and the plain gray URL is the fallback; only this
        // one image is counted, so the mask view is revealed with it but stays empty.
        String previewGrayScaleTransparentUrl = board.getPreviewGrayScaleTransparentUrl();
        if (previewGrayScaleTransparentUrl == null) {
            previewGrayScaleTransparentUrl = board.getPreviewGrayUrl();
        }
        if (previewGrayScaleTransparentUrl != null) {
            this.expectedCount++;
        }
        String previewGrayScaleTransparentUrl2 = board.getPreviewGrayScaleTransparentUrl();
        if (previewGrayScaleTransparentUrl2 == null) {
            previewGrayScaleTransparentUrl2 = board.getPreviewGrayUrl();
        }
        if (previewGrayScaleTransparentUrl2 != null) {
            // A failed load calls nothing, so loadedCount stays short and both views stay
            // invisible.
            this.grayTarget = new Target() {
                @Override
                public final void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public final void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(BoardPreviewLoader.this.grayImageTarget.getContext().getResources(), bitmap);
                    bitmapDrawable.setFilterBitmap(false);
                    BoardPreviewLoader.this.grayImageTarget.setImageDrawable(bitmapDrawable);
                    BoardPreviewLoader.this.loadedCount++;
                    BoardPreviewLoader.this.revealIfComplete();
                }
            };
            this.picasso.load(previewGrayScaleTransparentUrl2).into(this.grayTarget);
        }
    }

    public final void revealIfComplete() {
        if (this.expectedCount == this.loadedCount) {
            this.userColoredImageTarget.setVisibility(View.VISIBLE);
            this.grayImageTarget.setVisibility(View.VISIBLE);
            // More than 100 ms between bind and completion counts as slow; only slow loads fade
            // in, so fast loads appear at once.
            boolean loadedSlowly = System.currentTimeMillis() - this.startTime > 100;
            if (this.animateEnabled && loadedSlowly) {
                this.userColoredImageTarget.setAlpha(0.0f);
                this.grayImageTarget.setAlpha(0.0f);
                // The overlay, when given, fades out over the same 200 ms as the images fade in.
                View view = this.overlayView;
                if (view != null) {
                    view.setAlpha(1.0f);
                    this.overlayView.animate().alpha(0.0f).setDuration(200L).start();
                }
                this.userColoredImageTarget.animate().alpha(1.0f).setDuration(200L).start();
                this.grayImageTarget.animate().alpha(1.0f).setDuration(200L).start();
                return;
            }
            // Fast path: the overlay is hidden at once and the views' alpha is left as it is.
            View view2 = this.overlayView;
            if (view2 != null) {
                view2.setAlpha(0.0f);
            }
        }
    }
}

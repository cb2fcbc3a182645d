/*
 * Builds an MP4 export of a coloring board by chaining frame sources and handing them to an
 * encoder thread that writes through a MediaMuxer. FrameSequence picks which sources to add and in
 * what order: crossfade, replay of recorded strokes, the board's own animation, an overlay with a
 * fade-in into a supplied animation, and watermark frames. VideoEncoderThread pulls frames from
 * FrameSequence.nextFrame until it returns null. Each source advances its own position counter and
 * frees its bitmaps when it runs out, and most sources hand back the same buffer bitmap on every
 * call.
 */
package app.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextPaint;

import androidx.fragment.app.FragmentActivity;

import app.animation.WebPAnimation;

import app.boards.AppServices;

import app.bootstrap.App;

import app.paint.BoardPaint;

import app.logging.Logger2;

import com.facebook.common.references.CloseableReference;

import app.ui.BitmapUtils;
import app.ui.FileUtils2;

import com.facebook.imagepipeline.animated.base.AnimatedImageFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.CongratulationsActivity;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardRecorder;

public final class VideoExporter {

    public MediaMuxer muxer;
    public Callback listener;
    public int frameCount;

    public VideoEncoderThread encoderThread = null;
    public File tempFile = null;

    /**
     * Picks the external cache dir and falls back to internal cache when that is null. On Huawei
     * devices it takes the first entry from ContextCompat.getExternalCacheDirs, and an empty array
     * also leads to the fallback. The "movie" subfolder is created if missing. The mkdir result is
     * ignored because the folder may already exist.
     */
    public static File getMovieDir(FragmentActivity context) {
        File dir;
        if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
            File[] dirs = androidx.core.content.ContextCompat.getExternalCacheDirs(context);
            dir = dirs.length > 0 ? dirs[0] : null;
        } else {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) dir = context.getCacheDir();
        File movieDir = new File(dir, "movie");
        //noinspection ResultOfMethodCallIgnored
        movieDir.mkdir();
        return movieDir;
    }

    /**
     * Any earlier temp.mp4 is deleted first. If the delete fails, an IOException is thrown before
     * the muxer or thread is created. The frame sequence is built in full before the muxer opens
     * the file. The listener is set before start() so the thread has its callback from its first
     * step.
     */
    public void startRecording(ArrayList<BoardRecorder.RecordedPoint> recordedPoints, Board board, byte[] animationData, FragmentActivity context) throws IOException {
        File movieDir = getMovieDir(context);
        File file = new File(movieDir, "temp.mp4");
        if (file.exists() && !file.delete()) throw new IOException();
        FrameSequence frameSequence = new FrameSequence(board, recordedPoints, animationData, context);
        encoderThread = new VideoEncoderThread(frameSequence);
        muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        encoderThread.listener = new VideoEncoderCallback(this, file);
        encoderThread.start();
    }

    /**
     * Same setup as startRecording, but the sequence is decoded from an animation file alone and
     * completion goes to a VideoRecorderCallback.
     */
    public void startFromFile(CongratulationsActivity context, File animationFile) throws IOException {
        File movieDir = getMovieDir(context);
        File file = new File(movieDir, "temp.mp4");
        if (file.exists() && !file.delete()) throw new IOException();
        FrameSequence frameSequence = new FrameSequence(animationFile);
        encoderThread = new VideoEncoderThread(frameSequence);
        muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        encoderThread.listener = new VideoRecorderCallback(this, file);
        encoderThread.start();
    }

    /**
     * Once tempFile is set, cancel only deletes that file. Otherwise it clears the running flag
     * and the listener on a live encoder thread so no callback fires, then shuts down the muxer.
     */
    public void cancel() {
        if (tempFile != null) {
            if (!tempFile.delete()) {
                Logger2.LogSink.log("cannot remove temp video file");
            }
        } else if (encoderThread != null) {
            encoderThread.running = false;
            encoderThread.listener = null;
            releaseMuxer();
        }
    }

    /**
     * stop and release sit in separate try blocks, so release still runs when stop throws, for
     * example when the muxer was never started. The muxer field is left as it is.
     */
    public void releaseMuxer() {
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (Exception e) {
                Logger2.logException(e);
            }
            try {
                muxer.release();
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    public interface Callback {
        void onVideoReady(File file);
    }

    /**
     * Every source renders into a width by height canvas, 320 by 320 by default. These fields are
     * set before any subclass constructor body runs, so buffers allocated there use 320. Callers
     * treat a null from nextFrame as "exhausted". After that the sequence calls release exactly
     * once.
     */
    public abstract class FrameSource {

        public int position = 0;
        public int width = 320;
        public int height = 320;

        public abstract Frame nextFrame();
        public abstract int getFrameCount();
        public abstract void release();

        /**
         * Uniform scale that fits the bitmap inside the target without a translation, so the image
         * sits at the top-left. Example: 640x480 gives min(320/480, 320/640) = 0.5, so the result
         * is 320x240.
         */
        public final Matrix createScaleMatrix(int bitmapWidth, int bitmapHeight) {
            Matrix matrix = new Matrix();
            float ratio = Math.min((float) height / bitmapHeight, (float) width / bitmapWidth);
            matrix.postScale(ratio, ratio);
            return matrix;
        }
    }

    /**
     * Fades the first frame of the recorded animation in over a fixed span, drawing repeatedly
     * onto one shared buffer.
     */
    public final class FadeInFrameSource extends FrameSource {

        public final Bitmap source;

        public Canvas canvas;
        public BoardPaint paint;
        public Bitmap buffer;
        public final int delay;
        public final int frameTotal;
        public Matrix scaleMatrix;

        public FadeInFrameSource(Bitmap bitmap) {
            paint = new BoardPaint(0);
            source = bitmap;
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
            delay = 33;
            // 700 / 33 = 21.2, which truncates to 21 frames of 33 ms each.
            frameTotal = (int) (700.0F / delay);
        }

        @Override
        public Frame nextFrame() {
            if (position >= frameTotal) return null;
            position++;
            if (scaleMatrix == null) {
                scaleMatrix = createScaleMatrix(source.getWidth(), source.getHeight());
            }
            // Alpha rises with position, which was already incremented. Frame 1 gets round(255 *
            // 1/21) = 12, and frame 21 reaches 255. The buffer is not cleared, so each draw stacks
            // on the previous one.
            paint.setAlpha(Math.min(255, Math.round(255 * ((float) position / frameTotal))));
            canvas.drawBitmap(source, scaleMatrix, paint);
            return new Frame(delay, buffer);
        }

        @Override
        public int getFrameCount() {
            return frameTotal;
        }

        @Override
        public void release() {
        }
    }

    /**
     * Plays the decoded animation frame by frame, scaling each frame onto a white 320-square
     * buffer and keeping each frame's own duration. It stops when WebPAnimation.nextFrame yields
     * null or a frame without a bitmap.
     */
    public final class WebPFrameSource extends FrameSource {

        public WebPAnimation animation;
        public BoardPaint paint;
        public Bitmap buffer;
        public Canvas canvas;
        public Matrix scaleMatrix;

        public WebPFrameSource(WebPAnimation animation) {
            this.animation = animation;
            paint = new BoardPaint(0);
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
            // Sets loopCount to 0, where WebPBitmapSource computes a repeat count instead.
            animation.loopCount = 0;
        }

        @Override
        public Frame nextFrame() {
            if (animation == null) return null;
            WebPAnimation.AnimationFrame animationFrame = animation.nextFrame();
            if (animationFrame == null || animationFrame.bitmap == null) return null;
            canvas.drawColor(Color.WHITE);
            if (scaleMatrix == null) {
                // The scale is computed once from the first frame and reused. This assumes every
                // frame has the same size.
                scaleMatrix = createScaleMatrix(animationFrame.bitmap.getWidth(), animationFrame.bitmap.getHeight());
            }
            canvas.drawBitmap(animationFrame.bitmap, scaleMatrix, paint);
            position++;
            return new Frame(animationFrame.duration, buffer);
        }

        @Override
        public int getFrameCount() {
            if (animation == null) return 0;
            // Reports the frame count of a single pass of the image, not counting loops.
            return animation.image.getFrameCount();
        }

        @Override
        public void release() {
            buffer.recycle();
        }
    }

    /**
     * Same rendering as WebPFrameSource, but it repeats the board's animation enough times to fill
     * a minimum length.
     */
    public final class WebPBitmapSource extends FrameSource {

        public WebPAnimation animation;
        public BoardPaint paint;
        public Bitmap buffer;
        public Canvas canvas;
        public Matrix scaleMatrix;

        public WebPBitmapSource(WebPAnimation animation) {
            this.animation = animation;
            paint = new BoardPaint(0);
            // repeat the animation so that it plays for at least three seconds
            final float minDuration = 3000.0F;
            // Example: a 1200 ms animation gives ceil(3000 / 1200) = ceil(2.5) = 3. A zero
            // duration gives Infinity, which the int cast turns into Integer.MAX_VALUE.
            animation.loopCount = (int) Math.ceil(minDuration / animation.image.getDuration());
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
        }

        @Override
        public Frame nextFrame() {
            if (animation == null) return null;
            WebPAnimation.AnimationFrame animationFrame = animation.nextFrame();
            if (animationFrame == null || animationFrame.bitmap == null) return null;
            canvas.drawColor(Color.WHITE);
            if (scaleMatrix == null) {
                scaleMatrix = createScaleMatrix(animationFrame.bitmap.getWidth(), animationFrame.bitmap.getHeight());
            }
            canvas.drawBitmap(animationFrame.bitmap, scaleMatrix, paint);
            position++;
            return new Frame(animationFrame.duration, buffer);
        }

        @Override
        public int getFrameCount() {
            if (animation == null) return 0;
            return animation.image.getFrameCount();
        }

        @Override
        public void release() {
            buffer.recycle();
        }
    }

    /**
     * Fades the user mask out over the tinted preview. Each frame produces a new scaled bitmap
     * instead of reusing a buffer.
     */
    public final class CrossFadeFrameSource extends FrameSource {

        public Bitmap fromBitmap;
        public Bitmap toBitmap;
        public int frameCount = 0;

        public CrossFadeFrameSource(Bitmap fromBitmap, Bitmap toBitmap) {
            this.fromBitmap = fromBitmap;
            this.toBitmap = toBitmap;
            final float duration = 300.0F;
            // The cast applies to 300.0F alone, so this is integer division: 300 / 33 = 9 frames.
            frameCount = (int) duration / 33;
        }

        @Override
        public Frame nextFrame() {
            if (position >= frameCount) return null;
            // The mask's alpha factor goes from 1 at position 0 down to 1 - 8/9 ≈ 0.11 at position
            // 8. It never reaches 0 within the 9 frames.
            Bitmap tinted = BitmapUtils.tintWithAlpha(fromBitmap, (1f - (float)position / frameCount), Color.TRANSPARENT);
            Bitmap merged = BitmapUtils.mergeBitmaps(toBitmap, tinted);
            Frame frame = new Frame(33, BitmapUtils.scaleBitmap(merged, width, height, false, false));
            position++;
            return frame;
        }

        @Override
        public int getFrameCount() {
            return frameCount;
        }

        @Override
        public void release() {

        }
    }

    /**
     * Shows the finished artwork, then fades it to white while the heart icon and watermark text
     * fade in.
     */
    public final class WatermarkFrameSource extends FrameSource {

        public int delay = 0;
        public int frameCount = 0;
        public int firstDelay = 1000;

        public Canvas canvas;
        public Bitmap background;
        public Bitmap buffer;
        public Bitmap heartIcon;
        public BoardPaint paint;
        public String watermarkText;
        public TextPaint textPaint;
        public int textWidth = 0;

        /**
         * Rebuilds the final picture at board resolution by plotting every recorded point, then
         * merges it with the tinted background when one is given. firstFrameDuration is how long
         * the untouched first frame is held.
         */
        public WatermarkFrameSource(Board board, ArrayList<BoardRecorder.RecordedPoint> recordedPoints, Bitmap tinted, FragmentActivity context, int firstFrameDuration) {
            Bitmap bitmap = Bitmap.createBitmap(board.getContent().getWidth(), board.getContent().getHeight(), Bitmap.Config.ARGB_8888);
            for (BoardRecorder.RecordedPoint point : recordedPoints) {
                int color = board.getColorByIndex(point.colorIndex);
                bitmap.setPixel(point.x, point.y, color);
            }
            background = tinted != null ? BitmapUtils.mergeBitmaps(tinted, bitmap) : bitmap;
            delay = 33;
            final float watermarkDuration = 300.0F;
            // 300 / 33 truncates to 9, and adding 1 gives 10.
            frameCount = (int) (watermarkDuration / 33) + 1;
            firstDelay = firstFrameDuration;
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            paint = new BoardPaint(0);
            canvas = new Canvas(buffer);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            heartIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_heart_video, options);
            watermarkText = context.getResources().getString(R.string.video_watermark_text);
            textPaint = new TextPaint();
            textPaint.setTextSize(16);
            // The text width is measured once so that each frame can centre the text horizontally.
            textWidth = (int) textPaint.measureText(watermarkText);
        }

        /**
         * Emits frames for positions 0 through frameCount, which is 11 frames with the default
         * count. Position 0 shows the artwork alone for firstDelay. Positions 1 to 9 use progress
         * 0.1 to 0.9, and the last frame forces progress 1.
         */
        @Override
        public Frame nextFrame() {
            if (frameCount < position) {
                return null;
            }
            if (position == 0) {
                drawFrame(0);
                position++;
                return new Frame(firstDelay, buffer);
            }
            if (position == frameCount) {
                drawFrame(1);
            } else {
                drawFrame((float) position / frameCount);
            }
            position++;
            return new Frame(delay, buffer);
        }

        @Override
        public int getFrameCount() {
            return frameCount;
        }

        @Override
        public void release() {
            if (background != null) {
                background.recycle();
            }
            if (buffer != null) {
                buffer.recycle();
            }
            if (heartIcon != null) {
                heartIcon.recycle();
            }
            canvas = null;
        }

        /**
         * Redraws everything on each call, because the white veil and icon alpha depend on
         * progress. The background is rescaled to 320x320 every time. Example: progress 0.5 gives
         * a veil alpha of round(127.5) = 128 and an icon alpha of 127. Icon and text only appear
         * above a progress of 0.01, so the first frame stays clean.
         */
        public void drawFrame(float progress) {
            canvas.drawColor(Color.WHITE);
            paint.setAlpha(255);
            canvas.drawBitmap(BitmapUtils.scaleBitmap(background, width, height, false, false), 0, 0, paint);
            int alpha = Math.min(255, Math.round(255 * progress));
            canvas.drawColor(androidx.core.graphics.ColorUtils.setAlphaComponent(0xFFFFFFFF, alpha));
            if (progress > 0.01) {
                int left = (width - heartIcon.getWidth()) / 2;
                int top = (height - heartIcon.getHeight()) / 2;
                paint.setAlpha((int) (255 * progress));
                textPaint.setAntiAlias(true);
                canvas.drawBitmap(heartIcon, left, top, paint);
                // Text is centred horizontally and placed 30 px below the icon's bottom edge.
                canvas.drawText(watermarkText, (width - textWidth) / 2, top + heartIcon.getHeight() + 30, textPaint);
            }
        }
    }

    /**
     * End card: the heart and text on white. It holds the first and last frames and gives the
     * heart a brief pulse in between.
     */
    public final class WatermarkEndFrameSource extends FrameSource {

        public Bitmap buffer;
        public Bitmap heartIcon;
        public Canvas canvas;
        public BoardPaint paint;
        public String watermarkText;
        public TextPaint textPaint;
        public int textWidth = 0;
        /**
         * 500 / 33 truncates to 15 frames, at positions 0 to 14.
         */
        public int frameCount = (int) (500.0F / 33);

        public WatermarkEndFrameSource(FragmentActivity context) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            paint = new BoardPaint(0);
            canvas = new Canvas(buffer);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            heartIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_heart_video, options);
            watermarkText = context.getResources().getString(R.string.video_watermark_text);
            textPaint = new TextPaint();
            textPaint.setTextSize(16);
            textWidth = (int) textPaint.measureText(watermarkText);
        }

        @Override
        public Frame nextFrame() {
            if (position == this.frameCount) {
                return null;
            }
            // Divides by frameCount - 1 so the last position maps to exactly 1. Example: position
            // 7 gives 7/14 = 0.5.
            float progress = (float) position / (frameCount - 1);
            canvas.drawColor(Color.WHITE);
            // The first and last positions draw the heart at its natural size.
            if (Math.abs(progress - 0) < 0.0001f || Math.abs(progress - 1) < 0.0001f) {
                int left = (width - heartIcon.getWidth()) / 2;
                int top = (height - heartIcon.getHeight()) / 2;
                canvas.drawBitmap(heartIcon, left, top, paint);
                textPaint.setAntiAlias(true);
                canvas.drawText(watermarkText, (width - textWidth) / 2, top + heartIcon.getHeight() + 30, textPaint);
            } else {
                // The scale factor grows up to progress 0.5, shrinks back until 0.9, and is 0
                // after that. Example: position 3 gives 0.214, so the heart is scaled to 1.064.
                // Position 7 gives 0.5, so it is scaled to 1.15. Position 13 gives 0.93, so the
                // factor is 0 and the heart is unscaled.
                float fraction;
                if (progress < 0.9) {
                    if (progress < 0.5) {
                        fraction = progress;
                    } else {
                        fraction = 1 - progress;
                    }
                } else {
                    fraction = 0;
                }
                Bitmap scaledHeart = BitmapUtils.scaleBitmap(heartIcon, (int) (heartIcon.getWidth() * (1 + fraction * 0.3)), (int) (heartIcon.getHeight() * (1 + fraction * 0.3)), true, true);
                int left = (int) Math.ceil((width - scaledHeart.getWidth()) / 2);
                int top = (int) Math.ceil((height - scaledHeart.getHeight()) / 2);
                canvas.drawBitmap(scaledHeart, left, top, paint);
                // The scaled copy is created per frame and freed right after drawing, so only the
                // shared buffer outlives the call.
                scaledHeart.recycle();
                textPaint.setAntiAlias(true);
                // the text stays below the unscaled heart
                int textTop = (height - heartIcon.getHeight()) / 2;
                canvas.drawText(watermarkText, (width - textWidth) / 2, textTop + heartIcon.getHeight() + 30, textPaint);
            }
            // The two end frames are held for 1000 ms and the middle frames last 33 ms.
            int duration = position == 0 || position == frameCount - 1 ? 1000 : 33;
            position++;
            return new Frame(duration, buffer);
        }

        @Override
        public int getFrameCount() {
            return frameCount;
        }

        @Override
        public void release() {
            if (buffer != null) {
                buffer.recycle();
            }
            if (heartIcon != null) {
                heartIcon.recycle();
            }
            canvas = null;
        }
    }

    /**
     * Replays the recorded points onto a board-sized bitmap that starts as white plus the tinted
     * preview. Each frame shows the drawing so far, scaled into the shared buffer.
     */
    public final class RecordedStrokeFrameSource extends FrameSource {

        public List<BoardRecorder.RecordedPoint> strokes;
        public Board board;
        public Bitmap drawing;
        public Bitmap buffer;
        public Canvas canvas;
        public Matrix scaleMatrix;
        public BoardPaint paint;

        public RecordedStrokeFrameSource(ArrayList<BoardRecorder.RecordedPoint> recordedPoints, Board board, Bitmap tinted) {
            this.strokes = recordedPoints;
            this.board = board;
            drawing = Bitmap.createBitmap(board.getContent().getWidth(), board.getContent().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas = new Canvas(drawing);
            tmpCanvas.drawColor(Color.WHITE);
            tmpCanvas.drawBitmap(tinted, 0, 0, paint);
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
            canvas.drawColor(Color.WHITE);
            this.scaleMatrix = createScaleMatrix(board.getContent().getWidth(), board.getContent().getHeight());
            paint = new BoardPaint(0);
        }

        @Override
        public Frame nextFrame() {
            // Batched points are plotted without emitting a frame. The next unbatched point ends
            // the batch and emits one frame with everything drawn so far. Example: batched A,
            // batched B, then unbatched C produce a single frame showing A, B and C, lasting C's
            // duration. Batched points after the last unbatched one are plotted, but no frame
            // follows them.
            while (position < getFrameCount()) {
                BoardRecorder.RecordedPoint point = strokes.get(position);
                int color = board.getColorByIndex(point.colorIndex);
                drawing.setPixel(point.x, point.y, color);
                position++;
                if (!point.batched) {
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(drawing, scaleMatrix, paint);
                    Frame frame = new Frame(buffer);
                    // The point's duration is stored as is, without the ×1000 scaling done by the
                    // two-argument Frame constructor.
                    frame.duration = point.duration;
                    return frame;
                }
            }
            return null;
        }

        @Override
        public int getFrameCount() {
            // Counts points, not frames emitted, because batching merges points into fewer frames.
            return strokes.size();
        }

        @Override
        public void release() {
            if (drawing != null) {
                drawing.recycle();
            }
            if (buffer != null) {
                buffer.recycle();
            }
            this.board = null;
            this.strokes = null;
        }
    }

    /**
     * Holds a still image for a fixed time: the tinted preview with the user mask over it on
     * white. The image is composed once in the constructor.
     */
    public final class OverlayFrameSource extends FrameSource {

        public int frameCount = 0;
        public int delay = 0;
        public Canvas canvas;
        public Bitmap buffer;
        public BoardPaint paint = new BoardPaint(0);

        public OverlayFrameSource(Bitmap bw, Bitmap tinted) {
            delay = 33;
            final float outlineDuration = 1200.0F;
            // (int) 1200.0F = 1200, and 1200 / 33 = 36 frames, about 1188 ms in total.
            frameCount = (int) outlineDuration / delay;
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(buffer);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(BitmapUtils.scaleBitmap(tinted, width, height, false, false), 0, 0, paint);
            canvas.drawBitmap(BitmapUtils.scaleBitmap(bw, width, height, false, false), 0, 0, paint);
        }

        @Override
        public Frame nextFrame() {
            if (position >= frameCount) {
                return null;
            }
            position++;
            return new Frame(delay, buffer);
        }

        @Override
        public int getFrameCount() {
            return frameCount;
        }

        @Override
        public void release() {
            buffer.recycle();
        }
    }

    /**
     * Builds the ordered list of sources and plays them one after another. It uses currentIndex as
     * a cursor and releases each source as soon as that source is exhausted.
     */
    public final class FrameSequence {

        public ArrayList<FrameSource> frames;
        public int currentIndex = 0;

        /**
         * Falls back to a blank bitmap of board size when there is no gray preview or the board is
         * secret. That way a secret board's picture is not shown in the intro frames.
         */
        public FrameSequence(Board board, ArrayList<BoardRecorder.RecordedPoint> recordedPoints, byte[] animationData, FragmentActivity context) {
            frames = new ArrayList<>();
            Bitmap previewBitmap;
            if (board.getPreviewGray() != null && !board.isSecret()) {
                previewBitmap = board.getPreviewGray();
            } else {
                Board.BoardContent boardContent = board.getContent();
                previewBitmap = Bitmap.createBitmap(boardContent.getWidth(), boardContent.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Bitmap tinted = BitmapUtils.tintWithAlpha(previewBitmap, 0.2f, Color.WHITE);

            int firstFrameDuration = 1500;
            boolean hasAnimation = false;
            boolean hasRecordedAnimation = false;
            Bitmap watermarkBitmap = tinted;

            // Boards that are personal and carry an animation skip the crossfade and stroke
            // replay.
            if (!board.isPersonalWithAnimation()) {

                CrossFadeFrameSource frameSource = new CrossFadeFrameSource(board.getPreviewUserMask(), tinted);
                frames.add(frameSource);

                RecordedStrokeFrameSource strokeFrameSource = new RecordedStrokeFrameSource(recordedPoints, board, tinted);
                frames.add(strokeFrameSource);
            }

            byte[] animationBytes = board.getAnimationData();
            // The board's stored animation is only played when colour animation is allowed or the
            // board is personal with animation. When decoding fails on a board without personal
            // content, the stored animation is deleted from the repository and cleared on the
            // board.
            if (animationBytes != null && (board.isAllowedColorAnimation() || board.isPersonalWithAnimation())) {
                WebPAnimation animation = WebPAnimation.decode(animationBytes);
                if (animation != null) {
                    hasAnimation = true;
                    WebPBitmapSource source = new WebPBitmapSource(animation);
                    frames.add(source);
                    // The watermark's first still frame then follows the board animation, so it is
                    // shortened from 1500 ms to 100 ms.
                    firstFrameDuration = 100;
                    Bitmap previewAnimated = null;
                    if (source.animation != null) {
                        AnimatedImageFrame frame = source.animation.image.getFrame(source.animation.image.getFrameCount() - 1);
                        // The bitmap from the last frame reference becomes the watermark
                        // background, so the fade starts from the animation's final image.
                        previewAnimated = (Bitmap) ((CloseableReference) source.animation.frameReferences.get(source.animation.frameReferences.size() - 1)).get();
                        frame.dispose();
                    }
                    watermarkBitmap = previewAnimated == null ? tinted : previewAnimated;
                } else if (!board.hasProperty(Board.Property.PERSONAL_CONTENT)) {
                    AppServices.getBoardsRepository(App.getContext()).deleteAnimation(board.getId());
                    board.setAnimationData(null);
                }
            }

            // The supplied animation is only used when it decodes, has frames and has a
            // first-frame bitmap. The overlay is added only when no board animation played, so
            // that the overlay bridges from the stroke replay into the fade-in.
            if (animationData != null) {
                WebPAnimation animation = WebPAnimation.decode(animationData);
                if (animation != null && animation.image.getFrameCount() > 0 && animation.firstFrame().bitmap != null) {
                    if (!hasAnimation) {
                        OverlayFrameSource overlayFrameSource = new OverlayFrameSource(board.getPreviewUserMask(), tinted);
                        frames.add(overlayFrameSource);
                    }
                    FadeInFrameSource fadeInFrameSource = new FadeInFrameSource(animation.firstFrame().bitmap);
                    frames.add(fadeInFrameSource);
                    WebPFrameSource frameSource = new WebPFrameSource(animation);
                    frames.add(frameSource);
                    hasRecordedAnimation = true;
                }
            }

            // Watermark frames are added only when the supplied animation was not added.
            if (!hasRecordedAnimation) {
                WatermarkFrameSource watermarkFrameSource = new WatermarkFrameSource(board, recordedPoints, watermarkBitmap, context, firstFrameDuration);
                frames.add(watermarkFrameSource);
                WatermarkEndFrameSource bitmapFrameSource = new WatermarkEndFrameSource(context);
                frames.add(bitmapFrameSource);
            }
        }

        /**
         * Exhausted sources are released and skipped by recursion, so a source that yields no
         * frames is passed over in the same call. Recursion depth is at most the number of
         * sources. Since most sources reuse one buffer, a caller must finish with a frame before
         * asking for the next one.
         */
        public Frame nextFrame() {
            if (currentIndex < frames.size()) {
                FrameSource frameSource = frames.get(currentIndex);
                Frame frame = frameSource.nextFrame();
                if (frame == null) {
                    frameSource.release();
                    currentIndex++;
                    return nextFrame();
                } else {
                    return frame;
                }
            }
            return null;
        }

        /**
         * Read errors are swallowed, so fileData can be null. The sequence stays empty when decode
         * returns null, and nextFrame then returns null on the first call.
         */
        public FrameSequence(File animationFile) {
            frames = new ArrayList<>();
            byte[] fileData = null;
            try (InputStream stream = new FileInputStream(animationFile)) {
                fileData = FileUtils2.readStreamOrNull(stream);
            } catch (IOException ignored) {
            }
            WebPAnimation animation = WebPAnimation.decode(fileData);
            if (animation != null) {
                WebPFrameSource source = new WebPFrameSource(animation);
                frames.add(source);
            }
        }
    }

    /**
     * One output frame: a bitmap plus a duration field.
     */
    public static final class Frame {
        public Bitmap bitmap;
        public int duration;

        public Frame(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Stores duration multiplied by 1000, so a 33 delay is kept as 33000. The one-argument
         * constructor leaves duration at 0 until the caller sets it.
         */
        public Frame(int duration, Bitmap bitmap) {
            this.bitmap = bitmap;
            this.duration = duration * 1000;
        }
    }
}

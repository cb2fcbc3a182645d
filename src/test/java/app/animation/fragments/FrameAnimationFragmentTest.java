package app.animation.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.BoardsListAdapter;
import app.adapters.FrameStripAdapter;
import app.boards.AppServices;
import app.boards3.BoardsListFragment;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.adapters.PaletteViewAdapter;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.views.alignment_image.AlignmentImageView;
import sandbox.art.sandbox.wallpaper.LiveWallpaperService;

/**
 * The drawing screen as the "My drawings" list opens it: frames added, moved and deleted in the
 * frame strip through its buttons and the frame's edit sheet, the palette's colours and eraser,
 * the alignment's drag, and the drawing saved when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameAnimationFragmentTest extends GameScreenHost {

    /** The selected frame's edit sheet, opened with the frame button. */
    private static EditFrameDialog editSheet(FrameAnimationFragment fragment) {
        fragment.frameButton.performClick();
        idle(100);
        return (EditFrameDialog) fragment.getChildFragmentManager().findFragmentByTag("edit_frame");
    }

    /**
     * The drawing screen of the first drawing in the drawings list (the MY ART tab), as a tap on it
     * opens it: the empty drawing that the list makes on a first start.
     */
    private FrameAnimationFragment openFirstDrawing() throws Exception {
        main.navigationBar.getTabAt(0).select();
        idle(1000);
        BoardsListFragment drawings = (BoardsListFragment) main.pagerAdapter.getFragment(0);
        waitFor(() -> drawings.recyclerView.findViewHolderForAdapterPosition(0) != null);
        drawings.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        FrameAnimationFragment fragment = openedScreen();
        // A drawing without stored frames starts with one frame of its content.
        waitFor(() -> fragment.framesAdapter.getFrameCount() == 1);
        return fragment;
    }

    /** Presses the frame strip's add button, at the given position, after the frames. */
    private static void addFrame(FrameAnimationFragment fragment, int position) {
        ((FrameStripAdapter.AddFrameViewHolder) frameRow(fragment, position)).addButton.performClick();
        idle(100);
    }

    private static RecyclerView.ViewHolder frameRow(FrameAnimationFragment fragment, int position) {
        return fragment.framesRecyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void framesAreAddedMovedAndDeletedAndTheDrawingIsSaved() throws Exception {
        FrameAnimationFragment fragment = openFirstDrawing();
        FrameStripAdapter frames = fragment.framesAdapter;
        tap(fragment, 2, 2);
        String first = frames.frameIndex.get(0);

        // Added: the new frame goes last and is selected.
        idle(100);
        addFrame(fragment, 1);
        assertEquals(2, frames.getFrameCount());
        assertEquals(1, frames.selectedPosition);
        String added = frames.frameIndex.get(1);
        // The new frame is a copy: what is painted on it stays off the first frame.
        tap(fragment, 3, 3);

        // Moved: the sheet's reorder starts drag mode, a drag puts the frame first.
        editSheet(fragment).binding.reorder.performClick();
        idle(300);
        assertTrue(frames.dragMode);
        fragment.dragCallback.onMove(fragment.framesRecyclerView, frameRow(fragment, 1), frameRow(fragment, 0));
        fragment.getView().findViewById(R.id.animation_header).performClick();
        idle(300);
        assertEquals(Arrays.asList(added, first), frames.frameIndex);
        assertEquals(0, frames.selectedPosition);

        // Deleted: the sheet's remove asks first, then the selected frame goes.
        editSheet(fragment).binding.remove.performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Collections.singletonList(first), frames.frameIndex);

        // Saved on close: the frame index and the drawing's content.
        String id = fragment.board.getId();
        main.onBackPressed();
        waitFor(() -> main.getColoringFragment() == null);
        waitFor(() -> Collections.singletonList(first).equals(
                AppServices.getSyncStore(RuntimeEnvironment.getApplication()).fileStore.loadIndex(id)));
        waitFor(() -> AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.loadBoard(id)
                .getContent().get(2, 2).getUserColorIndex() != 0);
        Board saved = AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.loadBoard(id);
        assertEquals(0, saved.getContent().get(3, 3).getUserColorIndex());
    }

    @Test
    public void clearEmptiesTheSelectedFrameAndKeepsIt() throws Exception {
        FrameAnimationFragment fragment = openFirstDrawing();
        FrameStripAdapter frames = fragment.framesAdapter;
        tap(fragment, 2, 2);
        idle(100);
        // Three frames, each a copy of the one before; the second is selected.
        addFrame(fragment, 1);
        addFrame(fragment, 2);
        frameRow(fragment, 1).itemView.performClick();
        idle(100);

        // The sheet's clear asks first, then the selected frame's cells are unpainted.
        editSheet(fragment).binding.clean.performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(3, frames.getFrameCount());
        assertEquals(0, frames.getFrame(1).getCountOfPaintedPixels());
        assertEquals(1, frames.getFrame(2).getCountOfPaintedPixels());
    }

    /** The list of the popup menu the last shown window holds. */
    private static ListView popupList() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(global.getMethod("getInstance").invoke(null));
        return findList((View) roots.get(roots.size() - 1));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The duration of each ANMF frame of a WebP file, walking its chunks. */
    private static List<Integer> webpFrameDurations(byte[] webp) {
        List<Integer> durations = new ArrayList<>();
        for (int at = 12; at + 8 <= webp.length; ) {
            int size = (webp[at + 4] & 0xff) | (webp[at + 5] & 0xff) << 8 | (webp[at + 6] & 0xff) << 16;
            if (new String(webp, at, 4, StandardCharsets.US_ASCII).equals("ANMF")) {
                durations.add((webp[at + 20] & 0xff) | (webp[at + 21] & 0xff) << 8 | (webp[at + 22] & 0xff) << 16);
            }
            at += 8 + size + (size & 1);
        }
        return durations;
    }

    /** The delay of each frame of a GIF, in hundredths of a second, from its graphic control blocks. */
    private static List<Integer> gifDelays(byte[] gif) {
        List<Integer> delays = new ArrayList<>();
        for (int at = 0; at + 5 < gif.length; at++) {
            if (gif[at] == 0x21 && gif[at + 1] == (byte) 0xF9 && gif[at + 2] == 4) {
                delays.add((gif[at + 4] & 0xff) | (gif[at + 5] & 0xff) << 8);
            }
        }
        return delays;
    }

    @Test
    public void aFramesDurationPacesThePlaybackAndTheGifTheRecordScreenSaves() throws Exception {
        FrameAnimationFragment fragment = openFirstDrawing();
        FrameStripAdapter frames = fragment.framesAdapter;
        tap(fragment, 2, 2);
        idle(100);
        addFrame(fragment, 1);
        tap(fragment, 3, 3);

        // The second frame is given a second in its edit sheet.
        EditFrameDialog sheet = editSheet(fragment);
        sheet.binding.duration.setProgress(100);
        sheet.dismiss();
        idle(300);
        assertEquals(1000, frames.getFrame(1).getDuration());

        // Playback stays a second on it before it goes on (the app times frames by the wall clock).
        long start = System.currentTimeMillis();
        fragment.playButton.performClick();
        while (frames.selectedPosition == 1 && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(10);
            idle(16);
        }
        assertEquals(0, frames.selectedPosition);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        fragment.playButton.performClick();
        idle(100);

        // The record screen's menu saves the frames as a GIF, each with its time.
        fragment.getView().findViewById(R.id.to_record_button).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RECORD") != null);
        RecordFragment record = (RecordFragment) main.getSupportFragmentManager().findFragmentByTag("RECORD");
        waitFor(() -> record.board != null && record.binding.actionButton.hasOnClickListeners());
        // The screen shows the drawing's animation: an animated WebP with a frame for each, with its
        // time; the first frame, whose time was never picked, has the picker's smallest step.
        byte[] webp = record.board.getAnimationData();
        assertEquals("WEBPVP8X", new String(webp, 8, 8, StandardCharsets.US_ASCII));
        assertTrue("animation flag", (webp[20] & 2) != 0);
        assertEquals(Arrays.asList(100, 1000), webpFrameDurations(webp));
        record.binding.actionButton.performClick();
        idle(100);
        popupList().performItemClick(null, 0, 0);
        waitFor(() -> record.savedFile != null);
        byte[] gif = Files.readAllBytes(record.savedFile.toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, StandardCharsets.US_ASCII));
        assertEquals(Arrays.asList(10, 100), gifDelays(gif));
    }

    /**
     * The device's wallpaper surface, which the system hands a live wallpaper's engine: here an
     * image reader's. Robolectric's native graphics draw on a surface only through its hardware
     * canvas, so the engine's software lock gets that one.
     */
    static final class HostWallpaperSurface extends Surface {
        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockHardwareCanvas();
        }
    }

    /** The next picture posted on the reader's surface, as a bitmap. */
    private static Bitmap nextPicture(ImageReader reader) {
        try (Image image = reader.acquireNextImage()) {
            Image.Plane plane = image.getPlanes()[0];
            Bitmap picture = Bitmap.createBitmap(plane.getRowStride() / 4, image.getHeight(), Bitmap.Config.ARGB_8888);
            picture.copyPixelsFromBuffer(plane.getBuffer());
            return picture;
        }
    }

    /**
     * The drawing as the live wallpaper: the record screen keeps its animation and opens the live
     * wallpaper chooser; the service then draws the first frame on its surface, and the next in time.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLiveWallpaperDrawsTheDrawingsFrames() throws Exception {
        FrameAnimationFragment fragment = openFirstDrawing();
        FrameStripAdapter frames = fragment.framesAdapter;
        tap(fragment, 2, 2);
        idle(100);
        addFrame(fragment, 1);
        tap(fragment, 3, 3);
        Bitmap second = frames.getFrame(1).getBitmapWithWhiteBackground(fragment.board.getPalette());

        setAsLiveWallpaper(fragment);

        // The system starts the chosen service and gives its engine a surface, 10 pixels a cell.
        int size = second.getWidth() * 10;
        ImageReader reader = ImageReader.newInstance(size, size, PixelFormat.RGBA_8888, 2);
        WallpaperService.Engine engine = wallpaperEngine(reader);
        engine.onVisibilityChanged(true);

        Bitmap drawn = nextPicture(reader);
        try (FileOutputStream out = new FileOutputStream("target/live-wallpaper.png")) {
            drawn.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first frame: cell 2,2 painted, 3,3 not yet.
        assertEquals(second.getPixel(2, 2), drawn.getPixel(25, 25));
        assertEquals(Color.WHITE, drawn.getPixel(35, 35));
        // Its time over, the second frame, with 3,3 painted too.
        idle(100);
        assertEquals(second.getPixel(3, 3), nextPicture(reader).getPixel(35, 35));
        engine.onVisibilityChanged(false);
    }

    /** The record screen of the drawing, opened with its button, sets it as the live wallpaper. */
    private void setAsLiveWallpaper(FrameAnimationFragment fragment) throws Exception {
        fragment.getView().findViewById(R.id.to_record_button).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RECORD") != null);
        RecordFragment record = (RecordFragment) main.getSupportFragmentManager().findFragmentByTag("RECORD");
        waitFor(() -> record.board != null && record.recordHolder != null);
        record.recordHolder.personalWallpaperButton.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** The live wallpaper's engine as the system starts it, drawing on the reader's surface. */
    private static WallpaperService.Engine wallpaperEngine(ImageReader reader) throws Exception {
        HostWallpaperSurface surface = new HostWallpaperSurface();
        Surface.class.getMethod("transferFrom", Surface.class).invoke(surface, reader.getSurface());
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        Class.forName("com.android.internal.view.BaseSurfaceHolder").getField("mSurface").set(engine.getSurfaceHolder(), surface);
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.set(engine, true);
        return engine;
    }

    /** A drawing set as the live wallpaper again shows, changed, once the wallpaper shows again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLiveWallpaperShowsTheDrawingSetAgain() throws Exception {
        FrameAnimationFragment fragment = openFirstDrawing();
        tap(fragment, 2, 2);
        idle(100);
        setAsLiveWallpaper(fragment);
        // (dated back, so the file written again is told apart however fast it is)
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wallpaper");
        assertTrue(file.setLastModified(file.lastModified() - 10_000));

        Bitmap picture = fragment.framesAdapter.getFrame(0).getBitmapWithWhiteBackground(fragment.board.getPalette());
        int size = picture.getWidth() * 10;
        ImageReader reader = ImageReader.newInstance(size, size, PixelFormat.RGBA_8888, 2);
        WallpaperService.Engine engine = wallpaperEngine(reader);
        engine.onVisibilityChanged(true);
        assertEquals(Color.WHITE, nextPicture(reader).getPixel(45, 45));
        engine.onVisibilityChanged(false);

        // Back on the drawing (after the record screen's opening), cell 4,4 is painted and the
        // drawing set as the wallpaper again.
        idle(500);
        main.onBackPressed();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RECORD") == null);
        idle(500);
        tap(fragment, 4, 4);
        idle(100);
        setAsLiveWallpaper(fragment);
        picture = fragment.framesAdapter.getFrame(0).getBitmapWithWhiteBackground(fragment.board.getPalette());
        assertNotEquals(Color.WHITE, picture.getPixel(4, 4));

        engine.onVisibilityChanged(true);
        assertEquals(picture.getPixel(4, 4), nextPicture(reader).getPixel(45, 45));
        engine.onVisibilityChanged(false);
    }

    /** Taps the palette's swatch of the given colour. */
    private static void pickColour(FrameAnimationFragment fragment, int index) {
        PaletteViewAdapter palette = fragment.paletteController.adapter;
        idle(100);
        for (int position = 0; position < palette.getItemCount(); position++) {
            if (palette.getColor(position).getIndex() == index) {
                fragment.paletteController.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
        }
        idle(100);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFirstDrawingPaintsThePickedColoursAndTheEraserClears() throws Exception {
        FrameAnimationFragment fragment = openFirstDrawing();
        // The first start's drawing opens with the default palette, on a screen that shows.
        assertTrue(fragment.board.hasProperty(Board.Property.INITIAL_EMPTY_BOARD));
        assertTrue(fragment.paletteController.adapter.getItemCount() > 3);
        assertEquals(1.0f, fragment.controlsLayout.getAlpha(), 0);
        // Cells in the middle of the 32-cell drawing, which the zoomed-in view shows.
        pickColour(fragment, 1);
        tap(fragment, 14, 14);
        pickColour(fragment, 3);
        tap(fragment, 16, 16);
        // The palette's first swatch is the eraser.
        pickColour(fragment, 0);
        tap(fragment, 14, 14);
        idle(500);
        // The board view shows colour 3 on the second cell, nothing on the first.
        Bitmap drawn = drawn();
        assertShows(fragment.board.getColorByIndex(3), drawnCell(drawn, fragment, 16, 16));
        assertShows(Color.WHITE, drawnCell(drawn, fragment, 14, 14));
        // So does the frame's thumbnail in the strip, its 32 cells scaled (and smoothed) to its width.
        ImageView thumbnail = ((FrameStripAdapter.FrameViewHolder) frameRow(fragment, 0)).imageView;
        int[] at = new int[2];
        thumbnail.getLocationInWindow(at);
        float cell = thumbnail.getWidth() / 32f;
        assertNotEquals(Color.WHITE, drawn.getPixel(at[0] + (int) (16.5f * cell), at[1] + (int) (16.5f * cell)));
        assertShows(Color.WHITE, drawn.getPixel(at[0] + (int) (14.5f * cell), at[1] + (int) (14.5f * cell)));
        saveScreen("target/drawing-screen.png");

        String id = fragment.board.getId();
        main.onBackPressed();
        waitFor(() -> AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.loadBoard(id)
                .getContent().get(16, 16).getUserColorIndex() == 3);
        Board saved = AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.loadBoard(id);
        assertEquals(0, saved.getContent().get(14, 14).getUserColorIndex());
        // The drawing's card in the list shows the painted cell, without a restart.
        int colour = fragment.board.getColorByIndex(3);
        waitFor(() -> shownOnCard(drawn(), 16) == colour);
        saveScreen("target/drawings-after-back.png");
        assertShows(Color.WHITE, shownOnCard(drawn(), 14));
    }

    /** The colour the first card of the drawings list shows in the middle of cell (cell, cell). */
    private int shownOnCard(Bitmap drawn, int cell) {
        BoardsListFragment drawings = (BoardsListFragment) main.pagerAdapter.getFragment(0);
        ImageView card = ((BoardsListAdapter.BoardViewHolder) drawings.recyclerView
                .findViewHolderForAdapterPosition(0)).userColoredImage;
        int[] at = new int[2];
        card.getLocationInWindow(at);
        float size = card.getWidth() / 32f;
        return drawn.getPixel(at[0] + (int) ((cell + 0.5f) * size), at[1] + (int) ((cell + 0.5f) * size));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAlignmentDragMovesTheDrawingAndSaveStoresIt() throws Exception {
        FrameAnimationFragment fragment = openFirstDrawing();
        tap(fragment, 2, 2);
        fragment.alignmentButton.performClick();
        AlignmentImageView alignment = fragment.alignmentImageView;
        waitFor(() -> fragment.alignmentLayout.getVisibility() == View.VISIBLE && alignment.hasContent);
        idle(500);
        // (drawn as the screen shows it, which fits the drawing to the view)
        saveScreen("target/alignment.png");

        // Dragged three cells right and one down.
        float x = alignment.getWidth() / 2f;
        float y = alignment.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        alignment.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        alignment.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE,
                x + 3.2f * alignment.cellSize, y + 1.1f * alignment.cellSize, 0));
        alignment.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP,
                x + 3.2f * alignment.cellSize, y + 1.1f * alignment.cellSize, 0));
        fragment.alignmentSaveButton.performClick();

        String id = fragment.board.getId();
        waitFor(() -> AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.loadBoard(id)
                .getContent().get(5, 3).getUserColorIndex() == 1);
        Board saved = AppServices.getRawStore(RuntimeEnvironment.getApplication()).cache.loadBoard(id);
        assertEquals(0, saved.getContent().get(2, 2).getUserColorIndex());
    }

    /** Saves what the screen shows (native graphics) as a PNG. */
    private void saveScreen(String path) throws Exception {
        Bitmap shot = drawn();
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

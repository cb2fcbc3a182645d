/*
 * Checks that exporting a coloured board's record to video gives frames in which each recorded
 * cell first shows its colour in record order, one frame after the one before. The test registers
 * an AVC encoder with Robolectric's codec shadow and builds a 4x4 board in which every cell is
 * numbered 1. It hands a three-point record to VideoExporter and blocks on a latch that the
 * exporter's listener releases with the output file. The file is then read as frames of
 * FRAME_BYTES each and probed one pixel at a time.
 */
package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardRecorder;

/**
 * The video of a coloured board replays its colouring: its frames show the cells coloured in the
 * order the record holds them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostVideoEncoder.class})
public class VideoExportTest {

    // Size of one frame in the file: SIZE by SIZE pixels at four bytes each, with byte 0 of each
    // pixel skipped and bytes 1 to 3 read as red, green and blue.
    private static final int FRAME_BYTES = HostVideoEncoder.SIZE * HostVideoEncoder.SIZE * 4;

    /** The first frame in which the pixel at x, y has the colour, or -1. */
    private static int firstFrameShowing(byte[] video, int x, int y, int color) {
        for (int frame = 0; frame < video.length / FRAME_BYTES; frame++) {
            // Frame start plus the row-major pixel index times four; for x 280, y 40 in a 320-wide
            // frame that is (40*320+280)*4 = 52320 bytes in.
            int at = frame * FRAME_BYTES + (y * HostVideoEncoder.SIZE + x) * 4;
            // Masking with 0xff turns the signed bytes into 0..255, and Color.rgb sets alpha to
            // 255, so the result compares equal to opaque constants such as Color.GREEN.
            if (Color.rgb(video[at + 1] & 0xff, video[at + 2] & 0xff, video[at + 3] & 0xff) == color) {
                return frame;
            }
        }
        return -1;
    }

    @Test
    public void theVideoShowsTheCellsInTheOrderTheyWereColoured() throws Exception {
        // The no-op callback only lets an encoder for this type be created under Robolectric.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(16, 16, (in, out) -> { }));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        Board board = new Board();
        board.setId("b1");
        Board.BoardPixel[][] pixels = new Board.BoardPixel[4][4];
        for (Board.BoardPixel[] column : pixels) {
            // The fill value is evaluated once per column, so each column's four cells share one
            // BoardPixel instance.
            Arrays.fill(column, new Board.BoardPixel(1));
        }
        board.setContent(new Board.BoardContent(pixels));
        board.setPalette(Arrays.asList(new Board.PaletteColor(1, Color.RED), new Board.PaletteColor(2, Color.GREEN),
                new Board.PaletteColor(3, Color.BLUE)));
        board.setPreviewUserMask(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The record colours cell (3,0) green first, then (0,0) red, then (0,3) blue, using the
        // palette numbers above.
        ArrayList<BoardRecorder.RecordedPoint> record = new ArrayList<>(Arrays.asList(
                new BoardRecorder.RecordedPoint(3, 0, 2), new BoardRecorder.RecordedPoint(0, 0, 1),
                new BoardRecorder.RecordedPoint(0, 3, 3)));

        VideoExporter exporter = new VideoExporter();
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the listener lambda hand back the file.
        File[] video = new File[1];
        exporter.listener = file -> {
            video[0] = file;
            done.countDown();
        };
        exporter.startRecording(record, board, null, activity);
        assertTrue(done.await(30, TimeUnit.SECONDS));

        byte[] frames = Files.readAllBytes(video[0].toPath());
        // The file must hold whole frames only, because a trailing partial frame would be skipped
        // by the probe.
        assertEquals(0, frames.length % FRAME_BYTES);
        // each cell is 80 pixels wide in the 320 pixel video
        int green = firstFrameShowing(frames, 280, 40, Color.GREEN);
        int red = firstFrameShowing(frames, 40, 40, Color.RED);
        int blue = firstFrameShowing(frames, 40, 280, Color.BLUE);
        // Green must not already show in frame 0, so the video has at least one frame before any
        // colouring.
        assertTrue(green > 0);
        // Each later colour must show exactly one frame after the one before it: one frame per
        // recorded point.
        assertEquals(green + 1, red);
        assertEquals(red + 1, blue);
    }
}

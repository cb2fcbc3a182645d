/*
 * Checks the image filters on small synthetic bitmaps under Robolectric's native graphics.
 * Contrast and CLAHE must widen the gap between two grays, and CLAHE must give the last row and
 * column of a 130-pixel gray picture the same result as its centre. Quantize must cut a gradient
 * to at most six colours while keeping its direction, and scale must resize to the set size with
 * each half staying in place. spread measures a gray gap as the red channel of the top-right pixel
 * minus that of the top-left.
 */
package filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersTest {

    /** Left half one gray, right half another. */
    private static Bitmap twoGrays(int size, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // For size 8, columns 0 to 3 take the left gray and columns 4 to 7 the right.
                int gray = x < size / 2 ? left : right;
                bitmap.setPixel(x, y, Color.rgb(gray, gray, gray));
            }
        }
        return bitmap;
    }

    private static int spread(Bitmap bitmap) {
        // For twoGrays(8, 110, 150) this is 150 - 110 = 40.
        return Color.red(bitmap.getPixel(bitmap.getWidth() - 1, 0)) - Color.red(bitmap.getPixel(0, 0));
    }

    @Test
    public void contrastAndClaheStretchTheGrays() {
        Bitmap dull = twoGrays(8, 110, 150);
        ContrastFilter contrast = new ContrastFilter();
        contrast.hue = 0.2f;
        Bitmap stretched = contrast.apply(dull);
        // The result must beat that 40 while keeping the width of 8.
        assertTrue(spread(stretched) > spread(dull));
        assertEquals(8, stretched.getWidth());

        Bitmap equalized = new ClaheFilter().apply(dull);
        assertTrue(spread(equalized) > spread(dull));
        // Both halves keep their place: dark stays left, light stays right.
        assertEquals(Color.BLACK, equalized.getPixel(0, 7));
    }

    @Test
    public void claheKeepsTheLastRowAndColumnOfAPictureLargerThanATile() {
        // A uniform picture should equalize to a single colour everywhere, so the edge pixels are
        // compared with the centre.
        Bitmap gray = Bitmap.createBitmap(130, 130, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.rgb(128, 128, 128));
        Bitmap equalized = new ClaheFilter().apply(gray);
        int centre = equalized.getPixel(65, 65);
        // Not black, so that an all-black result cannot pass the equality checks.
        assertNotEquals(Color.BLACK, centre);
        assertEquals(centre, equalized.getPixel(129, 65));
        assertEquals(centre, equalized.getPixel(65, 129));
        assertEquals(centre, equalized.getPixel(129, 129));
    }

    @Test
    public void quantizeLimitsTheColoursAndKeepsThePicture() {
        Bitmap gradient = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                // Red runs 0..240 and blue 255..15 across x, and green runs 0..240 down y.
                gradient.setPixel(x, y, Color.rgb(x * 16, y * 16, 255 - x * 16));
            }
        }
        QuantizeFilter quantize = new QuantizeFilter();
        quantize.maxColors = 6;
        Bitmap result = quantize.apply(gradient);
        Set<Integer> colors = new HashSet<>();
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                colors.add(result.getPixel(x, y));
            }
        }
        // The message shows the count when the check fails; more than one colour rules out
        // collapsing the picture to one.
        assertTrue(colors.size() + " colours", colors.size() <= 6 && colors.size() > 1);
        // Red grows to the right, blue to the left, as in the source.
        assertTrue(Color.red(result.getPixel(15, 0)) > Color.red(result.getPixel(0, 0)));
        assertTrue(Color.blue(result.getPixel(0, 15)) > Color.blue(result.getPixel(15, 15)));
    }

    @Test
    public void scaleGivesTheBoardSizeAndKeepsTheHalvesInPlace() {
        ScaleFilter scale = new ScaleFilter();
        scale.size = 4;
        // A 12-pixel square, black on the left and white on the right, scaled to 4: columns 0 to 1
        // should stay black and 2 to 3 white.
        Bitmap result = scale.apply(twoGrays(12, 0, 255));
        assertEquals(4, result.getWidth());
        assertEquals(4, result.getHeight());
        assertEquals(Color.BLACK, result.getPixel(0, 3));
        assertEquals(Color.WHITE, result.getPixel(3, 0));
    }
}

/*
 * Checks ColorMath on Android colour ints: XYZ to RGB conversion with clamping at both ends, alpha
 * blending of two colours, and replacing the alpha byte.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorMathTest {

    @Test
    public void xyzOfTheWhitePointIsWhiteAndOutOfGamutValuesClamp() {
        // The reference white maps to pure white. A value of 200 on every axis overshoots and
        // clamps to 255 per channel, and pure Z clamps red to 0 and blue to 255.
        assertEquals(Color.WHITE, ColorMath.xyzToRgb(95.047, 100.0, 108.883));
        assertEquals(Color.BLACK, ColorMath.xyzToRgb(0, 0, 0));
        assertEquals(Color.WHITE, ColorMath.xyzToRgb(200, 200, 200));
        int blueOnly = ColorMath.xyzToRgb(0, 0, 100);
        assertEquals(0, Color.red(blueOnly));
        assertEquals(255, Color.blue(blueOnly));
    }

    @Test
    public void blendingPutsTheBackdropOverTheSource() {
        int red = Color.RED;
        int blue = Color.BLUE;
        // An opaque first colour hides the second one completely, while a transparent first colour
        // lets the second show through.
        assertEquals(red, ColorMath.blendColors(red, blue));
        assertEquals(blue, ColorMath.blendColors(Color.TRANSPARENT, blue));
        // Red at alpha 128 over blue gives 128 of 255 red and the remaining 127 blue, each allowed
        // one step of rounding, with an opaque result.
        int half = ColorMath.blendColors(Color.argb(128, 255, 0, 0), blue);
        assertEquals(255, Color.alpha(half));
        assertEquals(128, Color.red(half), 1);
        assertEquals(127, Color.blue(half), 1);
        assertEquals(0, ColorMath.blendColors(Color.TRANSPARENT, Color.TRANSPARENT));
    }

    @Test(expected = IllegalArgumentException.class)
    public void alphaOutsideTheByteIsRejected() {
        assertEquals(0x80112233, ColorMath.withAlpha(0xFF112233, 0x80));
        // 256 is one past the byte range, so this call must throw.
        ColorMath.withAlpha(Color.RED, 256);
    }
}

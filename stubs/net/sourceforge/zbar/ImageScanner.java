/*
 * Stand-in for the zbar barcode reader's ImageScanner (zbar is not served): the decoding is handed
 * on to ZXing's QR code reader, which reads the frame's luminance plane.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ImageScanner {
    public SymbolSet results = new SymbolSet(null, 0);

    /** Decodes the QR code of the image; returns the number of symbols found, 0 or 1. */
    public int scanImage(Image image) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        Symbol first = null;
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            first = new Symbol(result.getText(), Symbol.QRCODE);
        } catch (ReaderException e) {
            // no code in this frame
        }
        results = new SymbolSet(first, first != null ? 1 : 0);
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}

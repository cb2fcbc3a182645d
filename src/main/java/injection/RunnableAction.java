package injection;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.logging.Logger2;
import io.reactivex.CompletableEmitter;
import settings.QrCodeItem;

/**
 * Kind 1 completes a card transition once its restored frame has been laid out; kind 2 draws the
 * QR code of a family item in the background (one pixel a module, quiet zone included) and hands
 * the bitmap to the item's listener on the main thread.
 */
public final class RunnableAction implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public RunnableAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((CompletableEmitter) second).onComplete();
            return;
        }
        QrCodeItem item = (QrCodeItem) first;
        QrCodeItem.Listener listener = (QrCodeItem.Listener) second;
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(item.getContent(), BarcodeFormat.QR_CODE, 0, 0);
        } catch (WriterException e) {
            Logger2.log(e);
            return;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                listener.accept(bitmap);
            } catch (Exception e) {
                Logger2.log(e);
            }
        });
    }
}

package app.video;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media scanner, which the host lacks (Robolectric's own shadow only
 * records the paths): it reports each file as scanned, under its file URI. Used as the Robolectric
 * shadow of MediaScannerConnection.
 */
@Implements(MediaScannerConnection.class)
public class HostMediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] types,
                                   MediaScannerConnection.OnScanCompletedListener listener) {
        for (String path : paths) {
            listener.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}

/*
 * Menu action that loads the full board on an io thread, renders its user mask into a gallery
 * image with savePicture, and shows a done or error toast on the main thread; ShareMenuAction
 * reuses savePicture.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;

import app.boards.RecordStore;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;
import sandbox.art.sandbox.utils.BoardPreviewGenerator;

/**
 * Saves the board as the user coloured it into the gallery, on a white background and scaled up
 * with sharp cells.
 */
public final class ExportMenuAction implements MenuAction {
    /**
     * Target length of the picture's longer side: the output is the largest whole multiple of the
     * board that fits, or the board's own size when it is bigger.
     */
    public static final int PICTURE_SIZE = 1024;

    public final WeakReference<Activity> activityRef;
    public final Board board;
    public final BoardsRepository repository;
    public final RecordStore records;
    public final String name;

    public ExportMenuAction(Activity activity, Board board, BoardsRepository repository, RecordStore records) {
        this.activityRef = new WeakReference<>(activity);
        this.board = board;
        this.repository = repository;
        this.records = records;
        this.name = activity.getString(R.string.board_menu_export);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void execute() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        // blockingGet waits inside the callable, which runs on the io scheduler. A load failure is
        // thrown from there and ends in the error toast.
        Single.fromCallable(() -> savePicture(context, repository.getBoard(board.getId()).blockingGet()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> Toast.makeText(context, R.string.board_menu_export_done, Toast.LENGTH_LONG).show(),
                        error -> Toast.makeText(context, R.string.default_error_text, Toast.LENGTH_LONG).show());
    }

    /** The board's coloured picture, saved into the gallery; the content uri of the image. */
    public static Uri savePicture(Context context, Board board) throws IOException {
        // A board without a user mask gets only that preview generated before the mask is read.
        if (board.getPreviewUserMask() == null) {
            BoardPreviewGenerator.generate(board, Collections.singletonList(BoardPreviewGenerator.Type.MASK));
        }
        Bitmap mask = board.getPreviewUserMask();
        // A 40x30 board gives 1024/40 = 25, so the picture is 1000x750. A 2000-pixel board gives
        // 0, which is raised to 1.
        int scale = Math.max(1, PICTURE_SIZE / Math.max(mask.getWidth(), mask.getHeight()));
        Bitmap picture = Bitmap.createBitmap(mask.getWidth() * scale, mask.getHeight() * scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        // Scaling without filtering turns each cell into a sharp block of scale by scale pixels,
        // drawn over the white fill so transparent cells come out white.
        canvas.drawBitmap(Bitmap.createScaledBitmap(mask, picture.getWidth(), picture.getHeight(), false), 0, 0, null);
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), picture, board.getId(), null);
        // insertImage answers null when the gallery refuses the image; this becomes an IOException
        // that reaches the error toast.
        if (uri == null) {
            throw new IOException("The gallery refused the picture of " + board.getId());
        }
        return Uri.parse(uri);
    }
}

/*
 * Collects callbacks chosen by kind. apply renders a state-transfer id as a QR bitmap, turns a
 * lite board query response into a board repository, replaces errors with empty streams, or passes
 * values through. run records when the subscription banner was closed, test decides whether a
 * board counts as worked on, extract reports the app's target SDK level, and onResult logs a
 * failed preview save. The banner timestamp written by run is the same key that ActionAdapter kind
 * 5 reads back.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.animation.fragments.FrameAnimationFragment;
import app.arch.Mapper;
import app.boards.CommonPreferences;
import app.boards.ResultCallback;
import app.completable.EmptyCompletable;
import app.functions.ActionTask;
import app.functions.Consumer;
import app.logging.Logger2;
import app.mappers.BoardMapper;

import com.google.zxing.EncodeHintType;

import java.util.ArrayList;
import java.util.HashMap;

import sandbox.art.sandbox.activities.CollectionActivity;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.api.models.BoardLiteModel;
import sandbox.art.sandbox.api.models.BoardsQueryLiteResponseModel;
import sandbox.art.sandbox.api.models.StateTransferModel;
import sandbox.art.sandbox.repositories.BoardRepository;
import sandbox.art.sandbox.repositories.entities.Board;

import io.reactivex.functions.Predicate;
import io.reactivex.internal.operators.observable.ObservableEmpty;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import io.reactivex.Single;
import androidx.sqlite.db.SupportSQLiteDatabase;
import com.google.firebase.platforminfo.LibraryVersionComponent;

public final class FunctionAdapter implements LibraryVersionComponent.VersionExtractor<Context>, Consumer, ActionTask, Predicate, ResultCallback {
    // Selects which of the bundled callback bodies runs.
    public final int kind;
    public FunctionAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object target) throws Exception {
        switch (kind) {
            case 0:
                SupportSQLiteDatabase db = (SupportSQLiteDatabase) target;
                return null;
            case 3:
                // Case 3 encodes the id with low error correction and paints one pixel per matrix
                // module, so an N by N matrix yields an N by N ARGB bitmap with no scaling or
                // margin added.
                StateTransferModel stateTransferModel = (StateTransferModel) target;
                int requestCode = SettingsActivity.REQUEST_CODE;
                HashMap hintMap = new HashMap<>(1);
                // Setting the character set makes the encoder read the id as UTF-8 rather than
                // with its default charset.
                hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                QRCode byteMatrix = Encoder.encode(stateTransferModel.id, ErrorCorrectionLevel.L, hintMap);
                ByteMatrix bitMatrix = byteMatrix.getMatrix();
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // A matrix value greater than zero marks a dark module and becomes black;
                        // every other value becomes white.
                        bitmap.setPixel(x, y, byteMatrix.getMatrix().get(x, y) > 0 ? Color.BLACK : Color.WHITE);
                    }
                }
                return Single.just(bitmap);
            case 7:
                Throwable throwable = (Throwable) target;
                // Cases 7 and 8 discard the error and continue with an empty Completable or
                // Observable, so the chain finishes normally with no items.
                return EmptyCompletable.INSTANCE;
            case 8:
                Throwable throwable2 = (Throwable) target;
                return ObservableEmpty.INSTANCE;
            case 10:
                Object obj = target;
                return obj;
        }
        // Kinds not handled in the switch, such as 1, 2, 4, 5, 6 and 9, reach this mapping. Each
        // lite item becomes a Board through BoardMapper, in order, and the list is paired with the
        // response's next cursor and source.
        BoardsQueryLiteResponseModel responseModel = (BoardsQueryLiteResponseModel) target;
        ArrayList boards = new ArrayList<>();
        for (BoardLiteModel liteBoard : responseModel.items) {
            boards.add(BoardMapper.map(liteBoard));
        }
        Object result = new BoardRepository(boards, responseModel.nextCursor, responseModel.src);
        return result;
    }

    @Override
    public final String extract(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // When the context has no application info, an empty string is returned instead of a
        // version number.
        if (applicationInfo != null) {
            return String.valueOf(applicationInfo.targetSdkVersion);
        } else {
            return "";
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2:
                int requestCode = CollectionActivity.REQUEST_CODE;
                break;
            case 4:
                CommonPreferences prefs = CommonPreferences.getInstance();
                long timestamp = System.currentTimeMillis();
                // Case 4 stores the current wall-clock time in milliseconds; apply on the editor
                // makes the write asynchronous.
                prefs.preferences.edit().putLong("SUBS_BANNER_CLOSING_TIME", timestamp).apply();
                break;
            case 5:
                break;
            default:
                int flag = FrameAnimationFragment.INITIAL_FLAG;
                break;
        }
    }

    @Override
    public final boolean test(Object target) {
        Board board = (Board) target;
        // A board passes if at least 10 non-zero pixels are colored, or if it carries the
        // shared-content or image-editor property. For example, 9 colored pixels with neither
        // property fails. getStat must return non-null.
        return board.getStat().getNonZeroPixelsColored() >= 10 || board.hasProperty(Board.Property.SHARED_CONTENT) || board.hasProperty(Board.Property.IMAGE_EDITOR);
    }

    @Override
    public final void onResult(Throwable e, Object result) {
        // Only the error decides anything: a non-null throwable logs a fixed warning without the
        // throwable itself, and a success does nothing.
        Board board = (Board) result;
        if (e != null) {
            Object[] objArr = new Object[0];
            Logger2.sink.warning("Can't save previews", objArr);
        }
    }
}

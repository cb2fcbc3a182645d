package app.events;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.boards.BoardsManager;
import io.reactivex.functions.Function;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import sandbox.art.sandbox.api.SandboxRestrictedAPI;
import sandbox.art.sandbox.repositories.entities.Board;

public final class MultiFunction implements EventStore2.EventListener, Function
{
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;

    public MultiFunction(final Object owner, final Object second, final Object first, final int kind) {
        this.a = kind;
        this.b = owner;
        this.c = second;
        this.d = first;
    }

    @Override
    public final Object apply(final Object o) {
        final int kind = this.a;
        char c = '\u0001';
        switch (kind) {
            case 0: {
                final EventStore2 store = (EventStore2)this.b;
                final String s = (String)this.c;
                final String s2 = (String)this.d;
                final SQLiteDatabase sqLiteDatabase = (SQLiteDatabase)o;
                sqLiteDatabase.compileStatement(s).execute();
                EventStore2.readCursor(sqLiteDatabase.rawQuery(s2, null), new DispatchAdapter(store, c));
                sqLiteDatabase.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            }
            default: {
                final BoardsManager boardsManager = (BoardsManager)this.b;
                final File file = (File)this.c;
                final Board board = (Board)this.d;
                final SandboxRestrictedAPI sandboxRestrictedAPI = (SandboxRestrictedAPI)o;
                RequestBody requestBody2;
                if (file != null) {
                    requestBody2 = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                }
                else {
                    requestBody2 = BoardsManager.previewToRequestBody(board);
                }
                // an explicit file is shared as an animated image, the rendered preview as a still one
                if (file != null) {
                    c = '\0';
                }
                String s3;
                if (c != 0) {
                    s3 = "image.png";
                }
                else {
                    s3 = "image.gif";
                }
                final MultipartBody.Part form = MultipartBody.Part.createFormData("boardImg", s3, requestBody2);
                Object single;
                if (TextUtils.isEmpty(board.getRemoteId())) {
                    single = sandboxRestrictedAPI.shareBoard(form);
                }
                else {
                    final Object shareBoard = sandboxRestrictedAPI.shareBoard(board.getRemoteId(), form);
                    single = shareBoard;
                }
                return single;
            }
        }
    }
}

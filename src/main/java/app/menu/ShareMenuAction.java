/*
 * Menu action that, on an io thread, loads the full board from the repository AppServices provides
 * and saves its picture with ExportMenuAction.savePicture. Back on the main thread, it offers the
 * saved image's uri to other apps through a chooser titled with this action's name. A failure in
 * either step shows the default error toast.
 */
package app.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import app.boards.AppServices;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.repositories.entities.Board;

/**
 * Shares the board as the user coloured it: the picture goes into the gallery and its image is
 * offered to other apps.
 */
public final class ShareMenuAction implements MenuAction {
    public final WeakReference<Activity> activityRef;
    public final Board board;
    public final String name;

    public ShareMenuAction(Activity activity, Board board) {
        this.activityRef = new WeakReference<>(activity);
        this.board = board;
        this.name = activity.getString(R.string.action_share);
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
        Single.fromCallable(() -> ExportMenuAction.savePicture(context,
                        AppServices.getBoardsRepository(context).getBoard(board.getId()).blockingGet()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    // The activity is looked up again after the work, since it may have gone
                    // meanwhile; if so, the chooser is skipped without a message.
                    Activity current = activityRef.get();
                    if (current != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // The gallery content uri returned by savePicture goes in EXTRA_STREAM for
                        // the receiving app to read.
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        current.startActivity(Intent.createChooser(intent, name));
                    }
                }, error -> Toast.makeText(context, R.string.default_error_text, Toast.LENGTH_LONG).show());
    }
}

/*
 * Bundles small RxJava and androidx callbacks into one class, with the constructor's kind choosing
 * which branch accept, test and apply run. accept treats its argument as a Throwable and either
 * logs it, passes it to Crashes.trackError, logs a fixed message with it, or drops it. test reads
 * a flag or a board condition, and apply reads a database path or a cursor row, or swaps in a
 * replacement value. The same kind number means different things in each method, and kind is the
 * only state kept.
 */
package app.core;

import android.database.Cursor;

import app.boards.AppServices;
import app.bootstrap.App;

import com.microsoft.appcenter.crashes.Crashes;

import sandbox.art.sandbox.api.models.AcknowledgedModel;
import sandbox.art.sandbox.api.models.DeviceStateModel;
import sandbox.art.sandbox.repositories.BoardsRepository;
import sandbox.art.sandbox.repositories.entities.Board;

import app.logging.Logger2;
import sandbox.art.sandbox.repositories.BoardRepository;

/**
 * Stateless callback whose behaviour is selected by {@code kind}.
 */

public final class FunctionDispatcher implements androidx.arch.core.util.Function, app.events.EventStore2.EventListener,
        io.reactivex.functions.Function, io.reactivex.functions.Predicate,
        io.reactivex.functions.Consumer
{
    /**
     * Fixed at construction and read by every switch below; a value with no case falls to that
     * method's default.
     */
    public final int kind;

    public FunctionDispatcher(final int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object t) {
        switch (kind) {
            case 0:
                Logger2.log((Throwable) t);
                break;
            case 1:
                Crashes.trackError((Throwable) t);
                break;
            case 2:
                Logger2.log((Throwable) t);
                break;
            case 3:
                Logger2.log((Throwable) t);
                break;
            case 4: {
                // Cases 4, 6, 10, 11 and default only cast the error, so it is neither logged nor
                // rethrown; a non-Throwable argument still fails the cast with ClassCastException.
                Throwable error = (Throwable) t;
            }
            break;
            case 5: {
                Object[] args = {(Throwable) t};
                Logger2.log.e("Can't remove the collection", args);
            }
            break;
            case 6: {
                Throwable error = (Throwable) t;
                /* Ignore */
            }
            break;
            case 7:
                Logger2.log((Throwable) t);
                break;
            case 8:
                Logger2.log((Throwable) t);
                break;
            case 9:
                Logger2.log((Throwable) t);
                break;
            case 10: {
                Throwable throwable = (Throwable) t;
            }
            break;
            case 11: {
                Throwable database = (Throwable) t;
            }
            break;
            default: {
                Throwable throwable = (Throwable) t;
            }
        }
    }

    @Override
    public boolean test(final Object o) {
        switch (kind) {
            case 4:
                BoardRepository boardLists = (BoardRepository)o;
                // Passes only lists whose source is the API, filtering out the others.
                return boardLists.sourceType == BoardsRepository.BoardListsSourceType.API;
            case 6:
                // Keeps boards whose colored-pixel count from their stat is above zero; a count of
                // 0 drops the board.
                return ((Board)o).getStat().getNonZeroPixelsColored() > 0;
            case 7:
                return (Boolean)o;
            default: {
                // Unboxes the Boolean, so a null value throws NullPointerException; case 7 behaves
                // the same way.
                Boolean enableCrashRepoting2 = (Boolean)o;
                return enableCrashRepoting2;
            }
        }
    }

    @Override
    public Object apply(final Object o) {
        switch (kind) {
            case 0:
                return ((androidx.sqlite.db.SupportSQLiteDatabase)o).getPath();
            case 1:
                Cursor c = (Cursor)o;
                // Reads the first column of the next row as a long, and gives 0L when no row
                // remains, so an empty result yields 0L.
                return c.moveToNext() ? c.getLong(0) : 0L;
            case 2:
                // Advances the cursor as a side effect, and is true only while another row exists.
                return ((Cursor) o).moveToNext();
            case 3:
                final Throwable throwable = (Throwable)o;
                // The error is not inspected; any failure maps to a Single that emits a new
                // AcknowledgedModel.
                return io.reactivex.Single.just(new AcknowledgedModel());
            case 4:
                // The feed's page lists (BoardListFragment2.loadBoards) pass on as they are; the
                // collected API and stored lists are told apart by their source type.
                return o;
            default: {
                DeviceStateModel model = (DeviceStateModel) o;
                // The device state is only cast; the result is the page store's hints for the
                // application context.
                return AppServices.getPageStore(App.getContext()).getHints();
            }
        }
    }
}

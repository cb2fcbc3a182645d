/*
 * Turns a ResultCallback reply into a single RxJava SingleEmitter event, reading the result as an
 * Account for kind 0 and as a Board for any other kind.
 */
package app.boards;

import sandbox.art.sandbox.repositories.entities.Account;
import sandbox.art.sandbox.repositories.entities.Board;
import io.reactivex.SingleEmitter;

public final class AccountOrBoardCallback implements ResultCallback {

    public final SingleEmitter single;
    public final int kind;

    public AccountOrBoardCallback(SingleEmitter single, int kind) {
        this.kind = kind;
        this.single = single;
    }

    @Override
    public void onResult(Throwable throwable, Object result) {
        switch (kind) {
            case 0:
                SingleEmitter emitter = single;
                Account account = (Account) result;
                // Here a non-null account decides success, so an account passed along with a
                // throwable still goes to onSuccess.
                if (account != null) {
                    emitter.onSuccess(account);
                } else {
                    emitter.onError(throwable);
                }
                break;
            default:
                emitter = single;
                Board board = (Board) result;
                // Here the throwable decides instead, so a null board with no throwable goes to
                // onSuccess.
                if (throwable != null) {
                    emitter.onError(throwable);
                } else {
                    emitter.onSuccess(board);
                }
        }
    }
}

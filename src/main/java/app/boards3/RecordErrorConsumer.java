/*
 * Result callback for a RecordFragment: kind 0 ignores its value and shows the default error text
 * through errorNotifier anchored to the fragment's view, while any other kind treats the value as
 * the loaded Board and passes it to onBoardLoaded.
 */
package app.boards3;

import app.functions.PurchaseCallback;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;
import sandbox.art.sandbox.repositories.entities.Board;

public final class RecordErrorConsumer implements PurchaseCallback {

    public final RecordFragment fragment;
    public final int kind;


    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                fragment.errorNotifier.showMessage(fragment.getView(), fragment.getString(R.string.default_error_text));
                break;
            }

            default: {
                Board board = (Board) value;
                fragment.onBoardLoaded(board);
                break;
            }

        }
    }


    public RecordErrorConsumer(RecordFragment fragment,
                               int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}

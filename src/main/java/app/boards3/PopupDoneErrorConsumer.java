/*
 * RxJava error consumer for a RecordFragment: it dismisses the given PopupDone, shows the default
 * error text on the fragment and logs the throwable.
 */
package app.boards3;

import io.reactivex.functions.Consumer;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.dialog.PopupDone;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

import app.logging.Logger2;

public final class PopupDoneErrorConsumer implements Consumer {
    public final RecordFragment fragment;
    public final PopupDone popup;

    public PopupDoneErrorConsumer(RecordFragment fragment, PopupDone popup2) {
        this.fragment = fragment;
        this.popup = popup2;
    }

    @Override
    public final void accept(Object obj) {
        RecordFragment recordFragment = this.fragment;
        PopupDone popupDone = this.popup;
        // obj must be a Throwable; anything else fails this cast before the popup is dismissed.
        Throwable th = (Throwable) obj;
        recordFragment.getClass();
        popupDone.dismiss();
        recordFragment.showError(recordFragment.getString(R.string.default_error_text));
        Logger2.logError(th);
    }
}

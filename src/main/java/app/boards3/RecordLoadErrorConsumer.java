/*
 * Error callback for a RecordFragment that shows the default error text in two ways. Kind 0 takes
 * a Throwable, shows the text through showError and reports the exception to App Center Crashes;
 * any other kind ignores its value and shows the text through errorNotifier anchored to the share
 * button.
 */
package app.boards3;

import com.microsoft.appcenter.crashes.Crashes;

import app.functions.PurchaseCallback;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class RecordLoadErrorConsumer implements PurchaseCallback {

    public final RecordFragment fragment;
    public final int kind;


    @Override
    public final void accept(Object value) {
        switch (kind) {
            case 0: {
                Throwable error = (Throwable) value;
                fragment.showError(fragment.getResources().getString(R.string.default_error_text));
                Crashes.trackError(error);
                return;
            }

            default: {
                fragment.errorNotifier.showMessage(fragment.controlsBinding.shareButton, fragment.getString(R.string.default_error_text));
            }

        }
    }


    public RecordLoadErrorConsumer(RecordFragment fragment,
                                   int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}

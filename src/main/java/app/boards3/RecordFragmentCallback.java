/*
 * RxJava callback adapter for a RecordFragment that can serve as both Consumer and Action. Type
 * 0's accept reports an error, and its run re-enables the controls that type 1's accept disables.
 * Any other type pairs button locking with loadingTracker begin and end for the record's key.
 */
package app.boards3;

import com.microsoft.appcenter.crashes.Crashes;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

/**
 * One class serves several callbacks, chosen by type. accept expects a Throwable for type 0 and a
 * Disposable for any other type; any other argument makes the cast throw.
 */
public final class RecordFragmentCallback implements Action, Consumer {
    public final int type;
    public final RecordFragment fragment;

    public RecordFragmentCallback(RecordFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) {
        switch (this.type) {
            case 0:
                RecordFragment fragment = this.fragment;
                Throwable th = (Throwable) obj;
                fragment.showError(fragment.getResources().getString(R.string.default_error_text));
                // Besides showing the default error text, the throwable goes to App Center crash
                // reporting.
                Crashes.trackError(th);
                return;
            case 1:
                RecordFragment recordFragment = this.fragment;
                // The Disposable is only cast, not kept, so this callback cannot cancel the
                // subscription.
                Disposable disposable = (Disposable) obj;
                RecordFragment.setControlsEnabled(recordFragment.getBinding(), false);
                return;
            default:
                RecordFragment recordFragment2 = this.fragment;
                Disposable disposable2 = (Disposable) obj;
                recordFragment2.setButtonsEnabled(false);
                // begin here and end in run use the record's key, so both should be called on the
                // same record.
                recordFragment2.loadingTracker.begin(recordFragment2.record.key);
                return;
        }
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0:
                RecordFragment recordFragment = this.fragment;
                RecordFragment.setControlsEnabled(recordFragment.getBinding(), true);
                return;
            // run has no case for type 1, so a type-1 instance run as an Action takes this branch.
            default:
                RecordFragment recordFragment2 = this.fragment;
                recordFragment2.setButtonsEnabled(true);
                recordFragment2.loadingTracker.end(recordFragment2.record.key);
                return;
        }
    }
}

package app.boards3;

import com.microsoft.appcenter.crashes.Crashes;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.fragments.RecordFragment;

/**
 * One class serves several callbacks, chosen by type. accept expects a Throwable for type 0 and a
 * ca.b_2 for any other type; any other argument makes the cast throw.
 */
public final class RecordFragmentCallback implements da.a_2, da.d_2 {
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
                Crashes.B(th);
                return;
            case 1:
                RecordFragment recordFragment = this.fragment;
                ca.b_2 disposable = (ca.b_2) obj;
                RecordFragment.setControlsEnabled(recordFragment.getBinding(), false);
                return;
            default:
                RecordFragment recordFragment2 = this.fragment;
                ca.b_2 disposable2 = (ca.b_2) obj;
                recordFragment2.setButtonsEnabled(false);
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
            default:
                RecordFragment recordFragment2 = this.fragment;
                recordFragment2.setButtonsEnabled(true);
                // Ends the loading begun in the default branch of accept; record.key is read again
                // here, so both calls use the same key only if record is unchanged.
                recordFragment2.loadingTracker.end(recordFragment2.record.key);
                return;
        }
    }
}

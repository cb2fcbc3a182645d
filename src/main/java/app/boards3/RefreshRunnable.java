/*
 * Posted task that turns on the RecordFragment's progress indicator; both the kind-0 branch and
 * the default branch call setProgressVisible(true), so kind does not change the outcome.
 */
package app.boards3;

import sandbox.art.sandbox.activities.fragments.RecordFragment;

public final class RefreshRunnable implements Runnable {

    public final int kind;
    public final RecordFragment fragment;


    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                fragment.setProgressVisible(true);
                return;
            }

            default: {
                fragment.setProgressVisible(true);
            }

        }
    }


    public RefreshRunnable(RecordFragment fragment,
                           int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}

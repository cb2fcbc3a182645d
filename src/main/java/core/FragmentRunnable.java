package core;

import sandbox.art.sandbox.activities.fragments.RecordFragment;

/**
 * Posted follow-up of the record screen: once the record button has reset, the controls that the
 * recording disabled come back.
 */
public final class FragmentRunnable implements Runnable {
    public final RecordFragment fragment;
    public final int kind;

    public FragmentRunnable(RecordFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        fragment.setControlsEnabled(true);
    }
}

package app.core;

import auth.ProfileFragmentBase;

/**
 * Posted once a profile change is acknowledged (kind 4): the listener is told and the dialog
 * closes. Without a listener nothing happens.
 */
public final class DispatchRunnable implements Runnable {
    public final ProfileFragmentBase fragment;
    public final int kind;

    public DispatchRunnable(ProfileFragmentBase fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        ProfileFragmentBase.Listener listener = fragment.listener;
        if (listener != null) {
            listener.onAcknowledged();
            fragment.dismiss();
        }
    }
}

package app.callbacks;

import app.boards3.BoardsListFragment2;

import io.reactivex.functions.Action;

/**
 * Kind 4 ends a load of the user's boards, so the next load may start.
 */
public final class FragmentAction implements Action {
    public final BoardsListFragment2 fragment;
    public final int kind;

    public FragmentAction(BoardsListFragment2 fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 4) {
            fragment.retryPending = false;
        }
    }
}

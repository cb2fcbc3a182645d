/*
 * Turns a view click into one action of the record fragment, chosen by the kind given at
 * construction; a click with any other kind does nothing.
 */
package sandbox.art.sandbox.activities.fragments;

import android.view.View;

/**
 * Kind 1 shares the record screen's video to Instagram.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final RecordFragment fragment;
    public final int kind;

    public FragmentClickListener(RecordFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            fragment.shareToInstagram(view);
        }
    }
}

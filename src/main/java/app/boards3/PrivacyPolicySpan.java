/*
 * Clickable text span that opens the privacy policy in WebViewActivity. It looks up the owning
 * fragment's activity at click time.
 */
package app.boards3;

import android.text.style.ClickableSpan;
import android.view.View;

import sandbox.art.sandbox.activities.WebViewActivity;

public final class PrivacyPolicySpan extends ClickableSpan {

    public final BoardListFragment owner;

    public PrivacyPolicySpan(BoardListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        WebViewActivity.start(owner.getActivity(), "https://policy.example/privacy");
    }
}

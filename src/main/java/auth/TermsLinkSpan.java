/*
 * A clickable text span that, when tapped, opens the terms page in the web view screen from the
 * held fragment's activity.
 */
package auth;

import android.text.style.ClickableSpan;
import android.view.View;

import sandbox.art.sandbox.activities.WebViewActivity;

public final class TermsLinkSpan extends ClickableSpan {
    public final LoginFragment fragment;

    public TermsLinkSpan(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        WebViewActivity.start(fragment.getActivity(), "https://terms.example/terms.html");
    }
}

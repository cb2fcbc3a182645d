/*
 * Clickable span that opens the terms page in WebViewActivity. It uses the activity passed at
 * construction rather than looking one up at click time.
 */
package app.boards3;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import sandbox.art.sandbox.activities.WebViewActivity;

public final class TermsSpan extends ClickableSpan {

    public final Activity activity;

    public TermsSpan(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WebViewActivity.start(activity, "https://app.example/terms.html");
    }
}

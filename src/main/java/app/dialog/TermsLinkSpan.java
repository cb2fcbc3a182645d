/*
 * Clickable span on UsernameDialog's terms text; a tap opens the terms page in WebViewActivity,
 * started from the dialog's activity.
 */
package app.dialog;

import android.text.style.ClickableSpan;
import android.view.View;

import sandbox.art.sandbox.activities.WebViewActivity;

public final class TermsLinkSpan extends ClickableSpan {
    public final UsernameDialog owner;

    public TermsLinkSpan(UsernameDialog usernameDialog) {
        this.owner = usernameDialog;
    }

    @Override
    public final void onClick(View view) {
        UsernameDialog usernameDialog = this.owner;
        WebViewActivity.start(usernameDialog.activity, "https://pixel-coloring.example/terms.html");
    }
}

/*
 * WebView client for an in-app page. A mailto link becomes an email send intent filled with
 * recipient, subject, copy and a body built from the saved account. Every other link loads in the
 * same WebView. While a page loads, the WebView is hidden and the progress bar shown, and they
 * swap back when loading finishes.
 */
package app.callbacks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.nio.charset.StandardCharsets;

import app.boards.AppServices;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;
import sandbox.art.sandbox.activities.WebViewActivity;
import sandbox.art.sandbox.repositories.entities.Account;

public final class MailLinkWebViewClient extends WebViewClient {

    public final ProgressBar progressBar;
    public final WebViewActivity activity;

    public MailLinkWebViewClient(WebViewActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url.startsWith("mailto:")) {
            MailTo mt = MailTo.parse(url);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type lets email apps handle the intent.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            // The copy extra stays null when the link has no cc part.
            intent.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[]{mt.getCc()});
            Account account = AppServices.getAssetStore(this.activity.getApplicationContext()).getSavedAccount();
            String body;
            if (account != null) {
                try {
                    // Base64 flag 0 is DEFAULT, which adds line breaks to the encoded id.
                    String encodedId = Base64.encodeToString(account.getId().getBytes(StandardCharsets.UTF_8), 0);
                    String versionInfo = SettingsActivity.getAppVersion() + " " + Build.VERSION.SDK_INT;
                    // The placeholder receives the encoded id, the number 194, and the app version
                    // plus SDK level. Any exception here, such as a null id, leaves the body
                    // empty.
                    body = String.format(this.activity.getResources().getString(R.string.contact_us_mail_placeholder), encodedId,
                            Integer.toString(194), versionInfo);
                } catch (Exception e) {
                    body = "";
                }
            } else {
                body = "";
            }
            intent.putExtra(Intent.EXTRA_TEXT, body);
            this.activity.startActivity(intent);
            // The page is reloaded after the send intent starts.
            webView.reload();
            return true;
        } else {
            // Loading the url manually and returning true keeps navigation inside this WebView
            // rather than an external browser.
            webView.loadUrl(url);
            return true;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        view.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        view.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}

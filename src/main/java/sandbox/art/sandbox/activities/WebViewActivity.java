package sandbox.art.sandbox.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.callbacks.MailLinkWebViewClient;
import app.callbacks.ThemedActivity;

import sandbox.art.sandbox.R;

/**
 * Shows one web page (terms, privacy, help) in an in-app web view. The page comes in the
 * "url_for_open" extra; mailto links open the mail app through {@link MailLinkWebViewClient}.
 */
public class WebViewActivity extends ThemedActivity {

    public static final String EXTRA_URL = "url_for_open";

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new MailLinkWebViewClient(this, (ProgressBar) findViewById(R.id.progress)));
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

package app.util;

import android.content.Context;
import android.content.Intent;

import sandbox.art.sandbox.R;

/**
 * The plain-text share of a link: the app's name as subject, "app name + link" as text.
 */
public final class ShareIntents {

    private ShareIntents() {
    }

    public static Intent createShareIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + url);
        return intent;
    }

    public static Intent create(Context context, String url) {
        return createShareIntent(context, url);
    }
}

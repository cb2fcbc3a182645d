/*
 * Builds a context whose configuration uses this wrapper's language as its locale, but only for
 * right-to-left layouts or once a locale has already been applied. The two static fields are
 * shared by every instance: the first application records the platform default language and sets
 * localeApplied. After that, every later call reconfigures the context, even under a left-to-right
 * layout.
 */
package app.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.view.View;

import java.util.Locale;

public final class LocaleContextWrapper extends ContextWrapper {
    public static String defaultLanguage;
    public static boolean localeApplied;
    /**
     * Set to the empty string by the constructor and never changed.
     */
    public final String language;

    public LocaleContextWrapper(Context base) {
        super(base);
        language = "";
    }

    public final ContextWrapper localizedContext() {
        // The base context is never modified, because createConfigurationContext returns a new
        // context and the result wraps that one.
        Context context = getBaseContext();
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL || localeApplied) {
            try {
                // The platform default language is recorded only once, before any locale from this
                // class replaces it.
                if (defaultLanguage == null) {
                    defaultLanguage = Locale.getDefault().getLanguage();
                }
            } catch (Exception e) {
            }
            localeApplied = true;
            Locale newLocale = new Locale(language);
            // On API 24 (N) and later the locale list is also made the process-wide default, so
            // locale lookups outside this context see it too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(newLocale);
                LocaleList localeList = new LocaleList(newLocale);
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                context = context.createConfigurationContext(configuration);
            } else {
                configuration.setLocale(newLocale);
                context = context.createConfigurationContext(configuration);
            }
        }
        // With neither condition met, the base context is wrapped unchanged.
        return new ContextWrapper(context);
    }
}

/*
 * Delegates to androidx's ColorStateListInflaterCompat, which builds the list from the XML and
 * resolves theme attribute references against the given theme; parse and IO errors pass straight
 * to the caller.
 */
package res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import androidx.core.content.res.ColorStateListInflaterCompat;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** Inflates a ColorStateList from a color resource's XML with a theme. */
public final class ColorStateListInflater {

    private ColorStateListInflater() {
    }

    public static ColorStateList inflate(Resources resources, XmlResourceParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        return ColorStateListInflaterCompat.createFromXml(resources, parser, theme);
    }
}

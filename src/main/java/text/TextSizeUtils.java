package text;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;

import sandbox.art.sandbox.repositories.entities.Account;

/** Text helpers: fitting a text size to a box, checking typed input, and finding child views. */
public final class TextSizeUtils {

    public static final int MIN_PASSWORD_LENGTH = 6;

    private TextSizeUtils() {
    }

    /** The largest text size at which the sample fits in the given width and height. */
    public static float fitTextSize(Paint paint, float maxWidth, float maxHeight, String sample) {
        Paint probe = new Paint(paint);
        probe.setTextSize(100f);
        Rect bounds = new Rect();
        probe.getTextBounds(sample, 0, sample.length(), bounds);
        float width = Math.max(bounds.width(), probe.measureText(sample));
        float height = bounds.height() > 0 ? bounds.height() : probe.descent() - probe.ascent();
        if (width <= 0f || height <= 0f) {
            return maxHeight;
        }
        return 100f * Math.min(maxWidth / width, maxHeight / height);
    }

    public static float computeTextSize(Paint paint, float maxWidth, float maxHeight, String sample) {
        return fitTextSize(paint, maxWidth, maxHeight, sample);
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A username of the allowed length once its spaces are left out. */
    public static boolean isValidUsername(String username) {
        int length = username == null ? 0 : username.replace(" ", "").length();
        return length >= Account.MIN_USERNAME_LENGTH && length <= Account.MAX_USERNAME_LENGTH;
    }

    public static boolean isValid(String email) {
        return isValidEmail(email);
    }

    /** The view with the id among the root's children and their descendants, or null. */
    public static View findChildViewById(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public static View findChildView(View root, int id) {
        return findChildViewById(root, id);
    }
}

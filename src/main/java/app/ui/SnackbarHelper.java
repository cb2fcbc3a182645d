package app.ui;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

import display.DisplayUtils;

import sandbox.art.sandbox.R;

/**
 * Helper for showing Snackbar messages.
 */
public final class SnackbarHelper {
    /**
     * Keys are texts currently on screen; values are always "". Only SnackbarCallback changes it.
     */
    public HashMap<String, String> shownMessages = new HashMap<String, String>();

    /**
     * Shows the given {@code message} on a Snackbar.
     *
     * @param view the view from which a suitable parent is searched
     * @param message message to be shown
     * @param backgroundColor color to be used for background of Snackbar
     */
    public void showMessageWithColor(View view, String message, int backgroundColor) {
        // Identical text is dropped while its entry exists. The entry is added by the callback,
        // not here, so two calls made before the callback runs both get through.
        if (shownMessages.containsKey(message)) {
            return;
        }

        ViewGroup parent = findSuitableParent(view);
        Snackbar snackbar = Snackbar.make(parent, message, Snackbar.LENGTH_SHORT);
        SnackbarCallback callback = new SnackbarCallback(this, message);
        snackbar.addCallback(callback);
        View bar = snackbar.getView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(DisplayUtils.dpToPx(1));
        }
        bar.setBackgroundColor(backgroundColor);
        TextView textView = (TextView) bar.findViewById(R.id.snackbar_text);
        // Text is white whatever backgroundColor is.
        textView.setTextColor(Color.WHITE);
        // The snackbar manager shows it now or queues it after the one on screen.
        snackbar.show();
    }

    /** The same as showMessageWithColor. */
    public void show(View view, String message, int backgroundColor) {
        showMessageWithColor(view, message, backgroundColor);
    }

    /**
     * Walks up the parents. A CoordinatorLayout or the content FrameLayout is returned at once;
     * otherwise the outermost FrameLayout met is used. A null view, or a path with no FrameLayout,
     * throws IllegalArgumentException.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                } else {
                    fallback = (ViewGroup) view;
                }
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        if (fallback != null) {
            return fallback;
        } else {
            throw new IllegalArgumentException(
                    "No suitable parent found from the given view. Please provide a valid view.");
        }
    }

    /**
     * Shows the given {@code message} on a Snackbar.
     *
     * @param view the view from which a suitable parent is searched
     * @param message message to be shown
     */
    public void showMessage(View view, String message) {
        // The colour comes from resources without the theme.
        showMessageWithColor(view, message, view.getResources().getColor(R.color.snack_background));
    }
}

package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.snackbar.j_2;

import java.util.ArrayList;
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
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Index 0 and 1 are read from the theme. -1 means an attribute is absent, and the array is
        // recycled before inflating.
        TypedArray attributes = context.obtainStyledAttributes(Snackbar.t);
        int firstStyleId = attributes.getResourceId(0, -1);
        int secondStyleId = attributes.getResourceId(1, -1);
        attributes.recycle();
        // The Material layout is used only when the theme sets both style attributes
        SnackbarContentLayout content = (SnackbarContentLayout) inflater.inflate(
                firstStyleId != -1 && secondStyleId != -1
                        ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include,
                parent, false);
        Snackbar snackbar = new Snackbar(context, parent, content, content);
        ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getMessageView().setText(message);
        snackbar.e = -1;
        SnackbarCallback callback = new SnackbarCallback(this, message);
        // The callback list is created on first use.
        if (snackbar.l == null) {
            snackbar.l = new ArrayList<>();
        }
        snackbar.l.add(callback);
        BaseTransientBottomBar.h_2 bar = snackbar.c;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(DisplayUtils.dpToPx(1));
        }
        bar.setBackgroundColor(backgroundColor);
        TextView textView = (TextView) bar.findViewById(R.id.snackbar_text);
        // Text is white whatever backgroundColor is.
        textView.setTextColor(Color.WHITE);

        // Hand the snackbar over to the snackbar manager to be shown now or queued
        j_2 manager = j_2.b();
        int duration = snackbar.g();
        j_2.b_2 managerCallback = snackbar.n;
        // If this snackbar is already current, its duration is updated and its pending messages
        // are cleared. Otherwise it becomes the one queued entry, replacing any other queued
        // snackbar.
        synchronized (manager.a) {
            if (manager.c(managerCallback)) {
                j_2.c_2 current = manager.c;
                current.b = duration;
                manager.b.removeCallbacksAndMessages(current);
                manager.d(manager.c);
            } else {
                j_2.c_2 next = manager.d;
                if (next != null && managerCallback != null && next.a.get() == managerCallback) {
                    manager.d.b = duration;
                } else {
                    manager.d = new j_2.c_2(duration, managerCallback);
                }
                j_2.c_2 current = manager.c;
                // When nothing is current, or a(current, 4) is false, the queued entry is promoted
                // and its callback runs. If that callback is gone, current is left null.
                if (current == null || !manager.a(current, 4)) {
                    manager.c = null;
                    j_2.c_2 queued = manager.d;
                    if (queued != null) {
                        manager.c = queued;
                        manager.d = null;
                        j_2.b_2 queuedCallback = queued.a.get();
                        if (queuedCallback != null) {
                            queuedCallback.b();
                        } else {
                            manager.c = null;
                        }
                    }
                }
            }
        }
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

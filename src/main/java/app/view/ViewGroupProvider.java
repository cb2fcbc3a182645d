/*
 * Gives access to a ViewGroup through a single method.
 */
package app.view;

import android.view.ViewGroup;

public interface ViewGroupProvider<R> {
    ViewGroup getViewGroup();
}

/*
 * Callback run once a popup has finished hiding and its views are gone.
 */
package app.boards3;

public interface PopupDismissListener {

    void onDismissed();
}

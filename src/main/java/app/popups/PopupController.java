package app.popups;

/** A popup that its button's click is handed to. */
public interface PopupController {
    void handleClick();
}

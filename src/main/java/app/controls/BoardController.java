package app.controls;

import android.view.View;

/**
 * Buttons of the drawing screen: close picker, record, back, sound and alignment. The alignment
 * button is usable only while the game runs.
 */
public final class BoardController extends app.controller.BoardController {

    public final View alignmentButton;

    public BoardController(View closePickerButton, View toRecordButton, View backButton, View soundButton,
            View alignmentButton) {
        super(closePickerButton, soundButton, toRecordButton, backButton, alignmentButton);
        this.alignmentButton = alignmentButton;
    }

    @Override
    public void start() {
        alignmentButton.setEnabled(true);
    }

    @Override
    public void stop() {
        alignmentButton.setEnabled(false);
    }
}

package app.controls;

import android.view.View;

/**
 * Buttons of the colouring screen: close picker, record, back and sound.
 */
public final class BoardControls extends app.controller.BoardController {

    public BoardControls(View closePickerButton, View toRecordButton, View backButton, View soundButton) {
        super(closePickerButton, soundButton, toRecordButton, backButton);
    }
}

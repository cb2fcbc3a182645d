package app.animation.controls;

import android.view.View;
import android.widget.ImageButton;

/**
 * The hint screen's next button; visible says whether the device state lets it show.
 */
public final class HintPanel {

    public final View view;
    public boolean visible = true;

    public HintPanel(ImageButton view) {
        this.view = view;
    }
}

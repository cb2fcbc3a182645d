/*
 * Holds final references to the screen's root and its four controls, set once by the constructor.
 * It finds no views itself, so the caller must pass them in parameter order.
 */
package bindings;

import android.widget.Button;
import android.widget.LinearLayout;

import com.warkiz.widget.IndicatorSeekBar;

/**
 * The views of fragment_edit_frame.xml.
 */
public final class FragmentEditFrameBinding {
    public final LinearLayout root;
    public final Button clean;
    public final IndicatorSeekBar duration;
    public final Button remove;
    public final Button reorder;

    public FragmentEditFrameBinding(LinearLayout root, Button clean, IndicatorSeekBar duration, Button remove, Button reorder) {
        this.root = root;
        this.clean = clean;
        this.duration = duration;
        this.remove = remove;
        this.reorder = reorder;
    }
}

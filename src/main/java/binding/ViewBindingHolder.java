/*
 * Holds the popup's five views as final references set once by the constructor. It looks nothing
 * up itself, so the caller must pass the matching views in parameter order.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of fragment_sound, the sound presets popup.
 */
public final class ViewBindingHolder {
    public final RelativeLayout root;
    public final RecyclerView list;
    public final View overlay;
    public final LinearLayout popup;
    public final RelativeLayout layout;

    public ViewBindingHolder(RelativeLayout root, RecyclerView list, View overlay, LinearLayout popup,
            RelativeLayout layout) {
        this.root = root;
        this.list = list;
        this.overlay = overlay;
        this.popup = popup;
        this.layout = layout;
    }
}

package sandbox.art.sandbox.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.scene.SceneState;

/**
 * The layer of glitter effects over a finished board on the record screen; its scene holds the
 * particles and flare that the effect animators advance.
 */
public class GlitterStarsView extends View {
    public final SceneState scene = new SceneState(null);

    public GlitterStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

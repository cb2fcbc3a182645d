/*
 * Copies this constraint helper's own visibility and elevation onto the views it references in a
 * ConstraintLayout. init records whether android:visibility or android:elevation appeared in the
 * XML attributes. onAttachedToWindow then copies the visibility to each referenced view and adds
 * the elevation to its translationZ, but only for the properties that were flagged. Later
 * setVisibility and setElevation calls hand the update to applyLayoutFeatures on the parent
 * layout.
 */
package app.helper;

import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ReferenceHelper extends ConstraintHelper {
    /**
     * Both flags stay false unless init sees the matching XML attribute; with both false,
     * onAttachedToWindow leaves every referenced view unchanged.
     */
    public boolean applyVisibility;
    public boolean applyElevation;

    @Override
    public final void init(AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, androidx.constraintlayout.widget.R.styleable.ConstraintLayout_Layout);
            // getIndexCount covers only attributes present in attrs, so styleable defaults never
            // set a flag.
            final int count = a.getIndexCount();
            for (int i = 0; i < count; ++i) {
                final int attr = a.getIndex(i);
                // android:visibility enables copying visibility, and android:elevation enables
                // adding elevation.
                if (attr == androidx.constraintlayout.widget.R.styleable.ConstraintLayout_Layout_android_visibility) {
                    applyVisibility = true;
                } else if (attr == androidx.constraintlayout.widget.R.styleable.ConstraintLayout_Layout_android_elevation) {
                    applyElevation = true;
                }
            }
            a.recycle();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.applyVisibility || this.applyElevation) {
            final ViewParent parent = getParent();
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout layout = (ConstraintLayout) parent;
                final int visibility = getVisibility();
                final float elevation;
                // getElevation needs API 21; below it elevation stays 0, and the elevation > 0
                // test in the loop then skips the translationZ change.
                if (Build.VERSION.SDK_INT >= 21) {
                    elevation = getElevation();
                } else {
                    elevation = 0f;
                }
                // mIds holds mCount ids of referenced views; an id with no matching child in this
                // layout yields null and is skipped.
                for (int i = 0; i < mCount; i++) {
                    final int id = mIds[i];
                    final View view = layout.getViewById(id);
                    if (view != null) {
                        if (this.applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        if (this.applyElevation && elevation > 0f && Build.VERSION.SDK_INT >= 21) {
                            // Adds to the view's current translationZ instead of replacing it:
                            // translationZ 2 plus helper elevation 4 gives 6.
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        ViewParent parent = getParent();
        // With no ConstraintLayout parent, for example before attachment, the change stays on the
        // helper view only.
        if (parent != null && parent instanceof ConstraintLayout) {
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }

    @Override
    public final void applyLayoutFeaturesInConstraintSet(ConstraintLayout container) {
        applyLayoutFeatures(container);
    }

    protected ReferenceHelper() {
        super(null);
    }
}

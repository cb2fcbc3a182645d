package app.helper;

import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import m4.ViewAttributes;

public abstract class ReferenceHelper extends ConstraintHelper {
    public boolean applyVisibility;
    public boolean applyElevation;

    @Override
    public final void i(AttributeSet attrs) {
        super.i(attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ViewAttributes.styleable);
            final int count = a.getIndexCount();
            for (int i = 0; i < count; ++i) {
                final int attr = a.getIndex(i);
                // Attribute index 6 enables copying visibility, and index 22 enables adding
                // elevation.
                if (attr == 6) {
                    applyVisibility = true;
                } else if (attr == 22) {
                    applyElevation = true;
                }
            }
            a.recycle();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Referenced views are updated only when at least one of the flags is set and the parent
        // is a ConstraintLayout.
        if (this.applyVisibility || this.applyElevation) {
            final ViewParent parent = getParent();
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout layout = (ConstraintLayout) parent;
                final int visibility = getVisibility();
                final float elevation;
                // Elevation and translationZ need API 21, so older versions use 0 and skip the
                // change.
                if (Build.VERSION.SDK_INT >= 21) {
                    elevation = getElevation();
                } else {
                    elevation = 0f;
                }
                for (int i = 0; i < b; i++) {
                    final int id = a[i];
                    final View view = layout.a.get(id);
                    if (view != null) {
                        if (this.applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        if (this.applyElevation && elevation > 0f && Build.VERSION.SDK_INT >= 21) {
                            // The helper's elevation is added to each view's current translationZ
                            // instead of replacing it.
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
        // A change of visibility or elevation is passed on only when the parent is a
        // ConstraintLayout.
        if (parent != null && parent instanceof ConstraintLayout) {
            f((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ConstraintLayout) {
            f((ConstraintLayout) parent);
        }
    }

    @Override
    public final void g(ConstraintLayout container) {
        f(container);
    }

    protected ReferenceHelper() {
        super(null);
    }
}

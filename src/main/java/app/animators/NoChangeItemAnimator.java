package app.animators;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The board lists' item animator; the lists switch its change animations off, so a rebound card
 * is updated in place.
 */
public class NoChangeItemAnimator extends DefaultItemAnimator {
}

/*
 * Contract through which a RecordFragment instance is handed to an implementer.
 */
package app.listener;

import sandbox.art.sandbox.activities.fragments.RecordFragment;

public interface FragmentListener {
    void bindRecordFragment(RecordFragment fragment);
}

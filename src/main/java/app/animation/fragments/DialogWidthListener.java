/*
 * When the bottom sheet dialog appears, sets its window to a fixed pixel width and full height;
 * EditFrameDialog attaches this on tablets with a 480 dp width.
 */
package app.animation.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogWidthListener implements DialogInterface.OnShowListener {
    public final Dialog dialog;
    public final int width;

    public DialogWidthListener(BottomSheetDialog dialog, int width) {
        this.dialog = dialog;
        this.width = width;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Dialog target = this.dialog;
        int layoutWidth = this.width;
        int defaultFlag = EditFrameDialog.DEFAULT_FLAG;
        // Applied in onShow, when the dialog's window is in place; the width is in pixels and the
        // height is MATCH_PARENT.
        target.getWindow()
               .setLayout(layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    }
}

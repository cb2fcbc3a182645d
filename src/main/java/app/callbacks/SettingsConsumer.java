/*
 * Settings callback where kind 0 ignores its argument and refreshes the account. Any other kind
 * shows a non-cancelable dialog displaying the given QR code bitmap scaled to a fixed square.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import display.DisplayUtils;
import app.functions.PurchaseCallback;
import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsConsumer implements PurchaseCallback {

    public final int kind;
    public final SettingsActivity activity;

    public SettingsConsumer(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void accept(Object arg) {
        switch (this.kind) {
            case 0: {
                this.activity.refreshAccount();
                return;
            }
            default: {
                Context context = this.activity;
                Bitmap qrBitmap = (Bitmap) arg;

                // 120 dp converted to pixels, for example 360 px on a density 3 screen.
                int size = (int) DisplayUtils.dpToPx(120.0F);
                // Filtering is off, so scaling samples nearest pixels and keeps the code's square
                // cells hard-edged.
                Bitmap outputBitmap = Bitmap.createScaledBitmap(qrBitmap, size, size, false);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent, so the builder's setView attaches the view.
                View qrDialogView = inflater.inflate(R.layout.sync_qr_code_dialog, null);
                ((ImageView) qrDialogView.findViewById(R.id.image)).setImageBitmap(outputBitmap);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(qrDialogView);
                // Back presses and outside taps don't close the dialog; only the negative button
                // does.
                builder.setCancelable(false);
                builder.setTitle(context.getString(R.string.sync_qr_code_title));
                builder.setMessage(context.getString(R.string.sync_qr_code_message));
                builder.setNegativeButton(R.string.sync_qr_code_negative_button, new DialogDismissListener(0));
                builder.show();
                return;
            }
        }
    }
}

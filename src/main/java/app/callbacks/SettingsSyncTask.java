/*
 * Serves two roles in the settings sync chain: run shows the saving and uploading status, and
 * apply turns a File into an upload step. apply wraps the file as a multipart/form-data request
 * body. It then flat-maps the device Single from SandboxClient into an UploadRequestFunction
 * carrying that body, so the upload step runs only after that Single succeeds.
 */
package app.callbacks;

import android.content.Context;

import app.functions.ActionTask;
import app.functions.SimpleAction;
import app.sandbox.client.SandboxClient;

import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.SettingsActivity;

public final class SettingsSyncTask implements ActionTask, SimpleAction {
    public final SettingsActivity activity;

    public SettingsSyncTask(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showSyncStatus(activity.getString(R.string.sync_status_saving_uploading));
    }

    @Override
    public final Object apply(final Object o) {
        final Context context = activity;
        final File file = (File) o;
        final RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        final SingleCreate api = SandboxClient.getInstance(context.getApplicationContext()).createDeviceSingle();
        final UploadRequestFunction upload = new UploadRequestFunction(body, 0);
        return new SingleFlatMap<>(api, upload);
    }
}

/*
 * Click listener for the main screen with two behaviors. Kind 0 checks the storage write
 * permission, then proceeds, requests the permission or shows an error. Any other kind submits the
 * current search query, clears search focus and hides the search overlay if it is visible.
 */
package app.callbacks;

import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import sandbox.art.sandbox.R;
import sandbox.art.sandbox.activities.MainScreenActivity;

public final class MainScreenClickListener implements View.OnClickListener {
    public final int kind;
    public final MainScreenActivity activity;

    public MainScreenClickListener(MainScreenActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                {
                    MainScreenActivity mainScreenActivity = this.activity;

                    int buildVersion = Build.VERSION.SDK_INT;
                    // Below API 23 the check is skipped and counts as passed; checkSelfPermission
                    // returns 0 (PERMISSION_GRANTED) when the permission is held.
                    boolean result = buildVersion < 23 || ContextCompat.checkSelfPermission(mainScreenActivity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;

                    if (!result) {
                        boolean isAskRequired = buildVersion >= 23 && mainScreenActivity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE");

                        // When no rationale is due, the permission is requested with request code
                        // 300, and the activity's result handling must use that same code. When a
                        // rationale is due, the user sees only an error message and no request is
                        // made.
                        if (!isAskRequired) {
                            ActivityCompat.requestPermissions(mainScreenActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 300);
                        } else {
                            mainScreenActivity.showErrorMessage(mainScreenActivity.getString(R.string.image_editor_error_storage_permission_access));
                        }
                    } else {
                        mainScreenActivity.onStoragePermissionGranted();
                    }
                    break;
                }
            default:
                {
                    MainScreenActivity activity = this.activity;
                    if (!activity.searchView.isIconified()) {
                        // The second argument, true, also submits the query to the search view's
                        // query listener.
                        activity.searchView.setQuery(activity.getSearchQuery(), true);
                        activity.searchView.clearFocus();
                    }
                    View view = this.activity.searchOverlay;
                    // Visibility 0 is View.VISIBLE.
                    if (view != null && view.getVisibility() == 0) {
                        this.activity.searchOverlay.setVisibility(View.GONE);
                    }
                    break;
                }
        }
    }
}

/*
 * Runs an update check from a view event: onTestEvent looks up an installed package's version,
 * then asks UpdateManager whether an update exists and, through the callback, shows the update
 * dialog for the reported version. Both calls use the activity reference stored in onCreate, so
 * the handler depends on onCreate having run first.
 */
package com.norvinor.realname;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.transition.R;

import com.norvinor.update.UpdateCallBack;
import com.norvinor.update.UpdateManager;

public class AiwuRealNameActivity extends Activity {

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.id.accessibility_custom_action_21);
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onTestEvent(View view) {

        getVersionCode(activity, "com.norvinor.market");

        UpdateManager.checkUpdate(activity, new UpdateCallBack() {
            @Override
            public void onResult(boolean isUpdate, long versionCode) {
                // The dialog only opens when an update was reported; otherwise the callback does
                // nothing.
                if (isUpdate) {
                    // 如果有检测到更新的话
                    UpdateManager.showUpdateDialog(activity, versionCode, null);
                }
            }
        });


    }


    /**
     * Returns -1 when the name is null or empty, or when the lookup throws, such as for a package
     * that isn't installed.
     */
    private long getVersionCode(Context cxt, String packageName) {
        long versionCode = -1;
        if (null == packageName || "".equals(packageName)) {
            return versionCode;
        }
        try {
            PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo(packageName, 8192);

            // API 28 added the long version code; older releases expose only the int field, which
            // widens to long here.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            versionCode = -1;
        }

        return versionCode;
    }


}

package sandbox.art.sandbox.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.callbacks.ThemedActivity;
import app.core.ActionRunnable;
import app.core.DeferredAction;

/**
 * The launcher. The app starts with it (ThemedActivity.onCreate runs App.init); it then opens the
 * main screen, handing on the link the app was opened with, and goes once that screen covers it.
 */
public class SplashV31Activity extends ThemedActivity {

    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch goes on after this first pass, so the splash window shows meanwhile.
        handler.post(new ActionRunnable(this, 2));
    }

    public static void continueLaunch(SplashV31Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, MainScreenActivity.class);
        intent.setData(activity.getIntent().getData());
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.handler.postDelayed(new DeferredAction(activity, 4), 300L);
    }

    public static void onSplashFinished(SplashV31Activity activity) {
        activity.finish();
    }
}

/*
 * Listens for an event and, when auto-init is enabled, calls d() on the enclosing
 * FirebaseMessaging instance. The event argument itself is never read.
 */
package messaging;

import com.google.firebase.messaging.FirebaseMessaging;

public final class AutoInitListener implements r7.b_2 {
    public final FirebaseMessaging.a_2 owner;

    @Override
    public final void a(r7.a_2 subscription) {
        FirebaseMessaging.a_2 auto;
        boolean autoInitEnabled;
        auto = owner;
        synchronized (auto) {
            auto.a();
            Boolean autoInit = auto.c;
            // An explicit setting wins; otherwise the app's stored default is used.
            if (autoInit != null) {
                autoInitEnabled = autoInit;
            } else {
                g7.d_2 app = auto.this$0.a;
                app.a();
                a8.a_2 settings = app.g.get();
                synchronized (settings) {
                    autoInitEnabled = settings.b;
                }
            }
        }
        // The flag is captured under the lock, but d() runs only after both synchronized blocks
        // have been released.
        if (autoInitEnabled) {
            auto.this$0.d();
        }
    }

    public AutoInitListener(FirebaseMessaging.a_2 auto) {
        this.owner = auto;
    }
}

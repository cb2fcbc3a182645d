/*
 * Always returns the registrar passed to its constructor. The constructor takes only
 * FirebaseCommonRegistrar, while the field keeps the wider ComponentRegistrar type.
 */
package injection;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentRegistrar;

import com.google.firebase.inject.Provider;

public final class InstanceProvider implements Provider {
    public final ComponentRegistrar registrar;

    public InstanceProvider(FirebaseCommonRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public Object get() {
        return this.registrar;
    }
}

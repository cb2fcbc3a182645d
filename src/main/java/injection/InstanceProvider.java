package injection;

import com.google.firebase.FirebaseCommonRegistrar;

import providers.ValueProvider;

public final class InstanceProvider implements ValueProvider {
    public final Registrar registrar;

    public InstanceProvider(FirebaseCommonRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public Object get() {
        // Always returns the registrar given to the constructor, never a new one.
        return this.registrar;
    }
}

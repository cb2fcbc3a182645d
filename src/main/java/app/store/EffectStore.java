package app.store;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import app.boards.KeyedLockManager;

import sandbox.art.sandbox.repositories.entities.FlareEffect;
import sandbox.art.sandbox.repositories.entities.UIEffect;

/**
 * The boards' finishing effects, each Java-serialized in a file named after its id in the
 * "effects" directory, beside the resources it downloaded. Each file is locked by its path.
 */
public final class EffectStore {
    public final File directory;
    public final Locks locks = new Locks();

    public EffectStore(Context context) {
        directory = context.getDir("effects", Context.MODE_PRIVATE);
    }

    public File fileFor(String effectId) {
        return new File(directory, effectId);
    }

    /** Null when no effect is stored under the id. */
    public UIEffect load(String effectId) throws IOException, ClassNotFoundException {
        File file = fileFor(effectId);
        if (!file.exists()) {
            return null;
        }
        locks.lock(file.toString());
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return (UIEffect) in.readObject();
        } finally {
            locks.unlock(file.toString());
        }
    }

    /** Points the effect's resource files at the local copies of its resource URLs. */
    public void markPending(UIEffect effect) {
        effect.getResourcesFiles().clear();
        for (String url : effect.getResourcesUrls()) {
            effect.getResourcesFiles().add(fileFor(url).getPath());
        }
    }

    /** Points the flare's texture file at the local copy of its texture URL, when it has one. */
    public void markReady(UIEffect effect) {
        FlareEffect flare = effect.getFlareEffect();
        if (flare != null && flare.getTextureUrl() != null) {
            flare.setTextureFile(fileFor(flare.getTextureUrl()).getPath());
        }
    }

    /** One lock per path. */
    public static final class Locks {
        private final KeyedLockManager keys = new KeyedLockManager();

        public void lock(String path) {
            keys.lockWrite(path);
        }

        public void unlock(String path) {
            keys.unlockWrite(path);
        }
    }
}

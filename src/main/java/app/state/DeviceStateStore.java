/*
 * Keeps one DeviceStateModel as JSON in a private app directory: save turns it into UTF-8 text
 * with Gson, and load reads that text back through FileUtils2 and parses it. Both methods lock the
 * store instance, so on one instance a load never overlaps a save.
 */
package app.state;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.ui.FileUtils2;

import sandbox.art.sandbox.api.models.DeviceStateModel;

/**
 * The last device state the server sent, as "state.json" in the "device_state" directory, beside
 * the time-lapse title image.
 */
public final class DeviceStateStore {
    public final File directory;
    private final Gson gson = new Gson();

    public DeviceStateStore(Context context) {
        directory = context.getDir("device_state", Context.MODE_PRIVATE);
    }

    /** Null when no state was stored. */
    public synchronized DeviceStateModel load() throws IOException {
        File file = new File(directory, "state.json");
        // Checking first lets a store that never saved return null instead of throwing
        // FileNotFoundException.
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return gson.fromJson(FileUtils2.readText(in), DeviceStateModel.class);
        }
    }

    public synchronized void save(DeviceStateModel state) throws IOException {
        // FileOutputStream truncates an existing file, so each save replaces the whole earlier
        // state.
        try (FileOutputStream out = new FileOutputStream(new File(directory, "state.json"))) {
            out.write(gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        }
    }
}

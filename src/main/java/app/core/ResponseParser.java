/*
 * Holds two untyped slots whose meaning is set by the constructor used: a Gson instance and type
 * adapter for converting response bodies, an activity and its popup, a cell list with an occupancy
 * grid, or an identity set with a Room database. Each method casts the slots to the types it
 * expects, so it must be called only on an instance built by the matching constructor. Conversion
 * reads one JSON value and rejects trailing content, the popup pair keeps at most one popup at a
 * time, and the grid answers bounds-checked lookups.
 */
package app.core;

import android.app.Activity;

import androidx.room.RoomDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.callbacks.PopupDismissRunnable2;

import app.game.BaseCell;
import app.game.NumberCell;

import retrofit2.Converter;

import okhttp3.ResponseBody;

import sandbox.art.sandbox.activities.dialog.PopupDone;

public final class ResponseParser implements Converter {
    public Object primary;
    public Object secondary;

    public ResponseParser(RoomDatabase roomDatabase) {
        // Membership in this set is decided by object identity, not equals().
        this.primary = Collections.newSetFromMap(new IdentityHashMap());
        this.secondary = roomDatabase;
    }

    public ResponseParser(Activity activity) {
        // secondary stays null until showPopup() creates a popup.
        this.primary = activity;
    }

    public ResponseParser(Gson gson, TypeAdapter typeAdapter) {
        this.primary = gson;
        this.secondary = typeAdapter;
    }

    @Override
    public Object convert(Object value) throws IOException {
        ResponseBody responseBody = (ResponseBody) value;
        JsonReader reader = ((Gson) this.primary).newJsonReader(responseBody.charStream());
        try {
            Object result = ((TypeAdapter) this.secondary).read(reader);
            // After the value is read the reader must be at the end of the document; trailing
            // content, such as a second top-level value, raises JsonIOException.
            if (reader.peek() == JsonToken.END_DOCUMENT) {
                return result;
            }
            throw new JsonIOException("JSON document was not fully consumed.");
        } finally {
            // The body is closed in finally, on success and on any read or parse failure.
            responseBody.close();
        }
    }

    public void dismissPopup() {
        if (((PopupDone) this.secondary) == null) {
            return;
        }
        PopupDone popup = (PopupDone) this.secondary;
        popup.dismiss();
        // Clearing the slot lets the next showPopup() create a new popup.
        this.secondary = null;
    }

    public void showPopup(int delay) {
        // A popup that already exists blocks a second one.
        if (((PopupDone) this.secondary) != null) {
            return;
        }
        // The new popup gets a runnable posted on its content view that runs after delay
        // milliseconds.
        this.secondary = new PopupDone((Activity) this.primary, true);
        ((PopupDone) this.secondary).contentView.postDelayed(new PopupDismissRunnable2((PopupDone) this.secondary, 1), delay);
    }

    public ResponseParser(ArrayList arrayList) {
        // The cells are copied, then scanned for the largest x and largest y.
        this.primary = new LinkedList(arrayList);
        Iterator it = ((List) this.primary).iterator();
        int maxX = 0;
        int maxY = 0;
        while (it.hasNext()) {
            BaseCell cell = (NumberCell) it.next();
            int x = cell.x;
            if (x > maxX) {
                maxX = x;
            }
            int y = cell.y;
            if (y > maxY) {
                maxY = y;
            }
        }
        // The grid is one larger than each maximum, so cells at (0,0) and (2,1) give a 3 by 2
        // grid, and an empty list gives a 1 by 1 grid of zeros.
        this.secondary = new int[maxX + 1][maxY + 1];
        // Each listed cell is marked 1, and every other position stays 0.
        for (Object item : (List) this.primary) {
            NumberCell cell = (NumberCell) item;
            ((int[][]) this.secondary)[cell.x][cell.y] = 1;
        }
    }

    /**
     * Returns true only for an in-bounds position marked 1; with the 3 by 2 grid above, (2,1) is
     * true while (3,0) and (-1,0) are false.
     */
    public final boolean hasEdge(int x, int y) {
        if (x >= 0) {
            Object grid = this.secondary;
            if (x < ((int[][]) grid).length && y >= 0) {
                int[][] cells = (int[][]) grid;
                if (y < cells[x].length && cells[x][y] == 1) {
                    return true;
                }
            }
        }
        return false;
    }
}

package sandbox.art.sandbox.api.models;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The body of an error answer.
 */
public class ErrorModel {
    private String description;

    /** Null when the text is no error body. */
    public static ErrorModel ModelFromJSON(String json) {
        try {
            return new Gson().fromJson(json, ErrorModel.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }
}

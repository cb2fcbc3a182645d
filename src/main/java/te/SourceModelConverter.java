package te;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import sandbox.art.sandbox.api.models.SourceModel;

/**
 * Converts the src column of user_event_source to and from JSON text.
 */
public final class SourceModelConverter {
    public static final Gson gson = new Gson();
    public static final Type type = SourceModel.class;
}

package parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/** Reads plain values of an animation file. */
public final class JsonParsing {

    private JsonParsing() {
    }

    public static float readFloat(JsonReader reader) throws IOException {
        return (float) reader.nextDouble();
    }
}

package parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/** Reads one value of an animation file, scaled for the screen. */
public interface ValueParser {
    Object parse(JsonReader reader, float scale) throws IOException;
}

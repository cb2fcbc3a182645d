package app.util;

/** {@link MiscUtils}' checks under the name these callers give them. */
public final class Checks extends MiscUtils {
}

package param;

/** A parameter of a {@link app.descriptor.Descriptor}'s target. */
public final class Param {
}

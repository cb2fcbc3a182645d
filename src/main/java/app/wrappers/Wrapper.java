package app.wrappers;

/** The base of the app's wrappers. */
public abstract class Wrapper {
}

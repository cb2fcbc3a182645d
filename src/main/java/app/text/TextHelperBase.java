package app.text;

/** The base of the app's string helpers. */
public class TextHelperBase {
}

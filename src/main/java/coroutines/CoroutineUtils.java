package coroutines;

/** The base of the app's text helpers. */
public class CoroutineUtils {
}

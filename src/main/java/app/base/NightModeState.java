package app.base;

/**
 * The default night mode of AppCompatDelegate (1 light, 2 dark) as the activities read it.
 * {@link BaseCompatActivity} copies it in on create and resume.
 */
public final class NightModeState {

    public static int defaultMode;

    private NightModeState() {
    }
}

package sandbox.art.sandbox.activities;

/**
 * What is left of an earlier launcher: the transition it handed to the main screen, which the main
 * screen clears when its intro ends.
 */
public final class MainRunnerActivity {
    public static Object pendingTransition;

    private MainRunnerActivity() {
    }
}

package listeners;

/**
 * Told which list position the user picked.
 */
public interface Listener {
    void onItemSelected(int position);
}

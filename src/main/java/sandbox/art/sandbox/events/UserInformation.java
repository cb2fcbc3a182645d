package sandbox.art.sandbox.events;

/**
 * A message to show the user, kept as a sticky event until a screen shows it.
 */
public class UserInformation {
    public enum Type {
        INFO,
        ERROR
    }

    public final String message;
    public final Type type;

    public UserInformation(String message, Type type) {
        this.message = message;
        this.type = type;
    }
}

package sandbox.art.sandbox.events;

/**
 * Posted when the user logged in or the account changed.
 */
public class AccountEvent {
    public enum Action {
        LOGIN
    }

    public Action action = Action.LOGIN;
}

package sandbox.art.sandbox.repositories;

/**
 * The account could not be read or created.
 */
public class AccountRepositoryException extends Exception {
    public AccountRepositoryException(String message) {
        super(message);
    }
}

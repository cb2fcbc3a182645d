package sandbox.art.sandbox.repositories;

/**
 * A board's painting history could not be stored or read.
 */
public class RecordsRepositoryException extends Exception {
    public RecordsRepositoryException(String message) {
        super(message);
    }

    public RecordsRepositoryException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}

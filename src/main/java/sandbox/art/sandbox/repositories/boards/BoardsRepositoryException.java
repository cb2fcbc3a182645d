package sandbox.art.sandbox.repositories.boards;

/**
 * A board could not be stored or read.
 */
public class BoardsRepositoryException extends Exception {
    public BoardsRepositoryException(String message) {
        super(message);
    }
}

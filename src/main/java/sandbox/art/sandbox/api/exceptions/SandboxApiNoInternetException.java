package sandbox.art.sandbox.api.exceptions;

import java.io.IOException;

/**
 * Thrown by the client's network check when the device has no connection.
 */
public class SandboxApiNoInternetException extends IOException {
    public SandboxApiNoInternetException() {
        super("No internet connection");
    }
}

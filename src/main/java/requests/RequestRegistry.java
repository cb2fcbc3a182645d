package requests;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

/**
 * The calls of one list load, kept so that the load can be stopped: set cancelled and cancel
 * each call.
 */
public final class RequestRegistry {
    public final List<Call> requests = new ArrayList<>();
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
}

package scheduling;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** RxJava's schedulers under the names the code gives them: disk and network work runs on io. */
public final class IoScheduler {

    public static final Scheduler BACKGROUND = Schedulers.io();
    public static final Scheduler io = BACKGROUND;
    public static final Scheduler instance = BACKGROUND;
    public static final Scheduler DEFAULT = Schedulers.computation();
    public static final Scheduler computation = DEFAULT;

    private IoScheduler() {
    }
}

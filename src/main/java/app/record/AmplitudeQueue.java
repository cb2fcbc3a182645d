package app.record;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The steps of a record view's replay, taken one a tick: each entry holds the level to show and
 * the delay until the next tick.
 */
public final class AmplitudeQueue extends ConcurrentLinkedQueue<AmplitudeQueue.Entry> {

    public static final class Entry {
        public final int amplitude;
        public final long delay;

        public Entry(int amplitude, long delay) {
            this.amplitude = amplitude;
            this.delay = delay;
        }
    }
}

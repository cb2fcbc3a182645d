package app.record;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The steps of a record view's replay, in order: each holds the replay position to show and how
 * long to wait before the next step.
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
